/*
 * A compound text input built on a FrameLayout. The constructor reads styled attributes into
 * fields, then initViews inflates a layout into this view and applies those values to the inner
 * EditText, the clear icon and the background. A ClearVisibilityWatcher shows the clear layout
 * while there is text, hides it when the text becomes empty and then notifies the
 * SearchLayoutListener. Tapping the clear layout empties the text, which fires that same watcher.
 * The public methods pass hint, text, focus and editor-action calls through to the inner EditText.
 */
package app.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.seltenix.caagrade.R

class UserEditText : FrameLayout {
    private var clearIcon: ImageView? = null
    private var searchListener: SearchLayoutListener? = null
    private var hint: String = ""
    /**
     * Placeholder until initViews replaces it with the EditText found in the inflated layout;
     * calls made before that would reach this detached instance.
     */
    private var editText: EditText = EditText(context)
    private var drawablePadding: Int = 0
    private var backgroundRes: Int = 0
    private var drawableLeftRes: Int = 0
    private var drawableRightRes: Int = 0
    private var imeOptions: String? = null
    private var hintColor: Int = 0
    private var textColor: Int = 0
    private var textSize: Int = 0
    private var maxLength: Int = 0
    private var paddingLeft: Int = 0
    private var paddingTop: Int = 0
    private var paddingBottom: Int = 0
    private var inputType: Int = 0
    private var maxLines: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.YXUserEditText)
        // The fallback of 3 is raw pixels, not dp.
        drawablePadding = ta.getDimensionPixelOffset(R.styleable.YXUserEditText_drawablePadding, 3)
        backgroundRes = ta.getResourceId(R.styleable.YXUserEditText_yxbackground, 0)
        drawableLeftRes = ta.getResourceId(R.styleable.YXUserEditText_drawableLeft, 0)
        // Defaults to ic_close, so the right image gets a drawable even without the attribute.
        drawableRightRes = ta.getResourceId(R.styleable.YXUserEditText_drawableRight, R.drawable.ic_close)
        imeOptions = ta.getString(R.styleable.YXUserEditText_imeOptions)
        hint = ta.getString(R.styleable.YXUserEditText_hint) ?: ""
        hintColor = ta.getColor(R.styleable.YXUserEditText_textColorHint, Color.GRAY)
        textColor = ta.getColor(R.styleable.YXUserEditText_textColor, Color.BLACK)
        // The fallback is computed with dpToPx, e.g. 14dp at density 2.0 gives 14 * 2 + 0.5 =
        // 28.5, truncated to 28 px.
        textSize = ta.getDimensionPixelOffset(R.styleable.YXUserEditText_textSize, dpToPx(context, 14f))
        maxLength = ta.getInt(R.styleable.YXUserEditText_maxLength, 50)
        paddingLeft = ta.getDimensionPixelOffset(R.styleable.YXUserEditText_paddingLeft, dpToPx(context, 5f))
        paddingTop = ta.getDimensionPixelOffset(R.styleable.YXUserEditText_paddingTop, 0)
        paddingBottom = ta.getDimensionPixelOffset(R.styleable.YXUserEditText_paddingBottom, 0)
        // Only 2 (number) and 3 (phone) are acted on in initViews; any other value keeps the
        // layout's input type.
        inputType = ta.getInt(R.styleable.YXUserEditText_inputType, 0)
        maxLines = ta.getInt(R.styleable.YXUserEditText_maxLines, 0)
        ta.recycle()

        // Must run after all fields are read, because initViews applies them.
        initViews(context)
    }

    fun initViews(context: Context) {
        // Inflating with this as root attaches the layout as a child and returns this, so the
        // lookups below search the whole hierarchy.
        val view = View.inflate(context, R.layout.layout_user_edit_text, this)
        val layout = view.findViewById<View>(R.id.rootLayout) as FrameLayout
        val flp = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            // The top margin comes from the view's own padding via getPaddingTop, while the bottom
            // uses the paddingBottom field read from the styled attribute.
            setMargins(0, getPaddingTop(), 0, paddingBottom)
        }
        layout.setLayoutParams(flp)


        // A resource id of 0 means the attribute was absent, so the layout's own background is
        // kept.
        if (backgroundRes > 0) {
            layout.background = resources.getDrawable(backgroundRes)
        }

        clearIcon = view.findViewById<View>(R.id.drawableRightImg) as ImageView
        if (drawableRightRes > 0) {
            clearIcon?.setImageResource(drawableRightRes)
        }

        editText = view.findViewById<View>(R.id.editText) as EditText
        if (drawableLeftRes > 0) {
            val drawable = resources.getDrawable(drawableLeftRes)
            // setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
            // dimensions.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            editText.setCompoundDrawables(drawable, null, null, null)
        }
        if (drawablePadding > 0) {
            editText.compoundDrawablePadding = drawablePadding
        }
        if (maxLines > 0) {
            editText.maxLines = maxLines
        }
        // IME_ACTION_SEARCH only shows as the keyboard action on a single-line field, hence
        // isSingleLine first.
        if ("actionSearch" == imeOptions) {
            editText.isSingleLine = true
            editText.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        }
        // A blank or whitespace-only hint leaves the layout's hint in place.
        if (hint.trim().isNotEmpty()) {
            editText.setHint(hint)
        }
        // Only left padding is applied here; top and bottom spacing come from the root layout's
        // margins.
        editText.setPadding(paddingLeft, 0, 0, 0)
        editText.setHintTextColor(hintColor)
        editText.setTextColor(textColor)
        // Pixel units, because textSize already holds a pixel offset.
        editText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSize.toFloat()
        )
        editText.maxLines = 1
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        if (inputType == 2) {
            editText.inputType = InputType.TYPE_CLASS_NUMBER
        } else if (inputType == 3) {
            editText.inputType = InputType.TYPE_CLASS_PHONE
        }

        val clearLayout = view.findViewById<View>(R.id.clearLayout) as FrameLayout
        // Emptying the text triggers ClearVisibilityWatcher, which hides this layout and calls the
        // search listener.
        clearLayout.setOnClickListener { clearText(this, it) }

        editText.addTextChangedListener(ClearVisibilityWatcher(clearLayout, this))
    }

    fun setHint(hint: String?) {
        // Null or blank hints are ignored rather than clearing the current hint.
        if (hint == null || hint.trim().isEmpty()) {
            return
        }
        editText.setHint(hint)
    }

    fun setText(text: String?) {
        editText.setText(text)
        // Text made only of whitespace, e.g. "  ", is replaced with an empty string.
        if (text == null || text.trim().isEmpty()) {
            editText.setText("")
        } else {
            try {
                // Puts the cursor at the end. The LengthFilter can shorten the text, e.g. 60
                // characters with maxLength 50, and then this index is out of range; the catch
                // swallows that.
                editText.setSelection(text.length)
            } catch (e: Exception) {
            }
        }
    }

    fun addTextWatcher(watcher: TextWatcher?) {
        editText.addTextChangedListener(watcher)
    }

    /**
     * Converts dp to px.
     */
    fun dpToPx(context: Context?, dp: Float): Int {
        if (context == null) return 0
        // Adding 0.5 before truncation rounds positive results to the nearest pixel.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun getEditText(): EditText = editText

    fun getText(): Editable? {
        return this.editText.text
    }

    override fun setFocusable(focusable: Boolean) {
        // Only the inner EditText changes; this FrameLayout's own focusability is not touched,
        // since super is not called.
        editText.isFocusable = focusable
    }

    override fun setFocusableInTouchMode(focusable: Boolean) {
        editText.isFocusableInTouchMode = focusable
    }

    fun setOnEditorActionListener(l: TextView.OnEditorActionListener?) {
        editText.setOnEditorActionListener(l)
    }

    class ClearVisibilityWatcher(
        private val clearLayout: FrameLayout,
        private val userEditText: UserEditText
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Runs on every edit that leaves the text empty, including setText(""), so the
            // listener can be called more than once.
            if (s.toString().isEmpty()) {
                clearLayout.visibility = View.GONE
                val searchListener = getSearchListener(userEditText)
                searchListener?.clear()
            } else {
                // Returns early when the layout is already visible, so the visibility is not set
                // again on each keystroke.
                if (clearLayout.visibility == View.VISIBLE) {
                    return
                } else {
                    clearLayout.visibility = View.VISIBLE
                }
            }

        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    }

    ///////////////////////////////// 接口 //////////////////////////////
    fun setOnSearchLayoutListener(r: SearchLayoutListener?) {
        // Passing null removes the listener, and clearing the text then notifies no one.
        searchListener = r
    }

    interface SearchLayoutListener {
        fun clear()
    }

    companion object {
        fun clearText(userEditText: UserEditText, view: View?) {
            userEditText.editText.setText("")
        }

        /**
         * The companion object can read the outer class's private searchListener; this lets the
         * nested watcher reach it.
         */
        private fun getSearchListener(userEditText: UserEditText): SearchLayoutListener? {
            return userEditText.searchListener
        }
    }
}
