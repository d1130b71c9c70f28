/*
 * Inflates a layout resource as a child of this group, without attaching it.
 */
package layoutinflate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflateLayout(@LayoutRes layoutResId: Int): View {

    // Passing false applies this group's layout params but leaves adding the view to the caller.
    return LayoutInflater.from(this.context).inflate(layoutResId, this, false)

}
