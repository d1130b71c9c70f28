/*
 * Manages an exam notes panel and a separate confirmation button inside a container supplied by
 * the caller. The constructor inflates the panel at once, picking the landscape or portrait layout
 * from the exam config, and leaves it hidden. showNotes then makes it visible and fills the title
 * and HTML body. The button added by showReadyButton opens a confirm dialog, and the caller's
 * action runs only after that confirmation.
 */
package app.exam.support;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.util.AppContextHelper;
import app.util.DensityUtils;
import cn.seltenix.caagrade.R;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

/** 注意事项遮罩视图 + 准备好了按钮 */
public class NotesOverlay {
    public final Context context;
    public final ViewGroup container;
    public final FenreZoConfig exam;

    public View notesRoot;       // 注意事项布局根
    public View textLayout;
    public TextView titleText;
    public TextView tipText;
    public TextView examText;
    /**
     * Stays null until showReadyButton runs; the confirm step returns without acting while it is
     * null.
     */
    public Button readyButton = null;
    /**
     * Holds the last HTML rendered, so an identical call only refreshes the title and visibility
     * and skips the string cleanup and HTML parsing.
     */
    public String lastHtml = null; // 防重复刷新

    public NotesOverlay(Context context, FenreZoConfig exam, ViewGroup container) {
        this.context = context;
        this.exam = exam;
        this.container = container;
        buildView();
    }

    public final void buildView() {
        // A rebuild first detaches the previous panel from whatever parent holds it, so repeated
        // calls do not stack panels in the container.
        if (notesRoot != null) {
            ViewGroup parent = (ViewGroup) notesRoot.getParent();
            if (parent != null) parent.removeView(notesRoot);
            notesRoot = null;
        }
        // A null exam config falls back to the portrait layout.
        boolean landscape = exam != null && exam.isLandscape();
        int layoutId = landscape
                ? R.layout.layout_fenrezo_notes_lan
                : R.layout.layout_fenrezo_notes_portrait;
        // Inflated without a parent, so the RelativeLayout params below are the ones applied when
        // it is added.
        notesRoot = View.inflate(context, layoutId, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.buttonLayout);
        container.addView(notesRoot, params);

        // The three text views are searched only inside textLayout; if it is absent they are left
        // unset and showNotes returns early.
        textLayout = notesRoot.findViewById(R.id.textLayout);
        if (textLayout != null) {
            titleText = textLayout.findViewById(R.id.textTitle);
            examText  = textLayout.findViewById(R.id.examTextView);
            tipText   = textLayout.findViewById(R.id.tip);
        }
        notesRoot.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return notesRoot != null && notesRoot.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (notesRoot != null) notesRoot.setVisibility(View.GONE);
    }

    public void removeViews() {
        if (readyButton != null && container != null) container.removeView(readyButton);
        if (notesRoot != null && container != null) container.removeView(notesRoot);
    }

    /** 展示“准备好了”按钮，点击后执行 onReady */
    public void showReadyButton(Runnable onReady) {
        AppContextHelper helper = AppContextHelper.instance;
        readyButton = new Button(helper.getActivityContext());
        int heightPx = DensityUtils.instance.dpToPx(helper.getActivityContext(), 36.0F);
        RelativeLayout.LayoutParams rq = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, heightPx);
        // Bottom margin and padding are given in raw pixels, unlike the height, which is converted
        // from 36 dp.
        rq.bottomMargin = 70;
        rq.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rq.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        readyButton.setLayoutParams(rq);
        readyButton.setBackground(ContextCompat.getDrawable(helper.getCurrentActivity(),
                R.drawable.video_exam_questions_btn_bg));
        readyButton.setText("准备好了");
        readyButton.setGravity(android.view.Gravity.CENTER);
        readyButton.setPadding(10, 0, 10, 0);
        readyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        readyButton.setTextColor(helper.getColorCompat(R.color.white));
        container.addView(readyButton);
        readyButton.setOnClickListener(new ReadyClickListener(this, onReady));
    }

    /**
     * 展示注意事项内容
     * @param title 标题
     * @param html HTML 内容
     */
    public void showNotes(String title, String html) {
        if (notesRoot == null || titleText == null || examText == null) return;
        notesRoot.setVisibility(View.VISIBLE);
        titleText.setText(title);
        // When the HTML is unchanged, the method returns after showing the panel and updating the
        // title.
        if (lastHtml != null && lastHtml.equals(html)) return;
        lastHtml = html;
        // Strips CRLF and newline-tab sequences that sit next to paragraph tags before parsing;
        // for example <p>\r\nText\r\n</p> becomes <p>Text</p>.
        String cleaned = html.replace("<p>\r\n", "<p>")
                .replace("</p>\r\n<p>", "</p><p>")
                .replace("\r\n</p>", "</p>")
                .replace("<p>\n\t", "<p>");
        examText.setText(Html.fromHtml(cleaned));
    }

    /** “准备好了”按钮点击监听 */
    private static class ReadyClickListener implements View.OnClickListener {
        private final NotesOverlay overlay; private final Runnable readyAction;
        ReadyClickListener(NotesOverlay overlay, Runnable readyAction) {
            this.overlay = overlay; this.readyAction = readyAction;
        }
        @Override public void onClick(View v) {
            // Clicking only opens a confirmation dialog with wait and ready labels;
            // ConfirmRunnable is the only action passed, so nothing in this class runs for the
            // other choice.
            DialogUtils2.instance.showDualRunnableDialog(
                    "提示",
                    "您确定已经准备好，进入正式考试录制吗？",
                    "再等等", "准备好了", null,
                    new ConfirmRunnable(this)
            );
        }
        private static class ConfirmRunnable implements Runnable {
            private final ReadyClickListener listener;
            ConfirmRunnable(ReadyClickListener listener) { this.listener = listener; }
            @Override public void run() {
                // Does nothing if the container or button is gone; with a null action the button
                // also stays in place.
                if (listener.overlay.container == null || listener.overlay.readyButton == null) return;
                if (listener.readyAction != null) {
                    listener.overlay.container.removeView(listener.overlay.readyButton);
                    listener.readyAction.run();
                }
            }
        }
    }
}
