/*
 * Shows the cart's items in a RecyclerView, one row per value in the result's inner map. setData
 * swaps in a new cart result and redraws the whole list. Each row is built with the activity and
 * analytics object and then bound to the map value at its position. setActivity must be called
 * before the first row is created, because the activity is lateinit.
 */
package ru.lornera.android.adapters.cart

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.cart.interfaces.CartListAdapterListener
import ru.lornera.android.domain.models.cart.CartInfoResult
import ru.lornera.android.extensions.inflate
import ru.lornera.android.utils.AnalyticsEvents

class CartListAdapter(private var mClickListener: CartListAdapterListener, private val analyticsEvents: AnalyticsEvents?) : RecyclerView.Adapter<CartListAdapterItem>(){
    /**
     * The private setter calls notifyDataSetChanged on every assignment, so every setData call
     * redraws all rows, even when the data is unchanged.
     */
    private var mData: CartInfoResult? = null
    private set(value) {
        field = value
        notifyDataSetChanged()
    }
    private lateinit var mActivity: MainActivity

    fun setData(data: CartInfoResult){ mData = data}

    fun setActivity(activity: MainActivity){ mActivity = activity }

    override fun onViewDetachedFromWindow(holder: CartListAdapterItem) {
        super.onViewDetachedFromWindow(holder)
        holder.clearAnimation()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartListAdapterItem {
        val view = parent.inflate(R.layout.cart_list_item, false)
        return CartListAdapterItem(mActivity, view, analyticsEvents)
    }

    override fun onBindViewHolder(holder: CartListAdapterItem, position: Int) {
        // This guards against a position that is past the current map size, so binding is skipped
        // and the row keeps its old content.
        if ((mData?.inner?.size ?: 0) <= position) return
        // Positions follow the map's value iteration order. The values are copied into a new list
        // on every bind.
        mData?.inner?.values?.toMutableList()?.get(position)?.let {
            holder.bind(it, mClickListener, position)
        }
    }

    override fun getItemCount(): Int {
        return mData?.inner?.size ?: 0
    }
}
