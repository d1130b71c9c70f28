// Stand-in for the Tencent LiteAV SDK (its native engine does not load on the JVM): reads a video file's size and, for MP4 files, its duration in plain Java.
package com.tencent.ugc;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TXVideoInfoReader {
    private static final int MOOV = 0x6d6f6f76; // "moov"
    private static final int MVHD = 0x6d766864; // "mvhd"
    private static TXVideoInfoReader instance;

    public static synchronized TXVideoInfoReader getInstance(Context context) {
        if (instance == null) {
            instance = new TXVideoInfoReader();
        }
        return instance;
    }

    /** Always returns an info; fields the file cannot tell stay 0. */
    public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String path) {
        TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return info;
        }
        info.fileSize = file.length();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            info.duration = durationMs(in, 0, in.length());
        } catch (IOException | RuntimeException e) {
            info.duration = 0;
        }
        return info;
    }

    /** Walks MP4 boxes in [pos, end), goes into moov and reads the movie header's duration. */
    private static long durationMs(RandomAccessFile in, long pos, long end) throws IOException {
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            int type = in.readInt();
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return 0;
            }
            if (type == MOOV) {
                return durationMs(in, pos + header, pos + size);
            }
            if (type == MVHD) {
                int version = in.readUnsignedByte();
                in.skipBytes(3);
                in.skipBytes(version == 1 ? 16 : 8);
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                return timescale > 0 && duration > 0 ? duration * 1000 / timescale : 0;
            }
            pos += size;
        }
        return 0;
    }
}
