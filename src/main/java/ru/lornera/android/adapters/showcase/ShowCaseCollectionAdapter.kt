/*
 * Shows a list of collections in a RecyclerView, one row for each collection, all built with the
 * same holder type. The click listener is given to each holder when it is created, and the
 * collection at the row's index is given to it at bind.
 */
package ru.lornera.android.adapters.showcase

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.showcase.interfaces.CollectionClickListener
import ru.lornera.android.adapters.showcase.viewholders.ShowCaseCollectionViewHolder
import ru.lornera.android.domain.models.collections.CollectionsResult
import ru.lornera.android.extensions.inflate

class ShowCaseCollectionAdapter(
    private val collections: List<CollectionsResult.Collection>,
    private val collectionClickListener: CollectionClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * viewType is ignored because there is only one row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ShowCaseCollectionViewHolder(
            parent.inflate(R.layout.showcase_collection_list_item, false),
            collectionClickListener
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder builds only this holder type.
        val collectionItemViewHolder = (holder as ShowCaseCollectionViewHolder)
        val collectionListItem = collections[position]
        collectionItemViewHolder.bind(collectionListItem)
    }

    override fun getItemCount() = collections.size
}
