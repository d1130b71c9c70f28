package app.loadmore

import app.adapter.loadmore.DefaultLoadMoreView
import app.adapter.loadmore.LoadMoreView

/**
 * Process-wide default; assigning replaces the view for every later reader.
 */
object LoadMoreConfig {
    @JvmStatic
    var loadMoreView: LoadMoreView = DefaultLoadMoreView()
}
