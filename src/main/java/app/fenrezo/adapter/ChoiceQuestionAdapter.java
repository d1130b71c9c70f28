/*
 * Shows a choice question's AnswerOption list as rows and tracks which options are selected. A tap
 * goes to setOnItemClick, which sets or toggles the option's selected flag; in single-select mode
 * it also clears the other options. Only when a listener is set does it rebuild selectedOptions
 * and selectedIndexes through refreshSelection and pass them on. It then redraws every row, and
 * convert styles each row through updateItemStyle. setQuestionType decides single or multiple
 * choice, so call it before the user starts tapping.
 */
package app.fenrezo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.log2.OptionLabels;
import app.util.AppContextHelper;
import app.util.StringUtils;
import cn.seltenix.caagrade.R;
import exam.AnswerOption;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 *选择题适配器
 *
 */
public class ChoiceQuestionAdapter extends BaseQuickAdapter<AnswerOption, BaseViewHolder> {

    /**
     * Receives the recomputed selection after each tap; while it is null, a tap does not recompute
     * selectedOptions and selectedIndexes.
     */
    public OnSelectListener onSelectListener;
    //是否只能单选
    public boolean singleSelect = false;
    //试题的类型
    public Integer questionType = 0;
    //选择的项
    public String selectedOptions = "";
    //选中项按位置对应的字母
    public String selectedIndexes = "";

    /**
     * Each row inflates item_fenrezo_questions, and the view with id item is registered for child
     * click handling.
     */
    public ChoiceQuestionAdapter(@Nullable List<AnswerOption> data) {
        super(R.layout.item_fenrezo_questions, data);
        addChildClickViewIds(R.id.item);
        // A tap on an item reaches setOnItemClick only while an item click listener is set.
        setOnItemClickListener((adapter, view, position) -> { });
    }

    @Override
    public void setOnItemClick(@NonNull View view, int position) {
        super.setOnItemClick(view, position);
        AnswerOption clicked = getItem(position);
        if (singleSelect) {//是否只能单选
            // In single-select mode, tapping the chosen option again does nothing, so an answer
            // can be replaced but not cleared.
            if (clicked.getSelected()) {//看是否被选中，选中就不做操作
                return;
            }
            clicked.setSelected(true);
            //只选中当前项清除其他的选中项
            clearOtherSelections(clicked);
        } else {
            // In multiple-choice mode each tap flips the tapped option only.
            clicked.setSelected(!clicked.getSelected());
        }
        if (onSelectListener != null) {
            // The selection is rebuilt before the callback so the listener sees the new state.
            // Example: rows 0 and 2 with codes A and C are selected, giving selectedOptions "AC"
            // and selectedIndexes letters[0]+letters[2].
            refreshSelection();
            onSelectListener.onSelect(selectedOptions, selectedIndexes);
        }
        //界面刷新
        notifyDataSetChanged();
    }


    @Override
    public void convert(@NonNull BaseViewHolder helper, AnswerOption item) {
        // The preset string is searched with contains, so "AB" marks the options coded A and B;
        // this step only ever sets selection to true and never clears it.
        if (!StringUtils.isBlank(selectedOptions) && selectedOptions.contains(item.getOption())) {
            item.setSelected(true);
        }
        updateItemStyle(helper, item.getSelected());
        // The label letter comes from the row's position, not from the option's code, so the list
        // must not have more rows than letters has entries.
        helper.setText(R.id.questionItemOption, OptionLabels.Labels.letters[getItemPosition(item)]);
        helper.setText(R.id.questionItemContent, item.getDescription() + "");
    }

    /**
     * 只选中当前项清除其他的选中项
     */
    public final void clearOtherSelections(AnswerOption clicked){
        if(clicked==null){
            return;
        }
        for (AnswerOption option : getData()) {
            // Options are matched by description rather than identity, so any other option with
            // the same description keeps its state; every non-null option needs a non-null
            // description.
            if(option==null||option.getDescription().equals(clicked.getDescription())){
                continue;
            }
            option.setSelected(false);
        }
    }

    /**
     * 重新计算选中的选项
     */
    public final void refreshSelection(){
        selectedOptions = "";
        selectedIndexes = "";
        // The index counts only non-null entries, so a null entry shifts the letters of the
        // options after it away from their list positions.
        int index =0;
        for (AnswerOption option : getData()) {
            if(option==null){
                continue;
            }
            if(option.getSelected()){
                selectedOptions += option.getOption();
                selectedIndexes += OptionLabels.Labels.letters[index];
            }
            index++;
        }
    }

    /**
     * 更新Item的样式
     *
     * @param helper   ViewHolder
     * @param selected 是否选中该项
     */
    public final void updateItemStyle(BaseViewHolder helper, Boolean selected) {
        ImageView image = helper.getView(R.id.questionItemImage);
        TextView option = helper.getView(R.id.questionItemOption);
        TextView content = helper.getView(R.id.questionItemContent);
        if (selected) {
            // Type 200 uses the icons with the 01 suffix and every other type uses the plain ones;
            // the text colour depends only on the selected flag.
            if (questionType==200){
                image.setImageResource(R.drawable.ic_video_exam_yixuanze01);
            }else{
                image.setImageResource(R.drawable.ic_video_exam_yixuanze);
            }
            int colorId = R.color.blue_3B6BFF;
            content.setTextColor(AppContextHelper.instance.getColorCompat(colorId));
            option.setTextColor(AppContextHelper.instance.getColorCompat(colorId));
        } else {
            if (questionType==200){
                image.setImageResource(R.drawable.ic_video_exam_xuanze01);
            }else{
                image.setImageResource(R.drawable.ic_video_exam_xuanze);
            }
            int colorId = R.color.color_333333;
            content.setTextColor(AppContextHelper.instance.getColorCompat(colorId));
            option.setTextColor(AppContextHelper.instance.getColorCompat(colorId));
        }

    }

    public interface OnSelectListener {

        /**
         * 选中的代表索引值
         *
         * @param selectedOptions 选中的选项—eg. ABCD
         * @param selectedIndexes 选中项按位置对应的字母
         */
        void onSelect(String selectedOptions, String selectedIndexes);
    }

    public void setQuestionType(Integer questionType) {
        if (questionType==null){
            return;
        }
        this.questionType = questionType;
        // A null type is ignored, and types other than 100, 200 and 300 keep the previous
        // singleSelect value, which starts as false.
        if (questionType == 100 || questionType == 300){
            singleSelect = true;
        }
        if (questionType == 200){
            singleSelect = false;
        }

    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Sets the preset selection that convert matches against each option's code, for example to
     * restore an earlier answer.
     */
    public void setSelectedOptions(String selectedOptions) {
        this.selectedOptions = selectedOptions;
    }
}
