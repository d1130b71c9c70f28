/*
 * Binds AppLog entries to list rows, showing each entry's record time as formatted Chinese time
 * and its content with an embedded http or https address masked by a placeholder. Tapping a row
 * opens the detail activity with the tapped AppLog as the operateDetail extra, except for entries
 * of type 99, which open nothing.
 */
package cyvofen;

import android.content.Intent;
import android.view.View;

import app.util.AppContextHelper;
import app.util.DateUtils2;
import cn.seltenix.caagrade.R;

import applog.AppLog;

import cn.seltenix.fenrezo.act.log.YXLogRecordDetailActivity;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 运行记录列表
 */
public class CyvoFenAdapter extends BaseQuickAdapter<AppLog, BaseViewHolder> {

    public CyvoFenAdapter() {
        super(R.layout.list_fenrezo_log_record_item);
        // The base adapter routes an item's tap to setOnItemClick only while a listener is set.
        setOnItemClickListener((adapter, view, position) -> { });
    }

    @Override
    public void setOnItemClick(@NonNull View view, int position) {
        super.setOnItemClick(view, position);
        // The super call runs first for every row, and only then are type-99 entries kept from
        // opening a detail screen.
        if (getItem(position).getType() == 99) {
            return;
        }
        Intent intent = new Intent(getContext(), YXLogRecordDetailActivity.class);
        // This putExtra overload takes the AppLog itself, so AppLog has to be Parcelable or
        // Serializable.
        intent.putExtra("operateDetail", getItem(position));
        AppContextHelper.INSTANCE.startActivitySafely(intent);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, AppLog item) {
        // Appending an empty string turns the numeric record time into the text that
        // formatChineseTime expects.
        holder.setText(R.id.time, DateUtils2.formatChineseTime(item.getRecordTime() + ""));

        String operateStr = item.getContent();
        if (operateStr.contains("http://")) {//用占位文字替换地址信息
            final int start = operateStr.indexOf("http://");
            // An address at the very start replaces the whole content with the image placeholder,
            // whatever file type it points to.
            if (start == 0) {
                operateStr = "***图片地址信息***";
            } else if (start > 0) {
                int end = operateStr.lastIndexOf(".jpg");
                if (end > start) {
                    operateStr = operateStr.substring(0, start) + "***图片地址信息***" + operateStr.substring(end + 4);
                } else {
                    end = operateStr.lastIndexOf(".mp4");
                    if (end > start) {
                        operateStr = operateStr.substring(0, start) + "***视频地址信息***" + operateStr.substring(end + 4);
                    } else {
                        end = operateStr.lastIndexOf(".mp3");
                        if (end > start) {
                            operateStr = operateStr.substring(0, start) + "***音频地址信息***" + operateStr.substring(end + 4);
                        }
                    }
                }
            }
        } else if (operateStr.contains("https://")) {
            final int start = operateStr.indexOf("https://");
            if (start == 0) {
                operateStr = "***图片地址信息***";
            } else if (start > 0) {
                int end = operateStr.lastIndexOf(".jpg");
                if (end > start) {
                    operateStr = operateStr.substring(0, start) + "***图片地址信息***" + operateStr.substring(end + 4);
                } else {
                    end = operateStr.lastIndexOf(".mp4");
                    if (end > start) {
                        operateStr = operateStr.substring(0, start) + "***视频地址信息***" + operateStr.substring(end + 4);
                    } else {
                        end = operateStr.lastIndexOf(".mp3");
                        if (end > start) {
                            operateStr = operateStr.substring(0, start) + "***音频地址信息***" + operateStr.substring(end + 4);
                        }
                    }
                }
            }
        }

        holder.setText(R.id.operateStr, operateStr);
    }

}
