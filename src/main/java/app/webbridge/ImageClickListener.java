/*
 * Callback for an image click that receives a string which may be null.
 */
package app.webbridge;

import androidx.annotation.Nullable;

public interface ImageClickListener {
    void onImageClick(@Nullable String str);
}
