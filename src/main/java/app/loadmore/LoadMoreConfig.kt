/*
 * Holds one app-wide load-more footer view, a SimpleLoadMoreView unless reassigned.
 */
package app.loadmore

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView

object LoadMoreConfig {
    @JvmStatic
    var loadMoreView: BaseLoadMoreView = SimpleLoadMoreView()
}
