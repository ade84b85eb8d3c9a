/*
 * Turns a nullable list of SortParam into RecyclerView rows. Each row is inflated from one layout
 * and bound by a SortItemViewHolder, which is given the shared change listener. The adapter keeps
 * no selection state of its own, so value changes go from the holder straight to the listener.
 */
package ru.lornera.android.adapters.sort

import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.sort.interfaces.ChangeSortParamValuesListener
import ru.lornera.android.adapters.sort.viewholders.SortItemViewHolder
import ru.lornera.android.extensions.inflate
import ru.lornera.android.fragments.type.sort.models.SortParam
import ru.lornera.android.utils.logging.LogUtils

class Sort_List_Adapter(
    private val item_List: List<SortParam>?,
    private val change_Sort_Param_Values_Listener: ChangeSortParamValuesListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "Sort_List_Adapter"
    }

    /**
     * viewType is only logged. Every row gets the same layout and holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        LogUtils.dFile(TAG, "onCreateViewHolder():\n" +
                "\tviewType: $viewType")

        val view = parent.get_ItemView(R.layout.sort_list_item)

        return SortItemViewHolder(view, change_Sort_Param_Values_Listener)
    }

    private fun ViewGroup.get_ItemView(
        @LayoutRes layout_ResId: Int
    ): View = this.inflate(layout_ResId, false)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val param = item_List?.get(position)

        (holder as SortItemViewHolder).bind(param)
    }

    /**
     * A null list counts as zero items, so onBindViewHolder is never called to read from it.
     */
    override fun getItemCount(): Int = item_List?.size ?: 0

}
