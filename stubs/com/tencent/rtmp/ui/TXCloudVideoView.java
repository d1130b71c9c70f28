// Stand-in for the Tencent LiteAV SDK (its native engine does not load on the JVM): the video view, a plain FrameLayout with no rendering surface.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing renders here, so there is no surface. */
    public SurfaceView getSurfaceView() {
        return null;
    }

    public GLSurfaceView getGLSurfaceView() {
        return null;
    }

    /** Stops rendering: drops whatever was placed inside the view. */
    public void removeVideoView() {
        removeAllViews();
    }
}
