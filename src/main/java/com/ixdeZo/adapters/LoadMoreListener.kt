package com.ixdeZo.adapters

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page once the last row comes into view. After one request it waits for
 * setLoaded before asking again, and after setFinished it asks no more.
 */
class LoadMoreListener(private val layoutManager: GridLayoutManager) : RecyclerView.OnScrollListener() {

    var onLoadMoreListener: OnLoadMoreListener? = null
    private var isLoading = false
    private var isFinished = false

    fun setLoaded() {
        isLoading = false
    }

    fun setFinished(finished: Boolean = true) {
        isFinished = finished
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (isLoading || isFinished) return
        // One row ahead: the request starts when the last visible item is in the last row.
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (lastVisible + layoutManager.spanCount >= layoutManager.itemCount) {
            isLoading = true
            onLoadMoreListener?.onLoadMore()
        }
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }
}
