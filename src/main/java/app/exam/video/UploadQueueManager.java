/*
 * Computes file MD5s in a single background worker. It queues {exam id, path} pairs from either
 * enqueue method, drops duplicate paths, and stores each hash through FenreZoDao2. add,
 * startIfIdle and next share one lock, so at most one worker runs. currentFile is volatile so
 * other threads can read it without the lock.
 */
package app.exam.video;

import java.util.LinkedList;
import java.util.List;

import app.debug.BackgroundExecutor;
import app.fenrezo.db.FenreZoDao2;
import cn.seltenix.fenrezo.model.ExamVideoRecord2;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

/**
 * 录制完成的视频文件排队计算MD5(逐个在后台线程),结果存入该文件的记录(fileMD5Str);
 * 正在处理的文件由getCurrentFile给出,上传同一文件时需等待。
 */
public class UploadQueueManager {

    /**
     * The instance is created eagerly, so every caller shares one queue.
     */
    private static final UploadQueueManager instance = new UploadQueueManager();

    /** 待处理的{考试id, 文件路径} */
    private final LinkedList<String[]> queue = new LinkedList<>();
    private volatile String currentFile;
    /**
     * This flag is read and written only under the instance lock.
     */
    private boolean running = false;

    public static UploadQueueManager getInstance() {
        return instance;
    }

    public void enqueue(String videoPath, FenreZoConfig exam) {
        if (exam == null) {
            return;
        }
        // The exam id comes from exam.getId().
        add(exam.getId(), videoPath);
        startIfIdle();
    }

    /** 记录的考试id在paperVideoUrl,文件路径在videoFileName(FenreZoDao2.listDemoFiles) */
    public void enqueue(List<ExamVideoRecord2> list) {
        if (list == null) {
            return;
        }
        for (ExamVideoRecord2 record : list) {
            add(record.getPaperVideoUrl(), record.getVideoFileName());
        }
        startIfIdle();
    }

    /** 正在计算MD5的文件,没有时为null */
    public String getCurrentFile() {
        return currentFile;
    }

    private synchronized void add(String examId, String filePath) {
        // An entry with a blank id or path is dropped.
        if (examId == null || examId.length() == 0 || filePath == null || filePath.length() == 0) {
            return;
        }
        // A path already waiting is not added twice. A file whose MD5 is being computed is no
        // longer in the queue, so it can be queued again.
        for (String[] item : queue) {
            if (item[1].equals(filePath)) {
                return;
            }
        }
        queue.add(new String[]{examId, filePath});
    }

    private synchronized void startIfIdle() {
        // Only one worker runs. Items added while it runs are picked up by its loop.
        if (running || queue.isEmpty()) {
            return;
        }
        running = true;
        BackgroundExecutor.execute(this::processQueue);
    }

    /**
     * Clearing running under the same lock as startIfIdle means an enqueue after the last poll
     * always starts a new worker and is never missed.
     */
    private synchronized String[] next() {
        String[] item = queue.poll();
        if (item == null) {
            running = false;
            currentFile = null;
        } else {
            currentFile = item[1];
        }
        return item;
    }

    private void processQueue() {
        String[] item;
        while ((item = next()) != null) {
            // The file is read and hashed on the worker thread, outside the lock, so enqueue
            // callers are not blocked.
            String md5 = Md5Util.md5StreamHex(item[1]);
            FenreZoDao2.updateFileMd5(item[0], item[1], md5);
        }
    }
}
