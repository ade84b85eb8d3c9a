/*
 * Lists the delivery methods for an order, one card per DeliveriesItem. setData replaces the list
 * and rebinds everything. Each bound row receives the listener, which supplies the country used to
 * format prices and receives taps. When a row leaves the window, the animation on its card is
 * cleared.
 */
package ru.lornera.android.adapters.order

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.lornera.android.R
import ru.lornera.android.data.remote.models.api.deliveries.DeliveriesItem
import ru.lornera.android.extensions.inflate

class DeliveryMethodsListAdapter(
        private var mListener: DeliveryMethodAdapterListener
) :
        RecyclerView.Adapter<DeliveryMethodsListAdapterItem>() {
    private var mData: List<DeliveriesItem> = ArrayList()
    /**
     * The private setter pairs each assignment with notifyDataSetChanged, so no list change goes
     * unnoticed by the view.
     */
    private fun setMData(value: List<DeliveriesItem>) {
        mData = value
        notifyDataSetChanged()
    }

    override fun onViewDetachedFromWindow(holder: DeliveryMethodsListAdapterItem) {
        super.onViewDetachedFromWindow(holder)
        holder.clearAnimation()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryMethodsListAdapterItem {
        return DeliveryMethodsListAdapterItem(parent.inflate(R.layout.delivery_method_list_item, false))
    }

    override fun onBindViewHolder(holder: DeliveryMethodsListAdapterItem, position: Int) {
        // Guards against a position beyond the current list; such a holder is left unbound.
        if (mData.size <= position) return
        holder.bind(mData[position], mListener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun setData(data: List<DeliveriesItem>) {
        setMData(
                data)
    }
}
