/*
 * Shows the search filter parameters in a RecyclerView and picks one of three row kinds for each
 * item. getItemViewType maps each FilterParam to its filter type id. onCreateViewHolder turns that
 * id into a price row, a row with a list of values, or a placeholder row. onBindViewHolder repeats
 * the same id checks to cast the holder and bind it. The adapter owns the mutable backing list,
 * which update refills in place together with the clear-filter flag that price rows get at bind
 * time. Value changes, keyboard requests and parameter updates go out through the listeners handed
 * to the holders.
 */
package ru.lornera.android.adapters.filter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.common.interfaces.DisplayKeyboardListener
import ru.lornera.android.adapters.common.viewholders.EmptyViewHolder
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValueListener
import ru.lornera.android.adapters.filter.interfaces.UpdateFilterParamsListener
import ru.lornera.android.adapters.filter.viewholders.type.FilterPriceViewHolder
import ru.lornera.android.adapters.filter.viewholders.type.FilterWithListViewHolder
import ru.lornera.android.extensions.inflate
import ru.lornera.android.fragments.type.search_result.enums.FilterType
import ru.lornera.android.fragments.type.search_result.models.FilterParam
import ru.lornera.android.utils.logging.LogUtils
import ru.lornera.android.viewmodels.SearchResultViewModel

/**
 * items may be null; the adapter then reports zero rows and update changes only the stored flag.
 * The activity, progress bar, view model and update listener are used only by the list-of-values
 * holders.
 */
class FilterListAdapter(private val items: MutableList<FilterParam>?,
                        private val change_Filter_Param_Value_Listener: ChangeFilterParamValueListener,
                        private val display_Keyboard_Listener: DisplayKeyboardListener,
                        private val activity: MainActivity,
                        private var pb: ProgressBar,
                        private var viewModel: SearchResultViewModel,
                        private var isClearFilter: Boolean,
                        private var updateFilterParamsListener: UpdateFilterParamsListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        val item = items?.get(position)
        // A null entry or a missing filter type yields 0. Unless 0 equals one of the ids checked
        // below, that row gets the placeholder layout.
        return item?.filterType?.typeId ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        LogUtils.dFile("FilterListAdapter", "onCreateViewHolder():\n\tviewType: $viewType")
        // The id sets checked here must match the ones in onBindViewHolder, because that method
        // casts holders on the assumption that this method built them.
        if (viewType == FilterType.PRICE.typeId) {

            val itemView = getItemView(
                parent,
                R.layout.filter_price_list_item
            )

            return FilterPriceViewHolder(
                itemView,
                change_Filter_Param_Value_Listener,
                display_Keyboard_Listener
            )

        }
        else if (viewType == FilterType.INLAY.typeId ||
            viewType == FilterType.COLLECTION.typeId ||
            viewType == FilterType.MATERIAL.typeId ||
            viewType == FilterType.SEX.typeId ||
            viewType == FilterType.SIZE.typeId ||
            viewType == FilterType.TYPE.typeId ||
            viewType == FilterType.CATEGORY.typeId ||
            viewType == FilterType.HOROSCOPE.typeId ||
            viewType == FilterType.DISCOUNT.typeId ||
            viewType == FilterType.INSET.typeId ||
            viewType == FilterType.INLAY_COLOR.typeId ||
            viewType == FilterType.METAL_COLOR.typeId) {

            val itemView = getItemView(
                parent,
                R.layout.filter_withlist_list_item
            )

            // The raw view type, which equals the item's filter type id, is passed to the shared
            // list holder along with its other dependencies.
            return FilterWithListViewHolder(
                itemView,
                change_Filter_Param_Value_Listener,
                activity,
                pb,
                updateFilterParamsListener,
                viewModel,
                viewType
            )

        }
        else {

            // Any id not matched above gets a placeholder row, and onBindViewHolder never binds
            // it.
            val itemView = getItemView(
                parent,
                R.layout.empty_block
            )

            return EmptyViewHolder(
                itemView
            )

        }
    }

    private fun getItemView(parent: ViewGroup, layout_ResId: Int): View {
        return parent.inflate(layout_ResId, false)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The branches mirror onCreateViewHolder. If a type id is added to only one of the two
        // methods, the cast fails with ClassCastException (for example, an EmptyViewHolder cast to
        // a list holder), or rows stay unbound.
        if (getItemViewType(position) == FilterType.PRICE.typeId) {
            // Price rows also get isClearFilter, the value last set by the constructor or by
            // update.
            val param = items?.get(position)
            (holder as FilterPriceViewHolder).bind(param, isClearFilter)
        }
        else if (getItemViewType(position) == FilterType.INLAY.typeId ||
            getItemViewType(position) == FilterType.COLLECTION.typeId ||
            getItemViewType(position) == FilterType.MATERIAL.typeId ||
            getItemViewType(position) == FilterType.SEX.typeId ||
            getItemViewType(position) == FilterType.SIZE.typeId ||
            getItemViewType(position) == FilterType.TYPE.typeId ||
            getItemViewType(position) == FilterType.INLAY_COLOR.typeId ||
            getItemViewType(position) == FilterType.CATEGORY.typeId ||
            getItemViewType(position) == FilterType.HOROSCOPE.typeId ||
            getItemViewType(position) == FilterType.DISCOUNT.typeId ||
            getItemViewType(position) == FilterType.INSET.typeId ||
            getItemViewType(position) == FilterType.METAL_COLOR.typeId) {
            // List rows get only the parameter. Rows that match neither branch keep their freshly
            // inflated state.
            val param = items?.get(position)
            (holder as FilterWithListViewHolder).bind(param)
        }

    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * The flag is stored before the refill, so every price row bound during the full redraw sees
     * the new value. If the adapter was built with a null list, nothing is copied and nothing is
     * redrawn.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun update(items: List<FilterParam>, isClearFilter: Boolean) {
        this.isClearFilter = isClearFilter
        this.items?.let {
            it.clear()
            it.addAll(items)
            notifyDataSetChanged()
        }
    }

}
