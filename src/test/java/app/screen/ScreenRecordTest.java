/*
 * Checks screen recording from two entry points: the exam page's bridge actions, and a separate
 * screen with a toggle button. Both ask for capture consent with startActivityForResult. The tests
 * answer that request themselves, either with a projection token built by consent() or with a
 * cancel. Recorder state is read through ShadowMediaRecorder, and the page's reaction is read from
 * the last javascript: URL its WebView loaded. The page's recorder object is reached by reflection
 * through its jsBridge and screenRecorder fields.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.media.MediaFileUtils;
import appserver.AppServer;
import cn.seltenix.caagrade.R;
import cn.seltenix.caagrade.activity.WebActivity;
import cn.seltenix.fenrezo.act.live.ScreenRecordActivity;
import testsupport.AppTestSupport;

/** Screen recording: from the exam page (startScreenRecord/stopScreenRecord) and on its test screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the system's consent screen returns when the user allows the capture: a projection token. */
    static Intent consent() {
        // A fresh Binder serves as the projection token; the proxy below answers every
        // IMediaProjection call made on it in-process.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    // asBinder returns the token, applyVirtualDisplayFlags echoes its first
                    // argument unchanged, and getTaskId reports -1.
                    switch (method.getName()) {
                        case "asBinder":
                            return token;
                        case "applyVirtualDisplayFlags":
                            return args[0];
                        case "getTaskId":
                            return -1;
                        default:
                            // Any other method returns TRUE if it returns a boolean, and null
                            // otherwise, which also covers void methods.
                            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
        // attachInterface registers the proxy on the token, so an asInterface lookup on this
        // binder returns the proxy itself instead of a remote stub.
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The token is put under the extra key the platform's MediaProjectionManager reads from a
        // consent result.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException; setAccessible lets private fields be read.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static ShadowActivity.IntentForResult askedForCapture(Activity activity, int requestCode) {
        // Takes and removes the next result request, which is why the awaits before this call use
        // peek. It fails if there is no request or if its request code differs from the one
        // expected.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(asked);
        assertEquals(requestCode, asked.requestCode);
        return asked;
    }

    @Test
    public void theExamPageRecordsTheScreenToAnMp4AndStopsIt() throws Exception {
        WebActivity web = AppTestSupport.openExamPage();
        // The duration and size are passed on to the recorder, as the asserts below on width 540
        // and max duration 30000 confirm.
        String answer = AppTestSupport.examBridge(web).executeMethod(AppTestSupport.action("startScreenRecord",
                Map.of("duration", 30000, "videoWidth", 540, "videoHeight", 960, "videoBitRate", 800000)));
        assertEquals("1", answer);
        AppTestSupport.await(() -> shadowOf(web).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = askedForCapture(web, 9011);

        // RESULT_OK with the built projection lets the page set up the virtual display and start
        // the MediaRecorder.
        shadowOf(web).receiveResult(asked.intent, Activity.RESULT_OK, consent());
        AppTestSupport.await(() -> true);
        // The group captures the quoted file path. For
        // javascript:screenRecordResult('startSuccess','/d/a.mp4'); group 1 is /d/a.mp4. find()
        // searches anywhere in the URL, and the URL is used as the failure message.
        Matcher result = Pattern.compile("screenRecordResult\\('startSuccess','(.+\\.mp4)'\\)")
                .matcher(AppTestSupport.webView(web).getLastLoadedUrl());
        assertTrue(AppTestSupport.webView(web).getLastLoadedUrl(), result.find());
        String path = result.group(1);
        // The video is written into the directory that MediaFileUtils returns for audio.
        assertTrue(path.startsWith(MediaFileUtils.getAudioDirectory() + "/"));
        ScreenRecorder recorder = (ScreenRecorder) field(field(web, "jsBridge"), "screenRecorder");
        // The shadow is taken now because recorder.recorder is set to null once the recording
        // stops, as the last assert shows.
        ShadowMediaRecorder shadow = shadowOf(recorder.recorder);
        assertEquals(path, shadow.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.VideoSource.SURFACE, shadow.getVideoSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, shadow.getOutputFormat());
        assertEquals(540, shadow.getVideoWidth());
        assertEquals(30000, shadow.getMaxDuration());
        assertNotNull(recorder.virtualDisplay);

        // Stopping reports endSuccess with an empty second argument, and it releases and clears
        // the recorder.
        AppTestSupport.examBridge(web).executeMethod(AppTestSupport.action("stopScreenRecord", Map.of()));
        AppTestSupport.await(() -> true);
        assertEquals("javascript:screenRecordResult('endSuccess','');", AppTestSupport.webView(web).getLastLoadedUrl());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertNull(recorder.recorder);
    }

    @Test
    public void aStopWithoutRecordingOrARefusedConsentIsReportedToThePage() {
        WebActivity web = AppTestSupport.openExamPage();
        // A stop with nothing recording is reported as endFail.
        AppTestSupport.examBridge(web).executeMethod(AppTestSupport.action("stopScreenRecord", Map.of()));
        AppTestSupport.await(() -> true);
        assertEquals("javascript:screenRecordResult('endFail','');", AppTestSupport.webView(web).getLastLoadedUrl());

        AppTestSupport.examBridge(web).executeMethod(AppTestSupport.action("startScreenRecord", Map.of("duration", 5000)));
        AppTestSupport.await(() -> shadowOf(web).peekNextStartedActivityForResult() != null);
        // A cancelled consent with null data is reported as startFail, and no recording starts.
        shadowOf(web).receiveResult(askedForCapture(web, 9011).intent, Activity.RESULT_CANCELED, null);
        AppTestSupport.await(() -> true);
        assertEquals("javascript:screenRecordResult('startFail','');", AppTestSupport.webView(web).getLastLoadedUrl());
    }

    @Test
    public void theTestScreenStartsAndStopsARecordingFromItsButton() {
        // The screen keeps its own screenRecorder. Its button asks for consent on the first click
        // and stops the recording on the next.
        ScreenRecordActivity screen = Robolectric.buildActivity(ScreenRecordActivity.class).setup().get();
        TextView button = screen.findViewById(R.id.start);
        button.performClick();
        // This screen asks with request code 70012, where the exam page uses 9011.
        shadowOf(screen).receiveResult(askedForCapture(screen, 70012).intent, Activity.RESULT_OK, consent());
        assertEquals("结束录屏推流", button.getText().toString());
        assertTrue(screen.screenRecorder.isRecording());
        ShadowMediaRecorder shadow = shadowOf(screen.screenRecorder.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        // This screen always writes to a file named ttt.mp4.
        assertTrue(shadow.getOutputPath().endsWith("/ttt.mp4"));

        // The second click restores the label and releases the recorder.
        button.performClick();
        assertEquals("开始录屏推流", button.getText().toString());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    }
}
