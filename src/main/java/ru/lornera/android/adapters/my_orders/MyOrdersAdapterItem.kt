/*
 * Fills one order-history row from a history entry: number, date and total are formatted through
 * string resources, the status text is shown and its icon tinted, and the entry's items go to a
 * nested product list. Tapping the row shows or hides that list, and the repeat button hands the
 * entry to the listener given by the owning adapter. The holder also implements that listener's
 * interface, passing each call straight through to it.
 */
package ru.lornera.android.adapters.my_orders

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.lornera.android.R
import ru.lornera.android.adapters.my_orders.order_product.MyOrderProductsAdapter
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.history.GetUserHistoryResult

class MyOrdersAdapterItem(
    val view: View,
    val listener: MyOrdersAdapterListener
) : RecyclerView.ViewHolder(view),
    MyOrdersAdapterListener {

    /**
     * Starts false and is changed only by showHide; bind leaves both this flag and the list
     * visibility alone, so they stay with the holder across binds.
     */
    private var isExpanded = false
    /**
     * One product adapter per holder, reused on every bind; each bind only replaces its contents
     * with setData.
     */
    private val productOrdersAdapter: MyOrderProductsAdapter = MyOrderProductsAdapter()

    fun bind(item: GetUserHistoryResult.HistoryItem) {
        view.findViewById<RecyclerView>(R.id.my_orders_item_products_list).apply {
            adapter = productOrdersAdapter
            view.findViewById<RecyclerView>(R.id.my_orders_item_products_list).setHasFixedSize(true)
        }

        productOrdersAdapter.setData(item.items)

        view.findViewById<TextView>(R.id.my_orders_item_number).apply {
            text = view.resources.getString(
                R.string.label_order_number,
                item.numberOrder
            )
        }
        view.findViewById<TextView>(R.id.my_orders_item_date).apply {
            text = view.resources.getString(
                R.string.label_order_date,
                item.createdAt
            )
        }
        view.findViewById<TextView>(R.id.cart_order_total_price).apply {
            text = view.resources.getString(
                R.string.label_order_total,
                item.newTotalPrice
            )
        }

        view.findViewById<TextView>(R.id.my_orders_state).apply {
            text = item.status
        }

        // Set again on each bind, replacing the earlier listener; taps not consumed by a clickable
        // child toggle the product list.
        view.setOnClickListener {
            showHide()
        }

        // The lambda captures this bind's item, so a recycled row repeats the order it now shows.
        view.findViewById<View>(R.id.btn_repeat_order).setOnClickListener { repeatOrder(item) }

        // Tint the state icon by the order status name
        view.findViewById<ImageView>(R.id.img_state).apply {
            setImageTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        view.context,
                        when (item.status.lowercase()) {
                            "завершен" -> {
                                R.color.state_finished
                            }
                            "оформление заказа" -> {
                                R.color.state_in_progress
                            }
                            "отказ от обслуживания" -> {
                                R.color.state_reject
                            }
                            "упаковка" -> {
                                R.color.state_pack
                            }
                            "отправка" -> {
                                R.color.state_send
                            }
                            "ожидается оплата" -> {
                                R.color.state_wait_payment
                            }
                            "возврат заказа" -> {
                                R.color.state_return
                            }
                            "нет товара на складе" -> {
                                R.color.state_not_enough
                            }
                            "не завершено оформление" -> {
                                R.color.state_order_not_finished
                            }
                            "обработка заказа" -> {
                                R.color.state_order_processing
                            }
                            else -> {
                                // Any status text not listed above gets the same color as a
                                // refused order.
                                R.color.state_reject
                            }
                        }
                    )
                )
            )
        }
    }

    private fun showHide() {
        // Flipping before the check makes the first tap expand: false becomes true, the list is
        // shown and the arrow set to 0°; the next tap sets GONE, freeing the list's space, and
        // turns the arrow to 180°.
        isExpanded = !isExpanded
        if (isExpanded) {
            view.findViewById<RecyclerView>(R.id.my_orders_item_products_list).visibility =
                View.VISIBLE
            view.findViewById<ImageView>(R.id.img_up_down).rotation = 0f
        } else {
            view.findViewById<RecyclerView>(R.id.my_orders_item_products_list).visibility =
                View.GONE
            view.findViewById<ImageView>(R.id.img_up_down).rotation = 180f
        }
    }

    /**
     * Only forwards to the adapter's listener; getCurrentCountry below does the same.
     */
    override fun repeatOrder(order: GetUserHistoryResult.HistoryItem) {
        listener.repeatOrder(order)
    }

    override fun getCurrentCountry(): CountriesResult.Country = listener.getCurrentCountry()

    fun clearAnimation() {
        // itemView is the view given to the constructor; this stops any animation running on the
        // card container.
        itemView.findViewById<ConstraintLayout>(R.id.my_order_item_card_container).clearAnimation()
    }
}
