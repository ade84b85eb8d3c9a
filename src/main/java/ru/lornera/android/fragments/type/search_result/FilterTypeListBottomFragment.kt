/*
 * Shows one filter's selectable values in a bottom sheet that opens fully expanded, titled with
 * the caption. newInstance must supply the values, listeners, progress bar, view model and filter
 * type before the view is built, because onCreateView reads all of them from lateinit fields.
 * Value taps reach the caller's listener through the adapter, and the view model's filterParams
 * feed new values for the matching filter type into that same adapter. Discard clears every
 * selection in place, while back posts a "showResults" result, reports the finish and closes the
 * sheet.
 */
package ru.lornera.android.fragments.type.search_result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.lornera.android.R
import ru.lornera.android.adapters.filter.FilterTypeListAdapter
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValueListener
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValuesFinishListener
import ru.lornera.android.fragments.type.search_result.models.FilterParamSourceValue
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.viewmodels.SearchResultViewModel

class FilterTypeListBottomFragment : BottomSheetDialogFragment() {
    private lateinit var filterParamSourceValues: List<FilterParamSourceValue>
    private lateinit var filterTypeListAdapter: FilterTypeListAdapter
    private lateinit var changeFilterParamValueListener: ChangeFilterParamValueListener
    private lateinit var changeValuesFinishListener: ChangeFilterParamValuesFinishListener
    private lateinit var caption: String
    private lateinit var pb: ProgressBar
    private lateinit var viewModel: SearchResultViewModel
    /**
     * Compared with filterType.typeId in the filterParams observer. It stays 0 unless newInstance
     * sets it.
     */
    private var filterType = 0

    var screenManager: ScreenManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout
            .filter_type_list_bottom_fragment,
            container, false)

        val textViewTitle: TextView = view.findViewById(R.id.filter_type_list_toolbar_fragment_title)
        textViewTitle.text = caption

        // Besides the values, the adapter gets a new mutable list of every value's id, built once
        // here in list order.
        filterTypeListAdapter = FilterTypeListAdapter(filterParamSourceValues,
            filterParamSourceValues.map{it.id}.toMutableList(), changeFilterParamValueListener, pb)
        val filter_type_list: RecyclerView = view.findViewById(R.id.filter_type_list)
        filter_type_list.adapter = filterTypeListAdapter
        filter_type_list.setHasFixedSize(true)

        val backButtonWrapper: FrameLayout = view
            .findViewById(R.id.filter_type_list_toolbar_backButton_Wrapper)
        backButtonWrapper.setOnClickListener {
            // Before closing, back posts an empty "showResults" fragment result; the filter sheet
            // then shows the products.
            setFragmentResult("showResults", bundleOf())
            closeFragment()
        }
        val discardButtonWrapper: FrameLayout = view
            .findViewById(R.id.filter_type_list_toolbar_discardButton_Wrapper)
        discardButtonWrapper.setOnClickListener {
            // This clears the flags on the same objects newInstance received, so the caller sees
            // the cleared state too. The adapter is then redrawn in full, and the listener is told
            // once rather than once per value.
            filterParamSourceValues.forEach{
                it.isSelected = false
            }
            val filterList: RecyclerView = view
                .findViewById(R.id.filter_type_list)
            filterList.adapter?.notifyDataSetChanged()
            changeFilterParamValueListener.onFilterParamActiveValueChange()
        }

        // Uses the first parameter whose type id equals filterType. When none matches, the adapter
        // keeps the values it already shows.
        viewModel.filterParams.observe(viewLifecycleOwner) { filterParams ->
            val param = filterParams.find { it.filterType.typeId == filterType }

            if (param != null) {
                filterTypeListAdapter.update(param.sourceValues)
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (dialog as? BottomSheetDialog)?.behavior?.state =
            BottomSheetBehavior.STATE_EXPANDED
    }

    private fun discardFilterChanges() {

    }

    /**
     * Replaces both the stored list that discard works on and the adapter's contents. onCreateView
     * must have run first, since filterTypeListAdapter is only assigned there.
     */
    fun updateList(filterParamSourceValues: List<FilterParamSourceValue>) {
        this.filterParamSourceValues = filterParamSourceValues
        filterTypeListAdapter.update(filterParamSourceValues)
    }

    private fun closeFragment(){
        // The finish flags are always true, false, false, whatever the user changed, and the
        // listener is called before dismiss.
        changeValuesFinishListener.onFilterParamValueChangeFinish(true,
            false,
            false)
        dismiss()
    }

    companion object{
        /**
         * Values go into plain fields, not an arguments bundle, so a copy the system creates again
         * after rotation or restore has none of them.
         */
        fun newInstance(
            filterParamSourceValues: List<FilterParamSourceValue>,
            changeFilterParamValueListener: ChangeFilterParamValueListener,
            changeValuesFinishListener: ChangeFilterParamValuesFinishListener,
            caption: String,
            pb: ProgressBar,
            viewModel: SearchResultViewModel,
            filterType: Int,
        ): FilterTypeListBottomFragment{
            val fragment = FilterTypeListBottomFragment()
            fragment.filterParamSourceValues = filterParamSourceValues
            fragment.changeFilterParamValueListener = changeFilterParamValueListener
            fragment.changeValuesFinishListener = changeValuesFinishListener
            fragment.caption = caption
            fragment.pb = pb
            fragment.viewModel = viewModel
            fragment.filterType = filterType
            return fragment
        }
    }
}
