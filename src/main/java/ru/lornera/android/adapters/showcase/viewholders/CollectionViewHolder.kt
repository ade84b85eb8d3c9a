/*
 * Shows one collection's banner and sends taps on the whole item, with that collection, to the
 * listener. The banner path is turned into a URL through UrlUtils.getUrl before Glide loads it
 * into the item's image view with fit-center scaling.
 */
package ru.lornera.android.adapters.showcase.viewholders

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import ru.lornera.android.R
import ru.lornera.android.adapters.showcase.interfaces.CollectionClickListener
import ru.lornera.android.domain.models.collections.CollectionsResult
import ru.lornera.android.utils.UrlUtils

class CollectionViewHolder(itemView: View,
                           private val collectionClickListener: CollectionClickListener,) : RecyclerView.ViewHolder(itemView) {

    fun bind(collection: CollectionsResult.Collection) {
        // Without a banner path no image request is started, and the banner a recycled holder
        // showed is cleared.
        collection.bannerImg?.let {
            // Glide binds the request to the image view. Loading into the same view replaces any
            // earlier request a recycled holder started.
            Glide.with(itemView.findViewById<ImageView>(R.id.showcase_collection_list_item_ImageView).context)
                .load(UrlUtils.getUrl(it))
                .apply(RequestOptions.fitCenterTransform())
                .into(itemView.findViewById(R.id.showcase_collection_list_item_ImageView))
        } ?: Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.showcase_collection_list_item_ImageView))
        // The lambda captures this bind's collection, so a recycled holder reports the item it
        // shows now.
        itemView.setOnClickListener {
            collectionClickListener.onCollectionClick(collection)
        }
    }
}
