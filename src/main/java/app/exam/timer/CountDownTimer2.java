/*
 * Extends the platform CountDownTimer so each tick is converted to whole seconds and forwarded to
 * a listener. When a view is given, each tick also shows the time left there through
 * DateUtils2.formatDuration. Both the view and the listener are optional.
 */
package app.exam.timer;

import android.os.CountDownTimer;
import android.widget.TextView;

import app.util.DateUtils2;

/**
 * A countdown that reports whole seconds left to its listener and, when given a text view, shows
 * the time left there as mm:ss.
 */
public class CountDownTimer2 extends CountDownTimer {

    public interface CountDownListener {
        /** secondsLeft: the whole seconds still to go. */
        void onTick(long secondsLeft);

        void onFinish();
    }

    private final TextView timeView;
    private final CountDownListener listener;

    public CountDownTimer2(long millisInFuture, long countDownInterval, CountDownListener listener) {
        this(millisInFuture, countDownInterval, null, listener);
    }

    public CountDownTimer2(long millisInFuture, long countDownInterval, TextView timeView, CountDownListener listener) {
        super(millisInFuture, countDownInterval);
        this.timeView = timeView;
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Division truncates, so 2999 ms left becomes 2 seconds.
        long seconds = millisUntilFinished / 1000;
        if (timeView != null) {
            timeView.setText(DateUtils2.formatDuration(seconds, false));
        }
        if (listener != null) {
            listener.onTick(seconds);
        }
    }

    @Override
    public void onFinish() {
        // Ticks stop before the end, and the last one may show more than zero. Finishing always
        // sets the view to zero.
        if (timeView != null) {
            timeView.setText(DateUtils2.formatDuration(0, false));
        }
        if (listener != null) {
            listener.onFinish();
        }
    }
}
