package app.loadmore

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.LoadMoreListenerImp
import com.chad.library.adapter.base.listener.OnLoadMoreListener

/**
 * Decides when the load-more listener fires. It does not load data itself, and it keeps no state
 * beyond these flags.
 */
open class LoadMoreHelper(private val adapter: BaseQuickAdapter<*, *>) : LoadMoreListenerImp {
    private var mLoadMoreListener: OnLoadMoreListener? = null
    private var preloadItemCount = 1
    private var mLoadMoreEnabled = false
    private var mEndReached = false

    fun tryLoadMore(position: Int) {
        // Fires only when load-more is enabled, the end is not reached, and position is within
        // preloadItemCount of the last item (default 1: the last two positions). Every matching call fires again. A null
        // listener does nothing.
        if (mLoadMoreEnabled && !mEndReached && position >= adapter.itemCount - 1 - preloadItemCount) {
            mLoadMoreListener?.onLoadMore()
        }
    }

    override fun setOnLoadMoreListener(loadMoreListener: OnLoadMoreListener?) {
        this.mLoadMoreListener = loadMoreListener
    }

    fun getPreloadItemCount(): Int {
        return this.preloadItemCount
    }

    fun isLoadMoreEnabled(): Boolean {
        return this.mLoadMoreEnabled
    }

    fun isEndReached(): Boolean {
        return this.mEndReached
    }

    fun setPreloadItemCount(count: Int) {
        this.preloadItemCount = count
    }

    fun setLoadMoreEnabled(enable: Boolean) {
        this.mLoadMoreEnabled = enable
    }

    fun setEndReached(endReached: Boolean) {
        this.mEndReached = endReached
    }
}
