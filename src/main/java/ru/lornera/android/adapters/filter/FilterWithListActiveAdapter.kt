/*
 * Shows the values of a list filter. Values flagged as default use a selectable layout, and all
 * others use a cancellable layout. getItemViewType derives 1 or 0 from that flag, and
 * onCreateViewHolder picks the layout from the result. Both layouts share one holder class, which
 * also receives the full parameter list. update refills the owned mutable list in place and
 * redraws every row.
 */
package ru.lornera.android.adapters.filter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValueListener
import ru.lornera.android.adapters.filter.viewholders.type.FilterWithListActiveItemViewHolder
import ru.lornera.android.extensions.inflate
import ru.lornera.android.fragments.type.search_result.models.FilterParam
import ru.lornera.android.fragments.type.search_result.models.FilterParamSourceValue

/**
 * allParams is passed only to the holders, while itemList drives the rows. A null itemList means
 * no rows.
 */
class FilterWithListActiveAdapter(private val allParams: List<FilterParam>?,
                                  private val itemList: MutableList<FilterParamSourceValue>?,
                                  private val change_Filter_Param_Value_Listener: ChangeFilterParamValueListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 comes only from items whose default flag is true, as set in getItemViewType.
        val layout: Int = if(viewType == 1) {
            R.layout.filter_withlist_selectable_list_item
        } else {
            R.layout.filter_withlist_cancellable_list_item
        }
        val itemView = getItemView(
            parent,
            layout
        )

        return FilterWithListActiveItemViewHolder(
            allParams,
            itemView,
            change_Filter_Param_Value_Listener)
    }

    override fun getItemViewType(position: Int): Int {
        val item = itemList?.get(position)
        // A null item or a default of false or null gives 0, which selects the cancellable layout.
        return if(item?.default == true) 1 else 0
    }

    private fun getItemView(parent: ViewGroup, layout_ResId: Int): View {
        return parent.inflate(layout_ResId, false)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = itemList?.get(position)
        (holder as FilterWithListActiveItemViewHolder).bind(item)

    }

    override fun getItemCount(): Int {
        return itemList?.size ?: 0
    }

    @SuppressLint("NotifyDataSetChanged")
    fun update(items: List<FilterParamSourceValue>) {
        // When itemList is null, nothing is stored or redrawn and the given items are ignored.
        this.itemList?.let {
            it.clear()
            it.addAll(items)
            notifyDataSetChanged()
        }
    }

}
