/*
 * Renders one list-type filter row: a title, up to seven selectable chips for its values, and a
 * button that opens a bottom sheet with the full value list. bind builds a FilterWithListAdapter
 * and the chips from the same FilterParamSourceValue list. Each chip flips its value's isSelected
 * in place and then notifies the change listener. The holder passes itself to the adapter and to
 * the bottom sheet as the finish listener, and every finish callback ends in updateFilterParams.
 */
package ru.lornera.android.adapters.filter.viewholders.type

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.filter.FilterWithListAdapter
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValueListener
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValuesFinishListener
import ru.lornera.android.adapters.filter.interfaces.UpdateFilterParamsListener
import ru.lornera.android.fragments.type.search_result.FilterTypeListBottomFragment
import ru.lornera.android.fragments.type.search_result.models.FilterParam
import ru.lornera.android.fragments.type.search_result.models.FilterParamSourceValue
import ru.lornera.android.helpers.ui.convertDpToPx
import ru.lornera.android.viewmodels.SearchResultViewModel

class FilterWithListViewHolder(itemView: View,
                               private val changeFilterParamValueListener: ChangeFilterParamValueListener,
                               private var activity: MainActivity, private var pb: ProgressBar,
                               private var updateFilterParamsListener: UpdateFilterParamsListener,
                               private val viewModel: SearchResultViewModel, private val filterType: Int)
    : RecyclerView.ViewHolder(itemView), ChangeFilterParamValuesFinishListener, View.OnClickListener {

    private lateinit var filterTypeListBottomFragment: FilterTypeListBottomFragment
    private lateinit var filterWithlistAdapter: FilterWithListAdapter
    /**
     * Kept between binds: when bind receives null, the values from the previous bind are reused,
     * and a first null bind shows no chips.
     */
    private var filterParamsSourceValue: List<FilterParamSourceValue> = ArrayList()

    fun bind(filterParam: FilterParam?) {
        if (filterParam != null) {
            val titleTextView = itemView.findViewById<TextView>(R.id.filter_withlist_title_TextView)
            titleTextView.text = filterParam.filterType.displayLabel

            filterParamsSourceValue = filterParam.sourceValues
        }

        // A new adapter is made on every bind, over the same list object that the chips and the
        // bottom sheet use.
        filterWithlistAdapter = FilterWithListAdapter(filterParamsSourceValue, changeFilterParamValueListener, this)
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.filter_withlist_List)
        recyclerView.adapter = filterWithlistAdapter
        recyclerView.setHasFixedSize(true)

        val filterItems =  itemView.findViewById<ChipGroup>(R.id.filer_items)
        // Cleared first because a recycled holder still holds chips from its previous filter.
        filterItems.removeAllViews()

        // Only the first seven values are shown as chips
        val sublist: List<FilterParamSourceValue> =
                filterParamsSourceValue.subList(0, if(filterParamsSourceValue.size > 7) 7 else filterParamsSourceValue.size)

        for (item in sublist) {
            addChip(item)
        }

        val layoutParams = filterItems.layoutParams
        // Up to four chips get 50dp and more get 100dp: 3 values give 50dp, while 12 values are
        // cut to 7 and give 100dp.
        layoutParams.height = convertDpToPx(itemView.context, if(sublist.size < 5) 50.0f else 100.0f).toInt()
        filterItems.layoutParams = layoutParams

        // Set on every bind, replacing any earlier listener; a click goes through onClick to open
        // the full list.
        itemView.findViewById<TextView>(R.id.filter_withlist_setValueButton).setOnClickListener {
            onClick(it)
        }
    }

    private fun addChip(value: FilterParamSourceValue) {
        val inflater = LayoutInflater.from(itemView.context)
        // Inflated against the ChipGroup without attaching, so the group's layout params apply,
        // then added explicitly below.
        val chip = inflater.inflate(R.layout.layout_chip_entry,
            itemView.findViewById<ChipGroup>(R.id.filer_items), false) as Chip

        chip.text = value.title
        // The tag carries the value object, so the check listener can find and update it from the
        // view alone.
        chip.tag = value
        chip.isCheckable = true
        chip.closeIcon = AppCompatResources.getDrawable(itemView.context, R.drawable.ic_close)
        chip.setCloseIconTintResource(R.color.white)

        itemView.findViewById<ChipGroup>(R.id.filer_items).addView(chip)

        // Styling follows the stored flag rather than the chip's checked state, which is never set
        // here.
        setSelection(chip, value.isSelected)

        chip.setOnCheckedChangeListener { buttonView, _ ->
            val chipValue = buttonView.tag as FilterParamSourceValue
            // Flips the flag on the value object itself, the same instance held in
            // filterParamsSourceValue.
            chipValue.isSelected = !chipValue.isSelected

            setSelection(buttonView as Chip, chipValue.isSelected)

            changeFilterParamValueListener.onFilterParamValueChange(true, "setOnCheckedChangeListener")
        }
    }

    /**
     * Selected chips get the selected background, white text and a visible close icon. Unselected
     * chips get the other background and black text. The checked icon is hidden in both cases.
     */
    private fun setSelection(chip: Chip, isSelected: Boolean) {
        if (isSelected) {
            chip.setChipBackgroundColorResource(R.color.product_selected_list_item_bg_color)
            chip.setTextColor(Color.WHITE)
            chip.isCloseIconVisible = true
            chip.isCheckedIconVisible = false
        }
        else {
            chip.setChipBackgroundColorResource(R.color.product_not_selected_list_item_bg_color)
            chip.setTextColor(Color.BLACK)
            chip.isCloseIconVisible = false
            chip.isCheckedIconVisible = false
        }
    }


    private fun onListFilterOpen() {
        // The progress bar is shown before the sheet is created and is also handed to the sheet.
        pb.visibility = View.VISIBLE

        // Reuses the title text set in bind as the sheet's heading.
        val itemTitle = itemView.findViewById<TextView>(R.id.filter_withlist_title_TextView).text.toString()

        filterTypeListBottomFragment = FilterTypeListBottomFragment.newInstance(
            filterParamsSourceValue,
            changeFilterParamValueListener, this,
            itemTitle, pb, viewModel, filterType
        )

        // Each click creates a new sheet instance and shows it under this tag on the activity's
        // fragment manager.
        filterTypeListBottomFragment.show(activity.supportFragmentManager, "filterTypeListBottomFragment")
    }

    override fun onFilterParamValueChangeFinish(
        hasChanges: Boolean,
        filterParamsValuesDiscarded: Boolean,
        filterParamsValuesReturnedToDefaults: Boolean
    ) {
        // All three flags are ignored: any finish, with or without changes, refreshes the filter
        // params.
        updateFilterParamsListener.updateFilterParams()
    }

    override fun onClick(v: View?) {
        onListFilterOpen()
    }
}
