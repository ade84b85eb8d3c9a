package ru.lornera.android.fragments.interfaces

/**
 * Single callback asking the implementer to load more items.
 */
interface OnLoadMoreListener {

    fun onLoadMore()

}
