package item.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import f.b0_2
import f.h0_2
import jd.m_2
import layoutinflate.a_2
import java.lang.ref.WeakReference

abstract class BaseItemProvider<T> {
    private var adapter: WeakReference<m_2<T>>? = null
    lateinit var context: Context
    val childClickViewIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { ArrayList<Int>() }
    val longClickViewIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { ArrayList<Int>() }

    /**
     * get the layout id that require inflate
     * The adapter will use the layout, If they do not override [.onCreateViewHolder]
     *
     * @return layout res
     */
    @get:h0_2
    abstract val layoutId: Int

    /**
     * @return view type
     */
    abstract fun getItemViewType(): Int

    open fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        // empty
    }

    open fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return a_2.a(parent, layoutId).run {
            BaseViewHolder(this)
        }
    }

    open fun onClick(helper: BaseViewHolder, view: View, data: T, position: Int) {
        // empty
    }

    open fun onLongClick(helper: BaseViewHolder, view: View, data: T, position: Int): Boolean {
        return false
    }

    open fun onChildClick(helper: BaseViewHolder, view: View, data: T, position: Int) {
        // empty
    }

    open fun onChildLongClick(helper: BaseViewHolder, view: View, data: T, position: Int): Boolean {
        return false
    }

    fun setAdapter(adapter: m_2<T>) {
        this.adapter = WeakReference(adapter)
    }

    open fun getAdapter(): m_2<T>? = adapter?.get()

    /**
     * add click event
     * @param ids view id
     */
    fun addChildClickViewIds(@b0_2 vararg ids: Int) {
        ids.forEach(childClickViewIds::add)
    }

    /**
     * add long click event
     * @param ids view id
     */
    fun addLongClickViewIds(@b0_2 vararg ids: Int) {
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
