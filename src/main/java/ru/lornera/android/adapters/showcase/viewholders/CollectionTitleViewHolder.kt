/*
 * Makes the all-collections text on a collection title row report a tap to the collection listener
 * as a request for all collections.
 */
package ru.lornera.android.adapters.showcase.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.lornera.android.R
import ru.lornera.android.adapters.showcase.interfaces.CollectionClickListener

class CollectionTitleViewHolder(itemView: View,
                                private val collectionClickListener: CollectionClickListener,) : RecyclerView.ViewHolder(itemView) {


    /**
     * Binds no data. Rebinding only replaces the text's click listener.
     */
    fun bind() {
        itemView.findViewById<TextView>(R.id.txt_all_collections)
            .setOnClickListener {
                collectionClickListener.onAllCollectionsClick()
            }
    }
}
