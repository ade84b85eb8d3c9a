/*
 * Fills one delivery card with its title, description, time label and price, and routes taps on
 * the card to the listener. Null text fields show as empty strings. The price is formatted for
 * whatever country the listener reports at bind time. The pressed-state drawable is reapplied on
 * every bind.
 */
package ru.lornera.android.adapters.order

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.lornera.android.R
import ru.lornera.android.data.remote.models.api.deliveries.DeliveriesItem
import ru.lornera.android.helpers.ui.CustomClickableCard
import ru.lornera.android.helpers.ui.Utils
import ru.lornera.android.helpers.ui.get_Formatted_Price_On_Currency
import ru.lornera.android.utils.logging.LogUtils

class DeliveryMethodsListAdapterItem(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(deliveryItem: DeliveriesItem, mListener: DeliveryMethodAdapterListener) {
        LogUtils.dFile("UI", "bind ${deliveryItem.title}")
        itemView.findViewById<TextView>(R.id.delivery_organization_name).text = deliveryItem.title ?: ""
        itemView.findViewById<TextView>(R.id.delivery_organization_description).text = deliveryItem.description ?: ""
        itemView.findViewById<TextView>(R.id.delivery_time).text =
                itemView.resources.getString(R.string.delivery_time, deliveryItem.timeLabel ?: "")
        // A null price becomes 0 before formatting. getCurrentCountry may return null, and that
        // value is passed to the formatter as it is.
        val price = (deliveryItem.price ?: 0).get_Formatted_Price_On_Currency(mListener.getCurrentCountry())
        itemView.findViewById<TextView>(R.id.delivery_price).text = price
        // The click handler is replaced on every bind, so a recycled card reports the item it
        // currently shows.
        itemView.findViewById<CustomClickableCard>(R.id.delivery_item_container).setOnClickListener {
            mListener.clicked(deliveryItem)
        }
        Utils.getDrawable(itemView.context, R.drawable.delivery_pressed_foreground)?.let {
            itemView.findViewById<CustomClickableCard>(R.id.delivery_item_container)
                    .setDrawableForAnimation(it)
        }
    }

    fun clearAnimation() {
        itemView.findViewById<CustomClickableCard>(R.id.delivery_item_container).clearAnimation()
    }
}
