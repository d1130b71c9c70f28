/*
 * Runs a one-second countdown on a text view that is its own Runnable: startCountdown saves the
 * label, disables the view and posts run, which decrements and reposts until the count is zero,
 * and then finishCountdown restores the label and re-enables the view.
 */
package app.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CountdownTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), Runnable {

    private var totalTime: Int = 60

    private var remainingSeconds: Int = 0
    private var originalText: CharSequence? = null

    fun startCountdown() {
        originalText = text
        isEnabled = false
        remainingSeconds = totalTime
        post(this)
    }

    fun finishCountdown() {
        // Dropping pending ticks and zeroing end the countdown instead of continuing.
        removeCallbacks(this)
        remainingSeconds = 0
        text = originalText
        isEnabled = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(this)
    }

    override fun run() {
        if (remainingSeconds == 0) {
            this.finishCountdown()
        } else {
            // With totalTime 60 the view shows 59 down to 0, and one second later run sees 0 and
            // restores the label.
            remainingSeconds--
            text = "$remainingSeconds $laterSuffix"
            postDelayed(this, 1000)
        }
    }

    fun setLaterText(laterText: String) {
        laterSuffix = laterText
    }

    fun setTotalTime(totalTime: Int) {
        this.totalTime = totalTime
    }

    companion object {
        /**
         * It lives in the companion, so setLaterText changes the suffix for every
         * CountdownTextView.
         */
        private var laterSuffix = "S"
    }
}
