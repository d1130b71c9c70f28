/*
 * A ViewPager that ignores touch and key input, so pages change only through calls to
 * setCurrentItem.
 */
package app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NonSwipeableViewPager @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean = false

    override fun onTouchEvent(event: MotionEvent?): Boolean = false

    override fun executeKeyEvent(event: KeyEvent): Boolean = false

    override fun setCurrentItem(item: Int) {
        // Animates only when moving to an adjacent page: going from 2 to 3 animates, while going
        // from 2 to 5 jumps straight there.
        setCurrentItem(item, Math.abs(currentItem - item) == 1)
    }
}
