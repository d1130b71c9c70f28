/*
 * The text field is its own InputFilter, so each edit is checked against the compiled pattern.
 * Setting inputRegex compiles the pattern once instead of on every keystroke.
 */
package cn.seltenix.baselibrary.widget

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import java.util.regex.Pattern

/**
 * EditText that only takes input matching [inputRegex]: an edit whose resulting text would not
 * match is refused. A null or empty regex allows any input.
 */
class RegexEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr), InputFilter {

    private var pattern: Pattern? = null

    var inputRegex: String? = null
        set(value) {
            field = value
            // An invalid regex throws PatternSyntaxException here, at assignment.
            pattern = if (value.isNullOrEmpty()) null else Pattern.compile(value)
        }

    init {
        // Placed first, ahead of any filters already set, e.g. by a maxLength attribute.
        filters = arrayOf<InputFilter>(this) + filters
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val p = pattern ?: return null
        // Builds the text as it would be after the edit, e.g. dest "12", dstart=dend=2 and source
        // "a" give "12a", which must match as a whole.
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString())
        // null keeps the edit. "" replaces only the inserted text, so a deletion, whose source is
        // empty, still goes through.
        return if (p.matcher(result).matches()) null else ""
    }
}
