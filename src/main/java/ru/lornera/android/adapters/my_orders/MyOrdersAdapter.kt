/*
 * Lists order history in a RecyclerView. The first position is drawn as a header, the last as a
 * footer showing the phone number, and the positions between as order items bound to history
 * entries. setData replaces the whole list and redraws everything.
 */
package ru.lornera.android.adapters.my_orders

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.domain.models.history.GetUserHistoryResult
import ru.lornera.android.extensions.inflate

class MyOrdersAdapter(
    private var mListener: MyOrdersAdapterListener,
    private var phone: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mData: List<GetUserHistoryResult.HistoryItem> = ArrayList()

    fun setData(data: List<GetUserHistoryResult.HistoryItem>) {
        mData = data
        notifyDataSetChanged()
    }

    /**
     * Item holders stop their animation when they leave the window.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        if (holder is MyOrdersAdapterItem) {
            holder.clearAnimation()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when (viewType) {
            TYPE_HEADER -> MyOrdersAdapterHeader(parent.inflate(R.layout.my_orders_lists_header, false))
            TYPE_BOTTOM -> MyOrdersAdapterBottom(parent.inflate(R.layout.my_orders_lists_bottom, false))
            else -> MyOrdersAdapterItem(parent.inflate(R.layout.order_history_item, false), mListener)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Skips a position past the current list, for example after setData supplies a shorter
        // list.
        if (mData.size <= position) { // do not bind if data is removed
            return
        }

        // Header holders get no data, so the entries at the first and last positions never show as
        // order items.
        if (holder is MyOrdersAdapterItem) {
            holder.bind(mData[position])
        }
        else if (holder is MyOrdersAdapterBottom) {
            holder.bind(phone)
        }
    }

    override fun getItemCount(): Int = mData.size

    override fun getItemViewType(position: Int): Int =
        when(position){
            0 -> TYPE_HEADER
            // With one entry, position 0 matches the header case first, so no footer appears. With
            // three entries, positions 0, 1 and 2 map to header, item and footer.
            mData.size-1 -> TYPE_BOTTOM
            else -> TYPE_ITEM
        }

    override fun getItemId(position: Int): Long = position.toLong()
}

private const val TYPE_HEADER = 0
private const val TYPE_ITEM = 1
private const val TYPE_BOTTOM = 2
