/*
 * Lets the user pick one sort order in a bottom sheet, and on close reports whether the checked
 * states differ from those shown at open. When the view is built, each param's type and checked
 * state are copied into a snapshot. Picking a value unchecks every other param and closes the
 * sheet at once. Back and discard both just close, so every close compares the live params with
 * the snapshot index by index and passes the result to the finish listener.
 */
package ru.lornera.android.fragments.type.search_result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.lornera.android.R
import ru.lornera.android.adapters.sort.Sort_List_Adapter
import ru.lornera.android.adapters.sort.interfaces.ChangeSortParamValuesFinishListener
import ru.lornera.android.adapters.sort.interfaces.ChangeSortParamValuesListener
import ru.lornera.android.fragments.type.sort.models.SortParam

class SortBottomFragment : BottomSheetDialogFragment(),
    ChangeSortParamValuesListener {
    private lateinit var sortParams: List<SortParam>
    /**
     * Holds new SortParam objects, so later changes to the isChecked flags in sortParams leave
     * these copies as they were.
     */
    private val sortParamsSnapshot: MutableList<SortParam> = mutableListOf()
    private lateinit var changeValuesFinishListener: ChangeSortParamValuesFinishListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Made again by the system (rotation, restore) without its params and listener, which
        // only newInstance gives: the sheet closes instead.
        if (!::sortParams.isInitialized) return null.also { dismissAllowingStateLoss() }
        val view = inflater.inflate(R.layout.sort_list_fragment,
            container, false)

        val sortListAdapter = Sort_List_Adapter(sortParams, this)
        val sortParamList: RecyclerView = view.findViewById(R.id.sort_list)
        sortParamList.adapter = sortListAdapter
        sortParamList.setHasFixedSize(true)

        // Remember the initial state to detect changes on close
        sortParams.forEach{
            sortParamsSnapshot.add(SortParam(it.sortType, it.isChecked))
        }

        val backButtonWrapper: FrameLayout = view
            .findViewById(R.id.sort_toolbar_backButton_Wrapper)
        backButtonWrapper.setOnClickListener {
            closeFragment()
        }
        val discardButtonWrapper: FrameLayout = view
            .findViewById(R.id.sort_toolbar_discardButton_Wrapper)
        discardButtonWrapper.setOnClickListener {
            closeFragment()
        }


        return view
    }

    private fun closeFragment(){
        var sortIsChanged: Boolean = false
        // Both lists come from the same params, so their indices line up, and one difference
        // anywhere is enough. For example, a snapshot of [A checked, B unchecked] and live params
        // of [A unchecked, B checked] after picking B give true. Picking the already checked A
        // leaves both lists equal and gives false.
        sortParamsSnapshot.forEachIndexed { i, it ->
            if (sortParams[i].isChecked != it.isChecked){
                sortIsChanged = true
            }
        }
        changeValuesFinishListener.onSortParamValueChangeFinish(sortIsChanged)
        dismiss()
    }

    /**
     * Params are matched by sortType name. The picked one keeps whatever isChecked it already has,
     * and only the others are cleared.
     */
    override fun onSortParamValueChange(param: SortParam) {
        sortParams.forEach {
            if (it.sortType.name != param.sortType.name) {
                it.isChecked = false
            }
        }
        closeFragment()
    }

    companion object{
        fun newInstance(sortParams: List<SortParam>,
                        changeValuesFinishListener: ChangeSortParamValuesFinishListener,
        ): SortBottomFragment{
            val fragment = SortBottomFragment()
            fragment.sortParams = sortParams
            fragment.changeValuesFinishListener = changeValuesFinishListener

            return fragment
        }
    }
}
