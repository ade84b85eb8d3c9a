/*
 * Wires the two tappable blocks of a showcase button row to their callbacks. The catalog block
 * goes to the catalog listener and the discounts block to the discounts listener. No data is
 * shown.
 */
package ru.lornera.android.adapters.showcase.viewholders

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import ru.lornera.android.R
import ru.lornera.android.adapters.showcase.interfaces.CatalogClickListener
import ru.lornera.android.adapters.showcase.interfaces.DiscountsClickListener

class ButtonViewHolder(
    itemView: View,
    private val catalogClickListener: CatalogClickListener,
    private val discountsClickListener: DiscountsClickListener,
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Binds no data and only sets click listeners. Calling it again on a recycled row replaces the
     * earlier listeners instead of adding more.
     */
    fun bind() {
        itemView.findViewById<ConstraintLayout>(R.id.showcase_button_list_item_catalog_block)
            .setOnClickListener {
                catalogClickListener.onCatalogClick()
            }
        itemView.findViewById<ConstraintLayout>(R.id.showcase_button_list_item_discounts_block)
            .setOnClickListener {
                discountsClickListener.onDiscountsClick()
            }
    }
}
