package cyvofen;

import android.content.Intent;
import android.view.View;

import app.util.AppContextHelper;
import app.util.DateUtils2;
import app.fenrezo.AppResources;

import applog.AppLog;

import cn.seltenix.fenrezo.act.log.YXLogRecordDetailActivity;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import annotation.BarConfigAnnotation;

import adapter.BaseListAdapter;

/**
 * 运行记录列表
 */
public class CyvoFenAdapter extends BaseListAdapter<AppLog, BaseViewHolder> {

    public CyvoFenAdapter() {
        super(AppResources.LayoutRes.list_fenrezo_log_record_item);
    }

    @Override
    public void onItemClick(@BarConfigAnnotation View view, int position) {
        super.onItemClick(view, position);
        // Entries of type 99 do not open the detail screen.
        if (getItem(position).getType() == 99) {
            return;
        }
        Intent intent = new Intent(getContext(), YXLogRecordDetailActivity.class);
        intent.putExtra("operateDetail", getItem(position));
        AppContextHelper.INSTANCE.startActivitySafely(intent);
    }

    @Override
    public void convert(@BarConfigAnnotation BaseViewHolder holder, AppLog item) {
        holder.setText(AppResources.IdRes.time, DateUtils2.formatChineseTime(item.getRecordTime() + ""));

        String operateStr = item.getContent();
        if (operateStr.contains("http://")) {//用占位文字替换地址信息
            final int start = operateStr.indexOf("http://");
            if (start == 0) {
                operateStr = "***图片地址信息***";
            } else if (start > 0) {
                int end = operateStr.lastIndexOf(".jpg");
                if (end > start) {
                    // end + 4 skips the four-character extension.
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

        holder.setText(AppResources.IdRes.operateStr, operateStr);
    }

}
