/*
 * Checks the app's start: the launch screen asks for privacy consent, agreeing opens home, closing
 * leaves the app, and stored consent skips the notice. Consent is read and written through
 * PrivacyProtocol, and what the launch screen started is read from its shadow's queue of started
 * activities. No server is needed, and the last test only checks the home screen's logged-out
 * state.
 */
package cn.seltenix.caagrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.check.PrivacyProtocol;
import cn.seltenix.caagrade.activity.MainActivity;
import cn.seltenix.caagrade.activity.app.LaunchActivity;

/** The app's start: privacy consent on the launch screen, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Fails the test with the message privacy dialog when the launch screen showed no notice.
     */
    private static Dialog privacyDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstLaunchAsksForConsentAndAgreeOpensHome() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Dialog dialog = privacyDialog();
        TextView detail = dialog.findViewById(R.id.detail);
        // The notice's detail text names the privacy policy document.
        assertTrue(detail.getText().toString().contains("《隐私政策》"));
        // Home must not open before the user agrees.
        assertNull(shadowOf(launch).getNextStartedActivity());

        // Agreeing does four things at once: it starts home, stores consent, finishes the launch
        // screen and dismisses the notice.
        dialog.findViewById(R.id.agreeBtn).performClick();

        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PrivacyProtocol.isAgreed());
        assertTrue(launch.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closingTheNoticeLeavesWithoutHome() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Closing the notice finishes the launch screen without starting anything and without
        // storing consent.
        privacyDialog().findViewById(R.id.closeBtn).performClick();

        assertTrue(launch.isFinishing());
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertFalse(PrivacyProtocol.isAgreed());
    }

    @Test
    public void storedConsentGoesStraightHome() {
        // With consent already stored, the launch screen goes straight to home and never shows the
        // notice.
        PrivacyProtocol.saveAgreement();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void homeShowsLoggedOutState() {
        MainActivity main = testsupport.AppTestSupport.startHome();

        // With no session, home shows the not-logged-in text and keeps the login button visible.
        assertEquals("您尚未登录", ((TextView) main.findViewById(R.id.userInfo)).getText().toString());
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.loginBtn).getVisibility());
    }
}
