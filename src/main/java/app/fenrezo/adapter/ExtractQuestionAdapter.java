/*
 * Lists numbered questions, one row per IntHolder labelled with its value, and highlights one row
 * at a time. A tap passes the row's position and the holder's value to selectPosition. That method
 * stores the position, gives the value to the listener and redraws every row, so convert marks
 * only the stored row as selected.
 */
package app.fenrezo.adapter;

import android.annotation.SuppressLint;
import android.view.View;

import cn.seltenix.caagrade.R;
import exam.IntHolder;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 抽取试题
 *
 */
public class ExtractQuestionAdapter extends BaseQuickAdapter<IntHolder, BaseViewHolder> {

    public OnPositionSelectListener listener;
    /**
     * Holds a list position, not a question number; -1 means no row is highlighted.
     */
    public int selectedPosition = -1;
    public ExtractQuestionAdapter(@Nullable List<IntHolder> data) {
        super(R.layout.item_extract_question, data);
        addChildClickViewIds(R.id.item);
        // A tap on an item reaches setOnItemClick only while an item click listener is set.
        setOnItemClickListener((adapter, view, position) -> { });
    }

    @Override
    public void setOnItemClick(@NonNull View view, int position) {
        super.setOnItemClick(view, position);
        IntHolder item = getItem(position);
        int value = item.getValue();
        selectPosition(position,value);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, IntHolder item) {
        if(item!=null){
            int value = item.getValue();
            String string = "试题" + value;
            helper.setText(R.id.questionText, string);
        }
        // The selected state is set on every bind so that recycled rows lose an old highlight; it
        // compares positions, not values.
        helper.itemView.setSelected(getItemPosition(item)==selectedPosition);
    }

    /**
     * 更新选中的位置
     * @param position 列表中的位置
     * @param questPos 试题序号
     */
    @SuppressLint("NotifyDataSetChanged")
    public void selectPosition(int position,int questPos){
        selectedPosition = position;
        if(listener!=null){
            // The listener gets questPos, which is the holder's value, not the list position.
            listener.onSelected(questPos);
        }
        notifyDataSetChanged();
    }

    public void setOnPositionSelectListener(OnPositionSelectListener listener) {
        this.listener = listener;
    }

    public interface OnPositionSelectListener {
        void onSelected(int position);
    }
}
