/*
 * Reserves and paints solid-color separators between RecyclerView items. getItemOffsets leaves a
 * gap of size pixels after each item: below it in a vertical LinearLayoutManager, and to its right
 * otherwise. onDraw paints the shared ColorDrawable into that gap. includeLast decides whether the
 * final adapter item also gets a gap. The nested Builder collects pixel values from floats or
 * dimension resources, and build passes them to the constructor.
 */
package app.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class DividerItemDecoration(
    var size: Int,
    val insetStart: Int,
    val insetEnd: Int,
    color: Int,
    val includeLast: Boolean) : RecyclerView.ItemDecoration() {
    /**
     * One drawable is reused for every separator; only its bounds change between draw calls.
     */
    val divider: Drawable = ColorDrawable(color)

    /**
     * Used for horizontal lists: each separator is a vertical strip size pixels wide, placed right
     * of the child's right margin and spanning the padded height; insets are not applied here.
     */
    fun drawVertical(c: Canvas, parent: RecyclerView) {
        val top = parent.paddingTop
        val bottom = parent.height - parent.paddingBottom
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val left = child.right + params.rightMargin + Math.round(child.translationX)
            val right = left + size
            // The limit is the adapter's item count, minus one when includeLast is false; it is
            // compared here with i, the index among attached children.
            if (i < if (includeLast) parent.adapter!!.itemCount else parent.adapter!!.itemCount - 1) {
                divider.setBounds(left, top, right, bottom)
                divider.draw(c)
            }
        }
    }

    /**
     * Used for vertical lists: each bar spans the padded width less insetStart and insetEnd and
     * starts just below the child's bottom margin, shifted by translationY.
     */
    fun drawHorizontal(c: Canvas, parent: RecyclerView) {
        val left = parent.paddingLeft + insetStart
        val right = parent.width - parent.paddingRight - insetEnd
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin + Math.round(child.translationY)
            val bottom = top + size
            if (i < if (includeLast) parent.adapter!!.itemCount else parent.adapter!!.itemCount - 1) {
                divider.setBounds(left, top, right, bottom)
                divider.draw(c)
            } else {
                divider.setBounds(left, top, right, top)
                divider.draw(c)
            }
        }
    }

    /**
     * Any layout manager that is not a vertical LinearLayoutManager, including none, counts as
     * horizontal.
     */
    fun isVertical(parent: RecyclerView): Boolean {
        val lm = parent.layoutManager
        return lm is LinearLayoutManager && lm.orientation == LinearLayoutManager.VERTICAL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Example: with 5 items and includeLast false, the limit is 4, so positions 0 to 3 get a
        // gap and position 4 gets none.
        val itemCount = if (includeLast) parent.adapter!!.itemCount else parent.adapter!!.itemCount - 1
        if (isVertical(parent)) {
            if (parent.getChildAdapterPosition(view) < itemCount) {
                outRect.set(0, 0, 0, size)
            } else {
                outRect.set(0, 0, 0, 0)
            }
        } else {
            if (parent.getChildAdapterPosition(view) < itemCount) {
                outRect.set(0, 0, size, 0)
            } else {
                outRect.set(0, 0, 0, 0)
            }
        }
    }

    /**
     * Vertical lists get drawHorizontal, whose bars fill the bottom gaps reserved in
     * getItemOffsets; other lists get drawVertical.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (isVertical(parent)) {
            drawHorizontal(c, parent)
        } else {
            drawVertical(c, parent)
        }
    }

    /**
     * Mutable setup for a decoration; each setter returns the Builder so calls can be chained
     * before build.
     */
    class Builder(val context: Context) {
        var size: Int
        var insetStart: Int = 0
        var insetEnd: Int = 0
        var color: Int = Color.BLACK
        var includeLast: Boolean = false
        val resources: Resources

        /**
         * Converting with COMPLEX_UNIT_PX returns the value unchanged, so the default size is 1px.
         */
        init {
            resources = context.resources
            // Default divider thickness is one pixel
            size = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                1f,
                resources.displayMetrics).toInt()
        }

        fun build(): DividerItemDecoration {
            return DividerItemDecoration(size, insetStart, insetEnd, color, includeLast)
        }

        fun setColorRes(@ColorRes colorRes: Int): Builder {
            color = ContextCompat.getColor(context, colorRes)
            return this
        }

        /**
         * The float is taken as pixels and truncated, e.g. 2.7f becomes 2.
         */
        fun setInsetStart(insetStart: Float): Builder {
            this.insetStart = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                insetStart, resources.displayMetrics).toInt()
            return this
        }

        fun setInsetStartRes(@DimenRes res: Int): Builder {
            this.insetStart = resources.getDimensionPixelSize(res)
            return this
        }

        /**
         * Applies the same pixel value to both insetStart and insetEnd.
         */
        fun setInset(inset: Float): Builder {
            setInsetStart(inset)
            setInsetEnd(inset)
            return this
        }

        fun setInsetRes(@DimenRes res: Int): Builder {
            setInsetStartRes(res)
            setInsetEndRes(res)
            return this
        }

        fun setInsetEnd(insetEnd: Float): Builder {
            this.insetEnd = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                insetEnd, resources.displayMetrics).toInt()
            return this
        }

        fun setInsetEndRes(@DimenRes res: Int): Builder {
            this.insetEnd = resources.getDimensionPixelSize(res)
            return this
        }

        fun setColor(@ColorInt color: Int): Builder {
            this.color = color
            return this
        }

        fun setIncludeLast(includeLast: Boolean): Builder {
            this.includeLast = includeLast
            return this
        }

        fun setSize(size: Float): Builder {
            this.size = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                size,
                resources.displayMetrics).toInt()
            return this
        }

        fun setSizeRes(@DimenRes res: Int): Builder {
            this.size = resources.getDimensionPixelSize(res)
            return this
        }
    }
}
