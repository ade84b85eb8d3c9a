/*
 * Shows the products of one order in a RecyclerView, one row per order item. setData replaces the
 * whole list and rebinds every row. Each row is inflated from the product layout and handed to
 * MyOrderProductsAdapterItem, which fills in the name and price and stripes the background by
 * position.
 */
package ru.lornera.android.adapters.my_orders.order_product

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.lornera.android.R
import ru.lornera.android.domain.models.history.GetUserHistoryResult
import ru.lornera.android.extensions.inflate

class MyOrderProductsAdapter : RecyclerView.Adapter<MyOrderProductsAdapterItem>() {
    private var mData: List<GetUserHistoryResult.HistoryItem.OrderItem> = ArrayList()
    fun setData(data: List<GetUserHistoryResult.HistoryItem.OrderItem>) {
        mData = data
        notifyDataSetChanged()
    }

    /**
     * Called when a row leaves the window; the holder's clearAnimation runs after the framework's
     * own handling.
     */
    override fun onViewDetachedFromWindow(holder: MyOrderProductsAdapterItem) {
        super.onViewDetachedFromWindow(holder)
        holder.clearAnimation()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOrderProductsAdapterItem {
        return MyOrderProductsAdapterItem(parent.inflate(R.layout.my_orders_item_product, false))
    }

    override fun onBindViewHolder(holder: MyOrderProductsAdapterItem, position: Int) {
        // Skips binding for a position beyond the current list, so the holder keeps what it showed
        // before.
        if (mData.size <= position) return
        holder.bind(mData[position], position)
    }

    override fun getItemCount(): Int {
        return mData.size
    }
}
