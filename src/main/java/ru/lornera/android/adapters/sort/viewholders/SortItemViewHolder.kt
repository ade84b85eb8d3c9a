/*
 * Shows one SortParam as a localized title plus a checkbox, and reports clicks to the listener
 * passed in by the adapter. A click changes the shared model object itself, so whoever holds the
 * list sees the new value.
 */
package ru.lornera.android.adapters.sort.viewholders

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.sort.interfaces.ChangeSortParamValuesListener
import ru.lornera.android.fragments.type.sort.models.SortParam

class SortItemViewHolder(
    itemView: View,
    val changeSortParamValuesListener: ChangeSortParamValuesListener
) : RecyclerView.ViewHolder(itemView) {
    private var sortParam: SortParam? = null

    fun bind(sortParam: SortParam?) {
        this.sortParam = sortParam

        // A null param skips every view update and sets no click listener.
        sortParam?.let { nonNullParam ->
            val tvTitle = itemView.findViewById<TextView>(R.id.sort_title)
            tvTitle.text = itemView.context.getString(nonNullParam.sortType.displayLabel)

            val cb = itemView.findViewById<CheckBox>(R.id.cb_selection)
            cb.isChecked = nonNullParam.isChecked

            // A click always sets isChecked to true, even if it was already checked. No other
            // row's param is touched here. The same object is then passed to the listener.
            cb.setOnClickListener {
                nonNullParam.isChecked = true

                changeSortParamValuesListener.onSortParamValueChange(nonNullParam)
            }
        }
    }
}
