package fenvero.net.patronnew.a1utils

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

/**
 * Used to create a scroll listener for a NestedScrollView which implements paging and infinite scrolling
 */
abstract class A1InfiniteNestedScrollViewListener(private val layoutManager: RecyclerView.LayoutManager) : NestedScrollView.OnScrollChangeListener {
    /**
     * The current page
     */
    var currentPage = 0

    /**
     * The total number of items in the data set after the last load
     */
    var previousItemCount = 0

    /**
     * The starting page index that will be loaded
     */
    private var startingPage = 0

    /**
     * True if we are still waiting for the last set of data to load
     */
    var loading = true

    /**
     * Implemented by the deriving class to load more items
     */
    abstract fun onLoadMore(page: Int, totalItems: Int)

    /**
     * Implemented by the system to manage the scroll lister active state and the loading state
     */
    override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // The last child of the scroll view is measured against the visible area; with no child,
        // the event is ignored.
        val view = v?.getChildAt(v.childCount - 1)
        if (v != null && view != null) {
            // diff is 0 only when scrolled exactly to the bottom, e.g. child bottom 2000, view
            // height 800 and scrollY 1200 give 0.
            val diff = view.bottom - (v.height + v.scrollY)
            val itemCount = layoutManager.childCount

            // If the item count has shrunk, the list was invalidated, so we reset back to the starting page
            if (itemCount < previousItemCount) {
                currentPage = startingPage
                previousItemCount = itemCount
                // An empty list counts as a load in progress, so the first items to arrive clear
                // the flag below instead of triggering a request.
                if (itemCount == 0) {
                    loading = true
                }
            }

            // If it's still loading and the item count has grown, we conclude it has finished loading and store the new item count
            if (loading && (itemCount > previousItemCount)) {
                loading = false
                previousItemCount = itemCount
            }

            // If it isn't loading and we have scrolled to the bottom, we request the next page
            if (!loading && diff == 0) {
                // The page is incremented before onLoadMore, so starting from page 0 the first
                // request is for page 1. loading stays true until the item count grows, so
                // repeated bottom events do not request the same page twice.
                currentPage++
                onLoadMore(currentPage, itemCount)
                loading = true
            }
        }
    }
}
