/*
 * Shows collections in a RecyclerView as CollectionViewHolder rows that report taps to a
 * CollectionClickListener. The data is the caller's MutableList; update replaces its contents and
 * redraws all rows, and getItemCount reads its size.
 */
package ru.lornera.android.adapters.collections

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.showcase.interfaces.CollectionClickListener
import ru.lornera.android.adapters.showcase.viewholders.CollectionViewHolder
import ru.lornera.android.domain.models.collections.CollectionsResult
import ru.lornera.android.extensions.inflate
import ru.lornera.android.fragments.interfaces.OnLoadMoreListener

internal class CollectionListAdapter(
    private val itemList: MutableList<CollectionsResult.Collection>,
    private val collectionClickListener: CollectionClickListener,
    val onLoadMoreListener: OnLoadMoreListener
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var lastVisibleItem = 0
    var visibleThreshold = 5
    var loading = false
    var totalItemCount = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CollectionViewHolder(
            getItemView(parent, R.layout.collection_list_item),
            collectionClickListener
        )
    }

    private fun getItemView(parent: ViewGroup, layoutResId: Int): View {
        return parent.inflate(layoutResId, false)
    }

    /**
     * The cast holds because onCreateViewHolder creates only CollectionViewHolder, whatever the
     * view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CollectionViewHolder).bind(itemList[position])
    }

    /**
     * Empties and refills the list passed to the constructor, then notifyDataSetChanged rebinds
     * every visible row.
     */
    fun update(items: List<CollectionsResult.Collection>) {
        itemList.clear()
        itemList.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = itemList.size
}
