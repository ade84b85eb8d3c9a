/*
 * Binds one checkbox row to a filter source value. The title and check state come from the value,
 * and a click writes the checkbox state back into the value's isSelected, then calls
 * onFilterParamActiveValueChange. When filtering is disabled, the checkbox is turned off, the
 * title turns grey, and clicks change nothing.
 */
package ru.lornera.android.adapters.filter.viewholders.type

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValueListener
import ru.lornera.android.fragments.type.search_result.models.FilterParamSourceValue

class FilterTypeListItemViewHolder(itemView: View, val changeFilterParamValueListener: ChangeFilterParamValueListener) :
    RecyclerView.ViewHolder(itemView) {
    var filterParam: FilterParamSourceValue? = null

    fun bind(filterParamSourceValue: FilterParamSourceValue?, filterEnable: Boolean) {
        filterParam = filterParamSourceValue
        if (filterParamSourceValue != null) {
            itemView.findViewById<TextView>(R.id.filter_type_title).text = filterParamSourceValue.title
            itemView.findViewById<CheckBox>(R.id.cb_selection).isChecked = filterParamSourceValue.isSelected
            // The listener is replaced on each bind, so a recycled holder writes only to the value
            // it was last bound to. A null value leaves the previous listener in place.
            itemView.findViewById<CheckBox>(R.id.cb_selection).setOnClickListener {
                if (filterEnable) {
                    // The checkbox has already toggled isChecked when the click listener runs, so
                    // this copies the new state.
                    filterParamSourceValue.isSelected = itemView.findViewById<CheckBox>(R.id.cb_selection).isChecked
                    changeFilterParamValueListener.onFilterParamActiveValueChange()
                }
            }
        }
        itemView.findViewById<CheckBox>(R.id.cb_selection).isEnabled = filterEnable
        itemView.findViewById<TextView>(R.id.filter_type_title)
            .setTextColor(itemView.resources.getColor(if (filterEnable) R.color.black else R.color.search_text_color))
    }
}
