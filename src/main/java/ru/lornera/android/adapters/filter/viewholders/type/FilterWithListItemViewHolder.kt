/*
 * Binds a row of a selectable value list. Selected values show white text on the selected
 * background, and the others show black text on the unselected one. A tap flips the bound value's
 * isSelected, repaints the row through setSelection, and reports onFilterParamValueChange(true,
 * "FilterWithListItemViewHolder"). The end row, flagged by isEnd, instead forwards clicks to the
 * supplied onClickListener.
 */
package ru.lornera.android.adapters.filter.viewholders.type

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValueListener
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValuesFinishListener
import ru.lornera.android.fragments.type.search_result.models.FilterParamSourceValue

class FilterWithListItemViewHolder(
    itemView: View,
    private val changeFilterParamValueListener: ChangeFilterParamValueListener,
    private val onClickListener: View.OnClickListener
) : RecyclerView.ViewHolder(itemView), ChangeFilterParamValuesFinishListener {

    var filterParam: FilterParamSourceValue? = null

    fun bind(filterItem: FilterParamSourceValue?, isEnd: Boolean) {
        // The end row skips setting filterParam, the text and the colours, so a recycled holder
        // keeps whatever the previous bind left in them.
        if (isEnd) {
            itemView.findViewById<TextView>(R.id.filter_withlist_selectable_list_item_TextView).setOnClickListener {
                onClickListener.onClick(it)
            }
        } else {
            filterParam = filterItem
            itemView.findViewById<TextView>(R.id.filter_withlist_selectable_list_item_TextView).text = filterItem?.title
            setSelection()
            itemView.findViewById<TextView>(R.id.filter_withlist_selectable_list_item_TextView).setOnClickListener {
                // Default values are locked: tapping one neither toggles it nor notifies the
                // listener.
                if (filterItem != null && filterItem.default) return@setOnClickListener
                filterItem?.let {
                    // Toggling changes the value object itself. For example, an unselected value
                    // becomes selected, the row turns white on the selected background, and the
                    // listener is told the filter needs updating (true).
                    it.isSelected = !it.isSelected
                    setSelection()
                    changeFilterParamValueListener.onFilterParamValueChange(true, "FilterWithListItemViewHolder")
                }
            }
        }
    }

    /**
     * This reads filterParam rather than taking a parameter, so it must run after bind has stored
     * the value.
     */
    private fun setSelection() {
        // With a null value the colours stay untouched.
        filterParam?.let {
            if (it.isSelected) {
                itemView.findViewById<TextView>(R.id.filter_withlist_selectable_list_item_TextView)
                    .setTextColor(ContextCompat.getColor(itemView.context, android.R.color.white))
                itemView.findViewById<TextView>(R.id.filter_withlist_selectable_list_item_TextView)
                    .setBackgroundResource(R.drawable.filter_withlist_selected_list_item_bg)
            } else {
                itemView.findViewById<TextView>(R.id.filter_withlist_selectable_list_item_TextView)
                    .setTextColor(ContextCompat.getColor(itemView.context, android.R.color.black))
                itemView.findViewById<TextView>(R.id.filter_withlist_selectable_list_item_TextView)
                    .setBackgroundResource(R.drawable.filter_withlist_not_selected_list_item_bg)
            }
        }
    }

    override fun onFilterParamValueChangeFinish(hasChanges: Boolean, filterParamsValuesDiscarded: Boolean, filterParamsValuesReturnedToDefaults: Boolean) {
        TODO("Not yet implemented")
    }

}
