/*
 * Raises both surfaces of a TXCloudVideoView, the plain one and the GL one, above the window and
 * other media surfaces, skipping whichever one is null.
 */
package app.screen;

import android.view.SurfaceView;

import app.debug.DebugConfig;

import cn.seltenix.baselibrary.dialog.DialogUtils2;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class SurfaceHelper {

    // 将视频视图中的 SurfaceView 置于窗口顶层；成功返回 null，失败返回异常信息
    public static String forceSurfaceOnTop(TXCloudVideoView cloudVideoView) {
        try {
            SurfaceView sv = cloudVideoView.getSurfaceView();
            if(sv!=null){
                // SurfaceView z-order only takes effect when set before the containing window is
                // attached, so call this before the video view is shown.
                sv.setZOrderOnTop(true);
                sv.setZOrderMediaOverlay(true);
            }
            SurfaceView glsurfaceview = cloudVideoView.getGLSurfaceView();
            if(glsurfaceview!=null){
                glsurfaceview.setZOrderOnTop(true);
                glsurfaceview.setZOrderMediaOverlay(true);
            }

            return null;
        } catch (Exception e) {
            if(DebugConfig.enabled){
                DialogUtils2.instance.showSimpleDialog(e.getMessage());
            }
            return e.getMessage();
        }
    }
}
