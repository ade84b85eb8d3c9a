/*
 * A bottom-sheet dialog for editing search filters: newInstance must supply the listener, activity
 * and view model before the sheet is shown. onCreateView builds the filter list adapter and
 * observes the view model's filter parameters and item count. Adapter callbacks keep a net change
 * count and rebuild each parameter's selectedValues from the source values' isSelected flags. They
 * may also ask the view model for fresh parameters, which come back through the observer. On
 * close, the listener learns whether anything changed, whether changes were discarded, and whether
 * values returned to their defaults.
 */
package ru.lornera.android.fragments.type.search_result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ru.lornera.android.R
import ru.lornera.android.activities.BaseActivity
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.common.interfaces.DisplayKeyboardListener
import ru.lornera.android.adapters.filter.FilterListAdapter
import ru.lornera.android.adapters.filter.FilterWithListActiveAdapter
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValueListener
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValuesFinishListener
import ru.lornera.android.adapters.filter.interfaces.UpdateFilterParamsListener
import ru.lornera.android.fragments.type.search_result.enums.FilterType
import ru.lornera.android.fragments.type.search_result.models.FilterParam
import ru.lornera.android.fragments.type.search_result.models.FilterParamSourceValue
import ru.lornera.android.utils.logging.LogUtils
import ru.lornera.android.viewmodels.SearchResultViewModel

class FilterBottomFragment: BottomSheetDialogFragment(), ChangeFilterParamValueListener, DisplayKeyboardListener,
    UpdateFilterParamsListener {

    /**
     * Assigned only in newInstance and read in closeFragment.
     */
    private lateinit var changeValuesFinishListener: ChangeFilterParamValuesFinishListener
    private var activity: BaseActivity? = null
    /**
     * Net count of value changes: change callbacks add one and unchange subtracts one.
     * closeFragment reports it as changed when it is above zero, so two changes and one unchange
     * leave 1, which is reported as changed.
     */
    private var filterParamValueChangesAmount = 0
    private var filterParamsValuesDiscarded = false
    /**
     * Set when an unchange brings the count from 1 down to 0.
     */
    private var filterParamsValuesReturnedToDefaults = false

    private lateinit var filterListAdapter: FilterListAdapter
    private lateinit var filterActiveListAdapter: FilterWithListActiveAdapter

    private lateinit var viewModel: SearchResultViewModel
    /**
     * Set by discard so that the next filterParams emission reaches the adapter as a clear. The
     * observer resets it after that single update.
     */
    private var isClearFilter = false
    /**
     * Rebuilt from scratch on each changeFilterParams call and holds every selected source value
     * across all parameters.
     */
    private val filterActiveParams = mutableListOf<FilterParamSourceValue>()
    /**
     * Filled by the first filterParams emission. A lateinit read in changeFilterParams before that
     * emission throws.
     */
    private lateinit var filterParams: List<FilterParam>

    companion object {
        fun newInstance(changeValuesFinishListener: ChangeFilterParamValuesFinishListener,
                        activity: BaseActivity?,
                        viewModel: SearchResultViewModel):
                FilterBottomFragment {
            val fragment = FilterBottomFragment()
            fragment.changeValuesFinishListener = changeValuesFinishListener
            fragment.activity = activity
            fragment.viewModel = viewModel
            return fragment
        }
    }
    //------------------------------------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View? {
        // Made again by the system (rotation, restore) without the listener and view model that
        // only newInstance gives: the sheet closes instead.
        if (!::viewModel.isInitialized) return null.also { dismissAllowingStateLoss() }
        val view = inflater.inflate(R.layout.filter_bottom_fragment, container, false)
        //back button
        view.findViewById<FrameLayout>(R.id.filter_toolbar_backButton_Wrapper).setOnClickListener {
            closeFragment()
        }
        //discard
        view.findViewById<FrameLayout>(R.id.filter_toolbar_discardButton_Wrapper).setOnClickListener {
            discardFilterChanges()
        }
        //show products button
        view.findViewById<ConstraintLayout>(R.id.filter_showProductsButton_Wrapper).setOnClickListener {
            closeFragment()
        }
        // a feature list's back shows the products as this button does
        setFragmentResultListener("showResults") { _, _ -> closeFragment() }
        setupAllFilterList(view, isClearFilter)
        // Caches the latest parameters for changeFilterParams, passes the list to the adapter with
        // the current clear flag, and then drops the flag.
        viewModel.filterParams.observe(viewLifecycleOwner, {
            viewModel.filterParams.value?.let { params -> filterParams = params }
            filterListAdapter.update(it, isClearFilter)
            isClearFilter = false
        })
        viewModel.filterItemCount.observe(viewLifecycleOwner, {
            val showButton = view.findViewById<TextView>(R.id.filter_showProducts_Button)
            // The button label is formatted with the current item count.
            showButton.text = getString(R.string.label_show_products, it)
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun setupAllFilterList(view: View, isClearFilter: Boolean) {
        val initFilterParams = mutableListOf<FilterParam>()
        // The activity passed to newInstance has to be a MainActivity, or this cast throws.
        val mainActivity = activity as MainActivity

        // The adapter starts empty. Its rows arrive through update in the filterParams observer.
        filterListAdapter = FilterListAdapter(initFilterParams, this, this, mainActivity, view.findViewById(
            R.id.pb
        ), viewModel, isClearFilter, this)

        view.findViewById<RecyclerView>(R.id.filter_allFilters_List)?.adapter = filterListAdapter
        view.findViewById<RecyclerView>(R.id.filter_allFilters_List)?.setHasFixedSize(true)

        val initFilterActiveParams = mutableListOf<FilterParam>()
        val initSourceValues = mutableListOf<FilterParamSourceValue>()
        filterActiveListAdapter = FilterWithListActiveAdapter(initFilterActiveParams, initSourceValues, this)
    }

    /**
     * Unselects every source value and empties every selectedValues list on the view model's
     * current parameters, then requests fresh ones.
     */
    private fun discardFilterChanges() {
        isClearFilter = true
        val params = viewModel.filterParams.value
        params?.let { outerParams ->
            for(filterParam in outerParams) {
                if(filterParam.selectedValues.size > 0) {
                    // The count is set to 1 rather than incremented, so a discard that removed any
                    // selection is reported as a change. A discard with nothing selected leaves
                    // the count as it was.
                    filterParamValueChangesAmount = 1
                }
                filterParam.selectedValues.clear()
                for (item in filterParam.sourceValues) {
                    item.isSelected = false
                }
            }
        }
        // The resulting emission reaches the adapter with isClearFilter still true.
        updateFilterParams()
    }

    private fun closeFragment() {
        // First argument is true only if the net change count is positive.
        changeValuesFinishListener
            .onFilterParamValueChangeFinish(filterParamValueChangesAmount > 0,
                filterParamsValuesDiscarded, filterParamsValuesReturnedToDefaults)
        dismiss()
    }

    override fun onFilterParamValueChange(needUpdateFilter: Boolean, from: String) {
        LogUtils.dFile("UI", "onFilterParamValueChange from=$from, needUpdateFilter=$needUpdateFilter")
        // Every change counts, whether or not a refresh follows.
        filterParamValueChangesAmount++
        changeFilterParams(false)
        // Only these callbacks ask the view model to recompute. Otherwise the selection is rebuilt
        // locally.
        if (needUpdateFilter) {
            updateFilterParams()
        }
    }

    override fun onFilterParamActiveValueChange() {
        // Unlike an ordinary change, this one also redraws the whole list and always requests
        // fresh parameters.
        filterParamValueChangesAmount++
        changeFilterParams(true)
        updateFilterParams()
    }

    override fun onFilterParamValueUnchange() {
        // With a count of 1, this unchange undoes the last change, so values are marked as back at
        // defaults before the count drops to 0.
        if (filterParamValueChangesAmount == 1) {
            filterParamsValuesReturnedToDefaults = true
        }
        filterParamValueChangesAmount--
        changeFilterParams(false)
    }

    override fun onHideKeyboardRequire() {
        activity?.hideSoftKeyboard(activity!!)
    }


    /**
     * Rebuilds selectedValues for each parameter from its isSelected source values. PRICE lists
     * are not cleared first, so any values they already hold remain.
     */
    private fun changeFilterParams(updateFilters: Boolean) {
        filterActiveParams.clear()
        for (i in filterParams.indices) {
            if(filterParams[i].filterType != FilterType.PRICE) {
                filterParams[i].selectedValues.clear()
            }
            for (j in filterParams[i].sourceValues.indices) {
                val sourceValue = filterParams[i].sourceValues[j]
                if (sourceValue.isSelected) {
                    filterParams[i].selectedValues.add(sourceValue)
                    filterActiveParams.add(sourceValue)
                }
            }
        }
        if (updateFilters) {
            // Posting defers the notify to the view's message queue, so it does not run while the
            // RecyclerView is in the middle of layout or a callback.
            requireView().findViewById<RecyclerView>(R.id.filter_allFilters_List).post {
                requireView().findViewById<RecyclerView>(R.id.filter_allFilters_List).adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun updateFilterParams() {
        // The result comes back through the filterParams observer in onCreateView.
        viewModel.getActualFilterParams()
    }
}
