/*
 * Connects the question grid adapter to the controller: each selection the adapter reports
 * overwrites selectedQuestion, which the confirm button later checks.
 */
package app.exam.question;

import app.fenrezo.adapter.ExtractQuestionAdapter;

public final class NumberSelectListener implements ExtractQuestionAdapter.OnPositionSelectListener {
    public final ExtractQuestionController controller;

    @Override
    public final void onSelected(int i) {
        this.controller.selectedQuestion = i;
    }

    public NumberSelectListener(ExtractQuestionController extractQuestionController) {
        this.controller = extractQuestionController;
    }
}
