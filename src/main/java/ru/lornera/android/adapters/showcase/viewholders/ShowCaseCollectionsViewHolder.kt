/*
 * Hosts a nested list of collections. Bind wraps the collections and listener given at
 * construction in a ShowCaseCollectionAdapter and sets it on the inner RecyclerView.
 */
package ru.lornera.android.adapters.showcase.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.lornera.android.R
import ru.lornera.android.adapters.showcase.ShowCaseCollectionAdapter
import ru.lornera.android.adapters.showcase.interfaces.CollectionClickListener
import ru.lornera.android.domain.models.collections.CollectionsResult

class ShowCaseCollectionsViewHolder(
    itemView: View,
    private val collections: List<CollectionsResult.Collection>,
    private val collectionClickListener: CollectionClickListener,
) : RecyclerView.ViewHolder(itemView) {

    fun bind() {
        // A new adapter is made on every bind. The list it shows is always the one this holder was
        // created with.
        val showCaseCollectionsAdapter = ShowCaseCollectionAdapter(
            collections,
            collectionClickListener
        )
        val collectionListView = itemView.findViewById<RecyclerView>(R.id.showcase_collection_List)
        // Tells the inner list that its size does not depend on the adapter's contents, so changes
        // to items need not re-measure it.
        collectionListView.setHasFixedSize(true)
        collectionListView.adapter = showCaseCollectionsAdapter
    }
}
