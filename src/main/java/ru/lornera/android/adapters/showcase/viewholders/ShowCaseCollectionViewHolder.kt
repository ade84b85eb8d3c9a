/*
 * Binds one collection card. It sizes the card to the screen width minus 48dp, loads the banner
 * with Glide, and sends taps with the collection to the listener.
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
import ru.lornera.android.helpers.ui.convertDpToPx
import ru.lornera.android.helpers.ui.convert_Px_To_Dp
import ru.lornera.android.utils.UrlUtils

class ShowCaseCollectionViewHolder( itemView: View, private val collectionClickListener: CollectionClickListener,) : RecyclerView.ViewHolder(itemView) {


    fun bind(collection: CollectionsResult.Collection) {

        // Item spans the screen width minus 24dp on each side
        (itemView.layoutParams as RecyclerView.LayoutParams).apply {
            // Screen width is converted to dp, 48 is subtracted and the result is converted back
            // to px. For example, a 360dp-wide screen gives a 312dp card.
            width = convertDpToPx(itemView.context,
                convert_Px_To_Dp(itemView.context,
                    itemView.context.resources.displayMetrics.widthPixels.toFloat()
                ) - 24F - 24F)
                .toInt()

            itemView.layoutParams = this
        }

        // The banner path goes through UrlUtils.getUrl and is scaled with fit-center into the
        // card's image view.
        collection.bannerImg?.let {
            Glide.with(itemView.findViewById<ImageView>(R.id.showcase_collection_list_item_ImageView).context)
                .load(UrlUtils.getUrl(it))
                .apply(RequestOptions.fitCenterTransform())
                .into(itemView.findViewById(R.id.showcase_collection_list_item_ImageView))
        }
        // Each bind replaces the listener, so a tap reports the collection the card shows now.
        itemView.setOnClickListener {
            collectionClickListener.onCollectionClick(collection)
        }
    }
}
