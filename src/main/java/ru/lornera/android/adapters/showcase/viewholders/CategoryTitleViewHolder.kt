/*
 * Makes the all-categories text on a category title row open the catalog through the catalog
 * callback.
 */
package ru.lornera.android.adapters.showcase.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.lornera.android.R
import ru.lornera.android.adapters.showcase.interfaces.CatalogClickListener

class CategoryTitleViewHolder(
    itemView: View,
    private val catalogClickListener: CatalogClickListener,
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Binds no data. Each call just replaces the text's click listener.
     */
    fun bind() {
        itemView.findViewById<TextView>(R.id.txt_all_categories)
            .setOnClickListener {
                catalogClickListener.onCatalogClick()
            }
    }
}
