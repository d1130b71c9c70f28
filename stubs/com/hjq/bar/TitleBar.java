// Stand-in for the TitleBar widget library (not served by any registry): a bar with a back
// view on the left, a centred title and a view on the right (its text from the layout's
// rightTitle attribute), reporting taps to its listener.
package com.hjq.bar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Builds the left, title and right text views in code, sets the left view's text itself, and takes
 * only the rightTitle attribute from the layout, unlike the TitleBar library, which also reads
 * layout attributes such as title and leftTitle.
 */
public class TitleBar extends FrameLayout {
    private static ITitleBarStyle defaultStyle;

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftView = addBarView(context, Gravity.START | Gravity.CENTER_VERTICAL);
        titleView = addBarView(context, Gravity.CENTER);
        rightView = addBarView(context, Gravity.END | Gravity.CENTER_VERTICAL);
        leftView.setText("返回");
        // The layout's rightTitle attribute names the right view's action.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("rightTitle".equals(attrs.getAttributeName(i))) {
                rightView.setText(attrs.getAttributeValue(i));
            }
        }
        if (defaultStyle != null) {
            setBackground(defaultStyle.getBackground(context));
            leftView.setTextColor(defaultStyle.getTitleColor(context));
            titleView.setTextColor(defaultStyle.getTitleColor(context));
        }
        leftView.setOnClickListener(v -> {
            if (listener != null) listener.onLeftClick(this);
        });
        titleView.setOnClickListener(v -> {
            if (listener != null) listener.onTitleClick(this);
        });
        rightView.setOnClickListener(v -> {
            if (listener != null) listener.onRightClick(this);
        });
    }

    private TextView addBarView(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public static void setDefaultStyle(ITitleBarStyle style) {
        defaultStyle = style;
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener l) {
        listener = l;
        return this;
    }

    public TitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public TitleBar setRightIcon(Drawable drawable) {
        rightView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        return this;
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightView() {
        return rightView;
    }
}
