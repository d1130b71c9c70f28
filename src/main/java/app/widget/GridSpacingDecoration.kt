/*
 * Reserves and paints gaps between the cells of a grid or staggered-grid RecyclerView.
 * getItemOffsets splits a horizontal gap across the columns and adds a bottom gap under each row,
 * and onDrawOver fills those gaps with one solid-colour drawable, first under each visible child
 * and then to its right. Both paths use getSpanCount and isLastSpanItem to find columns and the
 * last row, and drawLastDivider decides whether the final row gets a bottom gap and line.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class GridSpacingDecoration(
    private val dividerHeight: Int,
    private val dividerWidth: Int,
    dividerColor: Int,
    private val drawLastDivider: Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * One drawable serves every divider; its bounds are reset before each draw.
     */
    private val divider: Drawable = ColorDrawable(dividerColor)

    private fun drawHorizontalDividers(canvas: Canvas, parent: RecyclerView) {
        val childCount: Int = parent.childCount
        val spanCount: Int = getSpanCount(parent)
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)

            // The item count comes from the adapter, or from the visible child count when no
            // adapter is attached; the line under the last row is skipped unless drawLastDivider
            // is set.
            if (!isLastSpanItem(parent, parent.getChildLayoutPosition(child), spanCount, parent.adapter?.itemCount ?: childCount) || drawLastDivider) {
                val layoutParams: RecyclerView.LayoutParams = child.layoutParams as RecyclerView.LayoutParams
                val left: Int = child.left - layoutParams.leftMargin
                val right: Int = child.right + layoutParams.rightMargin
                val top: Int = child.bottom + layoutParams.bottomMargin
                // The strip starts just below the child's bottom margin, inside the gap that
                // getItemOffsets reserved.
                val bottom: Int = top + dividerHeight
                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        }
    }

    private fun drawVerticalDividers(canvas: Canvas, parent: RecyclerView) {
        val childCount: Int = parent.childCount
        val spanCount: Int = getSpanCount(parent)
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            val viewHolder: RecyclerView.ViewHolder = parent.getChildViewHolder(child)
            // The position is one-based: with spanCount 3, adapter positions 0 and 1 become 1 and
            // 2 and get a line on their right, while position 2 becomes 3, counts as the last
            // column and gets none.
            val position: Int = viewHolder.bindingAdapterPosition + 1
            if (position % spanCount != 0) {
                val layoutParams: RecyclerView.LayoutParams = child.layoutParams as RecyclerView.LayoutParams
                val top: Int = child.top - layoutParams.topMargin
                // Adding dividerHeight lets the vertical strip run down through the corner where
                // it meets the horizontal strip below.
                val bottom: Int = child.bottom + layoutParams.bottomMargin + dividerHeight
                val left: Int = child.right + layoutParams.rightMargin
                var right: Int = left + dividerWidth
                // The last visible child gets a zero-width rectangle, so nothing shows to its
                // right.
                if(i == childCount -1 ){
                    right -= dividerWidth
                }
                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        }
    }

    private fun getSpanCount(parent: RecyclerView): Int {
        // It stays -1 for any layout manager other than the two grid types.
        var spanCount: Int = -1
        when (val layoutManager: RecyclerView.LayoutManager? = parent.layoutManager) {
            is GridLayoutManager -> {
                spanCount = layoutManager.spanCount
            }
            is StaggeredGridLayoutManager -> {
                spanCount = layoutManager.spanCount
            }
        }
        return spanCount
    }

    private fun isLastSpanItem(parent: RecyclerView, position: Int, spanCount: Int, childCount: Int): Boolean {
        when (val layoutManager: RecyclerView.LayoutManager? = parent.layoutManager) {
            is GridLayoutManager -> {
                return isInLastRow(position, spanCount, childCount)
            }
            is StaggeredGridLayoutManager -> {
                val orientation = layoutManager.orientation
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                    return isInLastRow(position, spanCount, childCount)
                } else {
                    // In a horizontal staggered grid, a position counts as last when its one-based
                    // index is a multiple of spanCount; with spanCount 2 those positions are 1, 3
                    // and 5.
                    if ((position + 1) % spanCount == 0) {
                        return true
                    }
                }
            }
        }
        return false
    }


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {

        val spanCount: Int = getSpanCount(parent)
        // An adapter must be attached, because the !! throws otherwise.
        val childCount: Int = parent.adapter!!.itemCount
        val layoutParams: RecyclerView.LayoutParams = view.layoutParams as RecyclerView.LayoutParams
        val itemPosition: Int = layoutParams.viewLayoutPosition

        // A negative position has no column, so the rect is left as it was passed in.
        if (itemPosition < 0) {
            return
        }


        // With spanCount 3 and dividerWidth 30, columns 0, 1 and 2 get left/right offsets of 0/20,
        // 10/10 and 20/0, so each cell gives up 20 px in total, widths stay equal, and the gaps
        // between neighbours add up to 30.
        val column: Int = itemPosition % spanCount
        outRect.set(column * dividerWidth / spanCount, 0, dividerWidth - (column + 1) * dividerWidth / spanCount,
            if (isLastSpanItem(parent, itemPosition, spanCount, childCount)) if (drawLastDivider) dividerHeight else 0
            else dividerHeight
        )

    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // This runs after the children are drawn, so the lines paint over them.
        drawHorizontalDividers(canvas, parent)
        drawVerticalDividers(canvas, parent)
    }

    private fun isInLastRow(position: Int, spanCount: Int, childCount: Int): Boolean {
        // With 10 items and spanCount 3, lastRowCount is 1 and only position 9 is last; with 9
        // items it is 0, so positions 6 to 8 form the full last row.
        val lastRowCount: Int = childCount % spanCount
        if (lastRowCount == 0) {
            if (position >= childCount - spanCount) {
                return true
            }
        } else {
            if (position >= (childCount - lastRowCount)) {
                return true
            }
        }
        return false
    }

    class Builder(private val context: Context) {

        private val resources: Resources = context.resources
        /**
         * By default the last divider is drawn, both sizes are zero pixels and the colour is
         * white.
         */
        private var drawLastDivider: Boolean = true
        private var dividerWidth: Int = 0
        private var dividerHeight: Int = 0
        private var dividerColor: Int = Color.WHITE

        fun setDividerWidth(@DimenRes dimensionId: Int): Builder {
            dividerWidth = resources.getDimensionPixelSize(dimensionId)
            return this
        }

        fun setDividerHeight(@DimenRes dimensionId: Int): Builder {
            dividerHeight = resources.getDimensionPixelSize(dimensionId)
            return this
        }

        fun setDividerWidth(dpUnit: Float): Builder {
            // The dp value is scaled by screen density and then truncated: 1.5 dp at density 1.5
            // gives 2.25, which becomes 2 px.
            dividerWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpUnit, resources.displayMetrics
            ).toInt()
            return this
        }

        fun setDividerHeight(dpUnit: Float): Builder {
            dividerHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpUnit, resources.displayMetrics
            ).toInt()
            return this
        }

        fun setDividerColor(@ColorInt dividerColor: Int): Builder {
            this.dividerColor = dividerColor
            return this
        }

        fun setDividerColorRes(@ColorRes resId: Int): Builder {
            dividerColor =  ContextCompat.getColor(context, resId)
            return this
        }

        fun setDrawLastDivider(drawLastDivider: Boolean): Builder {
            this.drawLastDivider = drawLastDivider
            return this
        }

        fun build(): GridSpacingDecoration {
            return GridSpacingDecoration(dividerHeight, dividerWidth, dividerColor, drawLastDivider)
        }
    }

}
