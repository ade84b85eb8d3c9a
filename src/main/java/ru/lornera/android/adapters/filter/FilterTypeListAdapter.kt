/*
 * Lists the source values of one filter type as rows that report value changes through the
 * listener. update swaps the list reference and redraws every row. The shared progress bar is
 * hidden once the row at the final position has been bound, so loading appears to end when the
 * list has been drawn to its end.
 */
package ru.lornera.android.adapters.filter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValueListener
import ru.lornera.android.adapters.filter.viewholders.type.FilterTypeListItemViewHolder
import ru.lornera.android.extensions.inflate
import ru.lornera.android.fragments.type.search_result.models.FilterParamSourceValue
import ru.lornera.android.utils.logging.LogUtils

/**
 * A null itemList counts as an empty list in both getItemCount and update's callers.
 */
class FilterTypeListAdapter(private var itemList: List<FilterParamSourceValue>?,
                            private var newItemList: List<String>,
                            private val changeFilterParamValueListener: ChangeFilterParamValueListener,
                            private val pb: ProgressBar
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        LogUtils.dFile("FilterTypeListAdapter", "onCreateViewHolder():\n\tviewType: $viewType")

        val itemView = getItemView(
            parent,
            R.layout.filter_type_list_item
        )

        return FilterTypeListItemViewHolder(
            itemView,
            changeFilterParamValueListener
        )

    }

    private fun getItemView(parent: ViewGroup, layout_ResId: Int): View {
        return parent.inflate(layout_ResId, false)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Every row is bound with a second argument of true, whatever the item holds.
        val item = itemList?.get(position)
        (holder as FilterTypeListItemViewHolder).bind(item, true)

        // Hides the bar when the last position is bound. For example, with 5 items that happens at
        // position 4. With an empty list no row is ever bound, so this adapter leaves the bar as
        // it is. Binding the last row again after scrolling only sets GONE again.
        if(this.itemCount == position + 1){
            pb.visibility = View.GONE
        }

    }

    override fun getItemCount(): Int {
        return itemList?.size ?: 0
    }

    @SuppressLint("NotifyDataSetChanged")
    fun update(itemList: List<FilterParamSourceValue>) {
        // Keeps the caller's list itself instead of copying it into an owned list, so later
        // changes the caller makes to that list show up after the next redraw.
        this.itemList = itemList
        notifyDataSetChanged()
    }

}
