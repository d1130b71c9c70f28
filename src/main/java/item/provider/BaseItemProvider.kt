/*
 * Base for one row type in a BaseProviderMultiAdapter. A subclass supplies its view type and
 * layout, binds data in convert, and may override the empty click, long-click, attach and detach
 * hooks. The adapter is held weakly through setAdapter, so the provider does not keep it alive.
 * getAdapter returns null before it is set or once it is collected. Ids registered through
 * addChildClickViewIds and addLongClickViewIds are collected in lists for the adapter to read.
 */
package item.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import layoutinflate.inflateLayout
import java.lang.ref.WeakReference

abstract class BaseItemProvider<T> {
    private var adapter: WeakReference<BaseProviderMultiAdapter<T>>? = null
    /**
     * Because this is lateinit, reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * The lazy initializer is unsynchronized, so these lists should be touched from one thread
     * only; registering the same id twice keeps both entries.
     */
    val childClickViewIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { ArrayList<Int>() }
    val longClickViewIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { ArrayList<Int>() }

    /**
     * get the layout id that require inflate
     * The adapter will use the layout, If they do not override [.onCreateViewHolder]
     *
     * @return layout res
     */
    @get:LayoutRes
    abstract val layoutId: Int

    /**
     * @return view type
     */
    abstract fun getItemViewType(): Int

    open fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        // empty
    }

    /**
     * Inflates layoutId into the parent, so a subclass that only declares layoutId need not
     * override this.
     */
    open fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return parent.inflateLayout(layoutId).run {
            BaseViewHolder(this)
        }
    }

    open fun onClick(helper: BaseViewHolder, view: View, data: T, position: Int) {
        // empty
    }

    /**
     * Returning false reports the long click as not handled.
     */
    open fun onLongClick(helper: BaseViewHolder, view: View, data: T, position: Int): Boolean {
        return false
    }

    open fun onChildClick(helper: BaseViewHolder, view: View, data: T, position: Int) {
        // empty
    }

    open fun onChildLongClick(helper: BaseViewHolder, view: View, data: T, position: Int): Boolean {
        return false
    }

    fun setAdapter(adapter: BaseProviderMultiAdapter<T>) {
        this.adapter = WeakReference(adapter)
    }

    open fun getAdapter(): BaseProviderMultiAdapter<T>? = adapter?.get()

    /**
     * add click event
     * @param ids view id
     */
    fun addChildClickViewIds(@IdRes vararg ids: Int) {
        ids.forEach(childClickViewIds::add)
    }

    /**
     * add long click event
     * @param ids view id
     */
    fun addLongClickViewIds(@IdRes vararg ids: Int) {
        ids.forEach(longClickViewIds::add)
    }

    open fun onViewAttachedToWindow(holder: BaseViewHolder) {
        // empty
    }

    open fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        // empty
    }

    abstract fun convert(helper: BaseViewHolder, item: T)

    open fun convertPayloads(helper: BaseViewHolder, item: T, payloads: List<Any>) {
        // empty
    }

}
