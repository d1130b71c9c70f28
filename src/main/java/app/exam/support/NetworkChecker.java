/*
 * Counts time by posting a repeating Runnable on a Handler and reports the whole seconds counted
 * so far. start, pause and stop control one tick chain; the count survives pause and is cleared by
 * stop.
 */
package app.exam.support;

import android.os.Handler;

/**
 * Ticks on the given handler while started and hands the seconds counted so far to the listener,
 * which decides when to check the network.
 */
public class NetworkChecker {

    public interface Listener {
        void checkNetworkByRate(long recordedTime);
    }

    private final Handler handler;
    private Listener listener;
    /**
     * The default interval is one second, used until start receives a positive value.
     */
    private long intervalMillis = 1000;
    private long elapsedMillis;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // This guards against a tick that was already dequeued when pause ran.
            if (!running) return;
            // Elapsed time is the number of ticks times the interval, not the wall clock, so
            // delayed ticks do not add extra time.
            elapsedMillis += intervalMillis;
            // Integer division truncates the value. With a 500 ms interval, the reported values
            // are 0, 1, 1, 2, 2 and so on, so a second can be reported twice.
            if (listener != null) listener.checkNetworkByRate(elapsedMillis / 1000);
            handler.postDelayed(this, intervalMillis);
        }
    };

    public NetworkChecker(Handler handler) {
        this.handler = handler;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts (or resumes) ticking every interval milliseconds. */
    public void start(long interval) {
        if (handler == null) return;
        // A zero or negative interval keeps the previous one.
        if (interval > 0) intervalMillis = interval;
        // Removing any pending tick first keeps a second start from running two chains at once.
        handler.removeCallbacks(tick);
        running = true;
        handler.postDelayed(tick, intervalMillis);
    }

    /** Stops ticking and keeps the count. */
    public void pause() {
        running = false;
        if (handler != null) handler.removeCallbacks(tick);
    }

    public void stop() {
        pause();
        // The count is cleared after the callbacks are removed, so the next start counts from
        // zero.
        elapsedMillis = 0;
    }
}
