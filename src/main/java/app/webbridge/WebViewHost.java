/*
 * Abstracts the WebView calls this code uses: loading URLs or javascript: scripts, layout params,
 * drawing and its cache, and page size and scale queries.
 */
package app.webbridge;

import android.graphics.Canvas;
import android.view.ViewGroup;

public interface WebViewHost {
    void setLayoutParams(ViewGroup.LayoutParams layoutParams);
    void loadUrl(String url);
    void setDrawingCacheEnabled(boolean enabled);
    void draw(Canvas canvas);
    boolean isDrawingCacheEnabled();
    ViewGroup.LayoutParams getLayoutParams();
    String getUrl();
    int getWidth();
    int getContentHeight();
    float getScale();
}
