/*
 * Shows at most the first MAX_ITEMS values of a list filter, plus one trailing row with its own
 * layout when more values exist. getItemCount caps the row count, and getItemViewType marks
 * position MAX_ITEMS as type 1. onCreateViewHolder picks the trailing layout for type 1, and
 * onBindViewHolder passes a matching last flag. Holders report value changes through the listener
 * and also receive the click listener.
 */
package ru.lornera.android.adapters.filter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValueListener
import ru.lornera.android.adapters.filter.viewholders.type.FilterWithListItemViewHolder
import ru.lornera.android.extensions.inflate
import ru.lornera.android.fragments.type.search_result.models.FilterParamSourceValue

class FilterWithListAdapter(private val itemList: List<FilterParamSourceValue>?,
                            private val changeFilterParamValueListener: ChangeFilterParamValueListener,
                            private val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout: Int = if(viewType == 1) {
            R.layout.filter_withlist_selectable_list_item_last
        } else {
            R.layout.filter_withlist_selectable_list_item
        }
        val itemView = getItemView(
            parent,
            layout
        )

        return FilterWithListItemViewHolder(
            itemView,
            changeFilterParamValueListener,
            onClickListener
        )
    }

    private fun getItemView(parent: ViewGroup, layoutResId: Int): View {
        return parent.inflate(layoutResId, false)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = itemList?.get(position)
        // The trailing row still binds itemList[MAX_ITEMS], the eleventh value, but with last set
        // to true.
        val last = position == MAX_ITEMS
        (holder as FilterWithListItemViewHolder).bind(item, last)

    }

    override fun getItemCount(): Int {
        if (itemList != null) {
            // For example, 25 values give 11 rows: positions 0 to 9 are normal and position 10 is
            // trailing. 11 values also give 11 rows. Exactly 10 values give 10 rows, so position
            // 10 and the trailing layout never appear.
            return if (itemList.size > MAX_ITEMS) {
                MAX_ITEMS + 1 // 10 позиций для значений и одна для последнего элемента
            } else {
                itemList.size // Если значений меньше или равно 10, выводим только их
            }
        }
        return 0
    }

    override fun getItemViewType(position: Int): Int {
        // Only position MAX_ITEMS is type 1, and getItemCount lets that position exist only when
        // the list holds more than MAX_ITEMS values.
        return if (position == MAX_ITEMS) {
            1
        } else {
            0
        }
    }

    companion object {
        const val MAX_ITEMS = 10
    }

}
