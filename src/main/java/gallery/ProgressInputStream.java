/*
 * Buffered input stream that counts the bytes requested through read(byte[], int, int) and reports
 * progress to an optional listener before each such read. ImageContainer's download task uses it
 * to publish percent progress while BitmapFactory decodes the stream.
 */
package gallery;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends BufferedInputStream {
    public long totalLength;
    public long bytesRead;
    public ProgressListener listener;

    public ProgressInputStream(InputStream in, int size, long totalLength) {
        super(in, size);
        this.totalLength = totalLength;
        bytesRead = 0;
    }

    public interface ProgressListener {
        void onProgress(float rate, long already, long total);
    }

    /**
     * Adds the requested byteCount, not the count actually returned, before reading; the
     * single-byte read() is not counted. The rate is a float division, so a totalLength of 0 gives
     * infinity or NaN and -1 gives a negative value.
     */
    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        bytesRead += byteCount;
        if (listener != null) {
            listener.onProgress(bytesRead * 1.0f / totalLength, bytesRead, totalLength);
        }
        return super.read(buffer, byteOffset, byteCount);
    }

    /**
     * 设置监听器，监听读取进度
     *
     * @param listener ProgressListener
     */
    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }
}
