/*
 * Shows a dimmed bottom popup where the user enters a house for OrderDeliveryAddressFragment. A
 * house can be chosen from Kladr suggestions, or the typed text can be accepted directly. Every
 * non-empty edit calls getKladrHouseItems, and results come back through the fragment's houseItems
 * LiveData into the adapter. Both tapping a suggestion and pressing next or done end in
 * setChosenHouse and then dismiss.
 */
package ru.lornera.android.fragments.type.profile

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.profile.FindLocationAdapter
import ru.lornera.android.adapters.profile.interfaces.FindLocationClickListener
import ru.lornera.android.domain.models.kladr.KladrResult
import ru.lornera.android.fragments.type.order.OrderDeliveryAddressFragment

class FindHouseLocationPopupWindow constructor(private var fragment: OrderDeliveryAddressFragment){
    /**
     * Replaced on each show. The observer lambda reads this field, so results from any registered
     * observer land in the latest adapter.
     */
    private lateinit var mAdapter: FindLocationAdapter

    fun showChooseLocationDialog() {
        val inflater: LayoutInflater = fragment.layoutInflater
        val view: View = inflater.inflate(R.layout.find_location_popup, null)
        val width: Int = ViewGroup.LayoutParams.MATCH_PARENT
        val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        val focusable: Boolean = true
        val popupWindow: PopupWindow = PopupWindow(view, width, height, focusable)
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        val editTextLocation: EditText = view.findViewById(R.id.editTextAddress)
        // Showing first is required, because dimBehind needs the popup's root view to be attached
        // with WindowManager.LayoutParams.
        popupWindow.showAtLocation(fragment.view, Gravity.BOTTOM, 0, 0)
        dimBehind(popupWindow)
        editTextLocation.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                val reqString: String = editable.toString()
                // Unlike the city and street popups, a single character is enough, so "1" already
                // triggers a search.
                if (reqString.isNotEmpty()) {
                    fragment.getKladrHouseItems(reqString)
                }
            }
        })
        // Pressing "next" or "done" accepts the typed house number as is
        editTextLocation.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the next and done IME actions are handled. Other actions fall through to
                // the default editor behaviour.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Builds an item whose last constructor argument is the raw typed text and
                    // whose other arguments are empty strings. This way the fragment receives the
                    // same type as a tapped suggestion.
                    fragment.setChosenHouse(
                        KladrResult.KladrItem(
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            editTextLocation.text.toString()
                        )
                    )
                    popupWindow.dismiss()
                    // Returning true consumes the action, so the keyboard does not also perform
                    // its default step after the popup closes.
                    return true
                }
                // Leaves unhandled actions to the EditText's own processing.
                return false
            }
        })
        popupWindow.isFocusable = true
        // Pushes the focusable setting to the already visible popup window.
        popupWindow.update()
        setListOfLocations(view, popupWindow)
        editTextLocation.hint = editTextLocation.context.getString(R.string.hint_input_house)
    }

    private fun setListOfLocations(
        popupView: View,
        popupWindow: PopupWindow,
    ) {
        val recyclerViewLocations: RecyclerView =
            popupView.findViewById(R.id.locationsRecyclerView)
        mAdapter = FindLocationAdapter(object : FindLocationClickListener {
            override fun click(location: KladrResult.KladrItem) {
                // Unlike the free-text path, this passes the full suggested item, with all of its
                // fields as the adapter supplied them.
                fragment.setChosenHouse(location)
                popupWindow.dismiss()
            }
        })
        recyclerViewLocations.setAdapter(mAdapter)
        recyclerViewLocations.setHasFixedSize(true)
        // Observation lives as long as the fragment's view, so each call of
        // showChooseLocationDialog adds one more observer to houseItems.
        fragment.houseItems.observe(fragment.viewLifecycleOwner,
            Observer<KladrResult> { kladrResult -> mAdapter.setData(kladrResult) } )
    }

    private fun dimBehind(popupWindow: PopupWindow) {
        val container: View = popupWindow.contentView.rootView
        val context: Context = popupWindow.contentView.context
        val wm: WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p: WindowManager.LayoutParams =
            container.layoutParams as WindowManager.LayoutParams
        p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // Dims the content behind to 0.3 on the 0 to 1 scale.
        p.dimAmount = 0.3f
        wm.updateViewLayout(container, p)
    }
}
