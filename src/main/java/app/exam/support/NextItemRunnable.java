/*
 * Posted after an entry finishes playing; it runs playAudioAt for the next index, passing the
 * listener's list and finish callback on unchanged.
 */
package app.exam.support;

/**
 * 执行下一条指令的任务
 */
public class NextItemRunnable implements Runnable {
    public final PlaybackCompletionListener owner;

    public NextItemRunnable(PlaybackCompletionListener listener) {
        owner = listener;
    }

    @Override
    public void run() {
        owner.owner.playAudioAt(owner.index + 1, owner.audios, owner.finishCallback);
    }
}
