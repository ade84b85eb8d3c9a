/*
 * Fills one product row of an order with its name and price, and alternates the row's background
 * color by parity. The adapter passes the adapter position into bind, so the stripes follow list
 * order.
 */
package ru.lornera.android.adapters.my_orders.order_product

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import ru.lornera.android.R
import ru.lornera.android.domain.models.history.GetUserHistoryResult
import ru.lornera.android.helpers.ui.Utils

class MyOrderProductsAdapterItem(val view: View) : RecyclerView.ViewHolder(view) {
    fun bind(item: GetUserHistoryResult.HistoryItem.OrderItem, position: Int) {
        view.findViewById<TextView>(R.id.my_orders_product_name).text = item.name
        view.findViewById<TextView>(R.id.my_orders_product_price).text = item.productPrice
        setBackgroundColor(position)
    }

    private fun setBackgroundColor(position: Int) {
        // Odd positions such as 1 and 3 get the second color, and even ones, including 0, get the
        // first. For example, position 2 gives 2 % 2 == 0, which selects the first color.
        val color = if (position % 2 == 1) {
            Utils.getColor(view.context, R.color.my_order_second_item_color)
        } else {
            Utils.getColor(view.context, R.color.my_order_first_item_color)
        }
        view.findViewById<ConstraintLayout>(R.id.my_orders_product_container).setBackgroundColor(color)
    }

    fun clearAnimation() {}
}
