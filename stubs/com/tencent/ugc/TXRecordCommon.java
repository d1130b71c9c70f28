// Stand-in for the Tencent LiteAV SDK (its native engine does not load on the JVM): the recorder's listener interfaces, result and preview configs.
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.os.Bundle;

public class TXRecordCommon {

    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    /**
     * The SDK's result carries retCode, descMsg, videoPath and coverPath; this one has no fields.
     */
    public static class TXRecordResult {
    }

    public static class TXUGCSimpleConfig {
        public int videoQuality;
        public int minDuration;
        public int maxDuration;
        public boolean isFront;
        public boolean touchFocus;
        public boolean needEdit;
    }

    public static class TXUGCCustomConfig {
        public int videoResolution;
        public int videoBitrate;
        public int videoFps;
        public int videoGop;
        public int minDuration;
        public int maxDuration;
        public boolean isFront;
        public boolean touchFocus;
        public boolean needEdit;
        public boolean enableAEC;
        public boolean enableANS;
        public boolean enableAGC;
    }
}
