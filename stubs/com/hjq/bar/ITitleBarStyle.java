// Stand-in for the TitleBar widget library (not served by any registry): the look that every new
// bar takes.
package com.hjq.bar;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface ITitleBarStyle {
    Drawable getBackground(Context context);

    int getTitleColor(Context context);
}
