/*
 * Samples the microphone at 8 kHz, mono, 16-bit on a background thread, which start launches and
 * stop ends through the volatile running flag. For each read, the loop takes the mean square of
 * the samples, converts it to decibels and maps it onto levels 0 to 7. It posts each level to the
 * main thread, where the level is delivered only while running is still true. The loop owns the
 * AudioRecord and releases it on exit, whether stop was called or an error occurred.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

/**
 * The microphone test: reads the microphone and reports the input level (0 to 7, from the
 * decibels of each read) to the listener on the main thread.
 */
public class MicrophoneChecker {

    public interface VolumeListener {
        void onVolume(int level);
    }

    public static final int SAMPLE_RATE = 8000;
    public static final int MAX_LEVEL = 7;

    private VolumeListener volumeListener;
    /**
     * Written by start and stop on the caller's thread and by the loop when it exits; volatile
     * makes each write visible to the other threads.
     */
    private volatile boolean running;
    private Thread thread;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setVolumeListener(VolumeListener listener) {
        this.volumeListener = listener;
    }

    public void start() {
        // A second start while running is ignored, so only one loop reads the microphone.
        if (running) return;
        running = true;
        thread = new Thread(this::readLoop, "MicrophoneChecker");
        thread.start();
    }

    public void stop() {
        // Only clears the flag; the loop ends after its current read and sleep, then releases the
        // recorder itself.
        running = false;
        thread = null;
    }

    private void readLoop() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // A size of zero or less, which is an error code from getMinBufferSize, ends the loop
        // before the microphone is opened.
        if (bufferSize <= 0) {
            running = false;
            return;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            record.startRecording();
            short[] buffer = new short[bufferSize];
            while (running) {
                int read = record.read(buffer, 0, buffer.length);
                // A read of zero or an error code skips the level and tries again without
                // sleeping.
                if (read <= 0) continue;
                long sum = 0;
                for (int i = 0; i < read; i++) {
                    sum += (long) buffer[i] * buffer[i];
                }
                double mean = sum / (double) read;
                // An RMS of 1000 gives a mean of 1,000,000, which is 60 dB and level (60 - 30) /
                // 10 = 3; silence gives 0 dB and level 0.
                double db = mean > 0 ? 10 * Math.log10(mean) : 0;
                final int level = (int) Math.max(0, Math.min(MAX_LEVEL, (db - 30) / 10));
                mainHandler.post(() -> {
                    // running is checked again on the main thread, so a level posted just before
                    // stop is not delivered.
                    if (running && volumeListener != null) volumeListener.onVolume(level);
                });
                // Pauses 100 ms between reads.
                Thread.sleep(100);
            }
        } catch (Exception e) {
            // Any error, including an interrupt during the sleep, ends the loop, and the finally
            // block clears running and frees the recorder.
            e.printStackTrace();
        } finally {
            running = false;
            if (record != null) {
                try {
                    // stop can throw if recording never started, and release still runs
                    // afterwards.
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
        }
    }
}
