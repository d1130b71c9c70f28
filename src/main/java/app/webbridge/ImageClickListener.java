package app.webbridge;

import uj.i_2;

/**
 * Receives the imgUrls string that page script passes to JsImageBridge.showImage.
 */
public interface ImageClickListener {
    void onImageClick(@i_2 String str);
}
