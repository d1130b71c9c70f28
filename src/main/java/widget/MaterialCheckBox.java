/*
 * Checkbox whose button tint can come from theme colours. When useMaterialThemeColors is on, a
 * four-state tint list is built from the activated, surface and on-surface colours and cached in
 * tintList. The constructor applies an explicit buttonTint attribute and reads the flag. The
 * flag's tint takes effect through setUseMaterialThemeColors or onAttachedToWindow, and only when
 * no tint is already set.
 */
package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import androidx.annotation.Nullable;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.R;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialResources;

public class MaterialCheckBox extends AppCompatCheckBox {
    /**
     * Four state sets, each pairing two state attribute ids, with negated ids meaning the state is
     * absent; their order must match the colour array built in getMaterialThemeColorsTintList.
     */
    public static final int[][] STATE_COLORS = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    @Nullable
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;
    public static final int DEF_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;

    public MaterialCheckBox(Context context) {
        this(context, null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the theme tint when the flag came from XML but no tint list has been set yet.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public boolean getUseMaterialThemeColors() {
        return this.useMaterialThemeColors;
    }

    /**
     * Passing false clears the button tint entirely, including one set from the buttonTint
     * attribute.
     */
    public void setUseMaterialThemeColors(boolean z) {
        this.useMaterialThemeColors = z;
        if (z) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList != null) {
            return this.tintList;
        }
        int color = MaterialColors.getColor(this, R.attr.colorControlActivated);
        int color2 = MaterialColors.getColor(this, R.attr.colorSurface);
        int color3 = MaterialColors.getColor(this, R.attr.colorOnSurface);
        int[] iArr = new int[STATE_COLORS.length];
        // The first state uses the activated colour at full opacity. The second uses on-surface at
        // 0.54 over surface, and the last two use on-surface at 0.38.
        iArr[0] = MaterialColors.layer(color2, color, 1.0f);
        iArr[1] = MaterialColors.layer(color2, color3, 0.54f);
        iArr[2] = MaterialColors.layer(color2, color3, 0.38f);
        iArr[3] = MaterialColors.layer(color2, color3, 0.38f);
        this.tintList = new ColorStateList(STATE_COLORS, iArr);
        return this.tintList;
    }

    public MaterialCheckBox(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.checkboxStyle);
    }

    public MaterialCheckBox(Context context, @Nullable AttributeSet attributeSet, int i) {
        // The context is wrapped with the theme overlay before reaching the superclass, so
        // getContext then returns the wrapped context that the attributes are read from.
        super(MaterialThemeOverlay.wrap(context, attributeSet, i, DEF_STYLE_RES), attributeSet, i);
        Context context2 = getContext();
        TypedArray obtainStyledAttributes = ThemeEnforcement.obtainStyledAttributes(context2, attributeSet, R.styleable.MaterialCheckBox, i, DEF_STYLE_RES);
        if (obtainStyledAttributes.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context2, obtainStyledAttributes, R.styleable.MaterialCheckBox_buttonTint));
        }
        // The flag is only stored here; onAttachedToWindow applies it later.
        this.useMaterialThemeColors = obtainStyledAttributes.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        obtainStyledAttributes.recycle();
    }
}
