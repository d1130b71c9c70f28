/*
 * Starts the app through the manifest's launcher intent under Robolectric and prints every visible
 * text of each screen and dialog to standard output. If the launch screen shows a dialog, its
 * texts are printed and its agree button is clicked. If the launch screen then started another
 * activity, that activity is built and printed too.
 */
package cn.seltenix.caagrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: the README's start command. Starts the app from the launcher activity that the
 * manifest declares, agrees to the privacy notice and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity is resolved from the manifest rather than named in code.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = start(launcher);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print("Dialog", dialog.getWindow().getDecorView());
            dialog.findViewById(R.id.agreeBtn).performClick();
        }
        // Only the first activity started by the launch screen is followed.
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            start(next);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class is loaded by name from the intent's component, and the cast is unchecked
        // because it relies on that component being an activity.
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The original intent is passed along, so the screen sees the same extras it would get on
        // a device.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        print(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(String name, View root) {
        System.out.println("== " + name);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An invisible view hides its whole subtree, so none of its children are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their non-empty texts print as well, with
        // line breaks turned into spaces so each text stays on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        // Depth-first, in child order, which is the order the texts appear in the output.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
