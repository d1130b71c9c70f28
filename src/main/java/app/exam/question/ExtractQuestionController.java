/*
 * Lets the candidate pick one question number from a grid dialog and confirm it. setQuestionCount
 * either builds holders numbered 1 to count and opens the picker, or falls back to
 * requestQuestionCount when no count is given. While the picker is open, NumberSelectListener
 * writes each tapped value into selectedQuestion. The confirm button then opens a second dialog
 * whose confirm action passes the number to saveChosenQuestion. Its cancel action reopens the
 * picker, which clears the selection. The two request methods only assemble parameters from exam
 * and write them to the log through reportError.
 */
package app.exam.question;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppContextHelper;
import cn.seltenix.caagrade.R;
import app.fenrezo.adapter.ExtractQuestionAdapter;
import app.fenrezo.db.FenreZoLogDao;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import exam.IntHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtractQuestionController {
    /**
     * Supplies the ids for both parameter maps and goes with every log entry; while it is null,
     * requestQuestionCount and saveChosenQuestion return at once.
     */
    public FenreZoConfig exam;
    /**
     * Holders numbered from 1 up to the count, built by setQuestionCount; the picker will not open
     * if this is null or empty.
     */
    public List<IntHolder> questions;
    /**
     * -1 means nothing is picked yet; it is reset each time the picker opens.
     */
    public int selectedQuestion = -1;

    /** Confirm button click handler of the question picker dialog. */
    private void onConfirmClicked(View view) {
        // Any value of zero or below, including the -1 reset, counts as no choice and only shows a
        // prompt.
        if (selectedQuestion <= 0) {
            DialogUtils2.instance.showDefaultMessage("请选择试题!");
        } else {
            // The picker is closed before confirmQuestion opens its own dialog; cancelling there
            // brings the picker back through showQuestionDialog.
            DialogUtils2.instance.dismissPendingDialog();
            confirmQuestion(selectedQuestion);
        }
    }

    public final void requestQuestionCount() {
        if (exam == null) {
            return;
        }
        // The map is only written to the log through reportError; this method sends nothing
        // itself.
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", exam.getSchoolId());
        params.put("examId", exam.getExamId());
        params.put("profId", exam.getProfId());
        reportError("请求接口query_all_question_number,参数：" + params);
    }

    public final void saveChosenQuestion(int number) {
        if (exam == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("queueId", exam.getQueueId());
        params.put("applyId", exam.getApplyId());
        params.put("questionNumber", (int) number);
        reportError("请求接口save_choosed_question,参数：" + params);
    }

    /** Shows the grid of question numbers to pick from. */
    public final void showQuestionDialog() {
        // Clearing the selection stops a choice made during an earlier opening from being
        // confirmed without a new tap.
        selectedQuestion = -1;
        DialogUtils2.instance.dismissPendingDialog();
        List<IntHolder> list = questions;
        // A missing or empty list is logged and no dialog appears.
        if (list == null || list.isEmpty()) {
            reportError("直播一对一试题数据异常");
            return;
        }

        AppContextHelper appHelper = AppContextHelper.instance;

        Context ctx = appHelper.getActivityContext();
        View dialogView = View.inflate(appHelper.getActivityContext(), R.layout.dialog_extract_question, null);

        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
        TextView titleText = dialogView.findViewById(R.id.dialog_title);
        TextView hintText = dialogView.findViewById(R.id.dialog_hint);
        TextView confirmBtn = dialogView.findViewById(R.id.confirm);

        titleText.setText(String.format(appHelper.getStringRes(R.string.extract_question_title), questions.size()));
        // Twelve items fill three rows of the four-column grid; for more, the hint is shown and
        // the scrollbar stays visible without fading.
        if (questions.size() > 12) {
            hintText.setVisibility(View.VISIBLE);
            recyclerView.setVerticalScrollBarEnabled(true);
            recyclerView.setScrollbarFadingEnabled(false);
            recyclerView.setScrollBarFadeDuration(0);
        } else {
            hintText.setVisibility(View.GONE);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(ctx, 4);
        recyclerView.setLayoutManager(layoutManager);
        ExtractQuestionAdapter adapter = new ExtractQuestionAdapter(questions);

        // The listener stores each tapped value directly in selectedQuestion, which
        // onConfirmClicked reads.
        adapter.listener = new NumberSelectListener(this);

        recyclerView.setAdapter(adapter);

        confirmBtn.setOnClickListener(ExtractQuestionController.this::onConfirmClicked);

        DialogUtils2.instance.showViewWithListener(dialogView, true, null);
    }

    /** Asks the user to confirm the chosen question before it is saved. */
    public final void confirmQuestion(int number) {
        String tip = "当前选择试题为：试题" + number + "，确认无误后点击下方“确认” 按钮反馈给监考老师，监考老师收到后会发送该试题！";

        AppContextHelper appHelper = AppContextHelper.instance;

        Spanned cancelSpanned = Html.fromHtml(appHelper.getStringRes(R.string.extract_question_dialog_cancel), 0);
        Spanned confirmSpanned = Html.fromHtml(appHelper.getStringRes(R.string.extract_question_dialog_confirm), 0);

        // The lambda captures this number, so confirming saves it even if selectedQuestion later
        // changes.
        DialogUtils2.instance.showDualRunnableDialog("确认试题", tip, cancelSpanned, confirmSpanned, this::showQuestionDialog, () -> saveChosenQuestion(number));
    }

    /** Builds the question list from the given count, or requests the count when none is given. */
    public void setQuestionCount(String str) {
        // With no count, the count is requested instead and no dialog is shown.
        if (str == null || str.length() == 0) {
            requestQuestionCount();
            return;
        }
        int count = 0;
        try {
            // On a parse failure the error is logged and count stays 0. For example, "abc" gives 0
            // and "-3" gives -3, and both then return below without a dialog.
            count = Integer.parseInt(str);
        } catch (Exception e) {
            reportError("直播一对一试题类型转换异常");
        }
        if (count <= 0) {
            return;
        }
        // Each call replaces any earlier list; for example, "5" yields holders with values 1 to 5.
        questions = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            IntHolder holder = new IntHolder();
            holder.value = i + 1;
            questions.add(holder);
        }
        showQuestionDialog();
    }

    /**
     * Static forwarders with the same effects as the listener's write, saveChosenQuestion and
     * showQuestionDialog.
     */
    public static void setSelectedFor(ExtractQuestionController self, int n) {
        self.selectedQuestion = n;
    }

    public static void submitChosenQuestionFor(ExtractQuestionController self, int n) {
        self.saveChosenQuestion(n);
    }

    public static void showQuestionDialogFor(ExtractQuestionController self) {
        self.showQuestionDialog();
    }

    /**
     * Private counterparts of setSelectedFor and submitChosenQuestionFor.
     */
    private void setSelectedIndex(int n) {
        selectedQuestion = n;
    }

    private void submitChosenQuestion(int n) {
        saveChosenQuestion(n);
    }

    /**
     * Each message is saved together with the current exam, which may still be null.
     */
    public final void reportError(String msg) {
        FenreZoLogDao.saveScopedOperate(msg, exam);
    }

    /**
     * Must be called before requestQuestionCount or saveChosenQuestion, or those methods do
     * nothing.
     */
    public void setExam(FenreZoConfig exam) {
        this.exam = exam;
    }
}
