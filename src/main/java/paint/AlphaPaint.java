/*
 * A Paint whose setAlpha clamps its argument to 0..255 and, below API 30, writes the alpha
 * straight into the color's top byte while keeping the RGB bits. Text locale changes are ignored,
 * and two constructors install a PorterDuffXfermode for the given mode.
 */
package paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import androidx.core.math.MathUtils;

public class AlphaPaint extends Paint {
    public AlphaPaint() {
    }


    @Override
    public void setTextLocales(@NonNull LocaleList locales) {

    }

    public AlphaPaint(int flags) {
        super(flags);
    }

    public AlphaPaint(PorterDuff.Mode mode) {
        super();
        setXfermode(new android.graphics.PorterDuffXfermode(mode));
    }

    public AlphaPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new android.graphics.PorterDuffXfermode(mode));
    }

    @Override
    public void setAlpha(int a) {
        if (android.os.Build.VERSION.SDK_INT < 30) {
            int alpha = MathUtils.clamp(a, 0, 255);
            // Example: color 0x80FF0000 with a = 300 clamps to 255 and becomes 0xFFFF0000.
            setColor((getColor() & 0x00FFFFFF) | (alpha << 24));
        } else {
            super.setAlpha(MathUtils.clamp(a, 0, 255));
        }
    }
}
