/*
 * Binds a row that shows an already active filter value, with fixed black text on the unselected
 * background. Tapping it clears that value's selection in every parameter of allParams whose
 * selectedValues holds an entry with the same title. It then calls onFilterParamActiveValueChange.
 */
package ru.lornera.android.adapters.filter.viewholders.type

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValueListener
import ru.lornera.android.fragments.type.search_result.models.FilterParam
import ru.lornera.android.fragments.type.search_result.models.FilterParamSourceValue

class FilterWithListActiveItemViewHolder(
    private val allParams: List<FilterParam>?,
    itemView: View,
    private val change_Filter_Param_Value_Listener: ChangeFilterParamValueListener
) :
    RecyclerView.ViewHolder(itemView) {
    var filterParam: FilterParamSourceValue? = null

    fun bind(filterParamSourceValue: FilterParamSourceValue?) {
        filterParam = filterParamSourceValue
        itemView.findViewById<TextView>(R.id.filter_withlist_selectable_list_item_TextView).text = filterParamSourceValue?.title
        itemView.findViewById<TextView>(R.id.filter_withlist_selectable_list_item_TextView).setTextColor(ContextCompat.getColor(itemView.context, android.R.color.black))
        itemView.findViewById<TextView>(R.id.filter_withlist_selectable_list_item_TextView).setBackgroundResource(R.drawable.filter_withlist_not_selected_list_item_bg)
        itemView.findViewById<TextView>(R.id.filter_withlist_selectable_list_item_TextView).setOnClickListener {
            // Default values cannot be removed by tapping. A null value passes this check, and
            // matching then compares against a null title.
            if (filterParamSourceValue != null && filterParamSourceValue.default) return@setOnClickListener
            // Deselect the value with this title in every param that has it selected
            allParams?.forEach {
                // Matching is by title, not by identity. Only the first entry with that title in
                // each param is cleared, so a second entry with the same title in the same param
                // keeps its state.
                if (it.selectedValues.any { p -> p.title == filterParamSourceValue?.title }) {
                    it.selectedValues.first { p -> p.title == filterParamSourceValue?.title }.isSelected = false
                }
            }
            // This is called after every non-default tap, even when no param held a matching
            // value.
            change_Filter_Param_Value_Listener.onFilterParamActiveValueChange()
        }
    }
}
