/*
 * Shows a dimmed popup pinned to the bottom of UserInfoFragment's view, where the user types a
 * city and picks it from a live list of Kladr results. Each edit of two or more characters asks
 * the fragment to search through getKladrItems. The fragment publishes results on its kladrItems
 * LiveData, and an observer hands each result to the adapter. Tapping an item logs an analytics
 * event, passes the item to setChosenLocation and closes the popup.
 */
package ru.lornera.android.fragments.type.profile

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.activities.BaseActivity
import ru.lornera.android.adapters.profile.FindLocationAdapter
import ru.lornera.android.adapters.profile.interfaces.FindLocationClickListener
import ru.lornera.android.domain.models.kladr.KladrResult

class FindCityLocationPopupWindow(private var fragment: UserInfoFragment) {
    /**
     * Assigned anew in setListOfLocations on every show. Observers read this field rather than a
     * local, so observers left from earlier shows also feed the newest adapter.
     */
    private lateinit var mAdapter: FindLocationAdapter
    fun showChooseLocationDialog() {
        val inflater: LayoutInflater = fragment.layoutInflater
        // Inflated without a parent, so the popup's size comes only from the width and height
        // passed below.
        val view: View = inflater.inflate(R.layout.find_location_popup, null)
        val width: Int = ViewGroup.LayoutParams.MATCH_PARENT
        val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        val focusable: Boolean = true
        val popupWindow: PopupWindow = PopupWindow(view, width, height, focusable)
        // Asks for the soft keyboard to be open when the popup appears, so typing can start at
        // once.
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        val editTextLocation: EditText = view.findViewById(R.id.editTextAddress)
        // The popup must be shown before dimBehind. Only once it is attached does its root view
        // carry WindowManager.LayoutParams, which dimBehind casts to.
        popupWindow.showAtLocation(fragment.view, Gravity.BOTTOM, 0, 0)
        dimBehind(popupWindow)
        editTextLocation.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                val reqString: String = editable.toString()
                // Short input sends no request: "a" is ignored, "ab" starts a search. Every later
                // keystroke sends another request.
                if (reqString.length >= 2) {
                    fragment.getKladrItems(reqString)
                }
            }
        })
        popupWindow.isFocusable = true
        // Applies the focusable flag to the window that is already showing.
        popupWindow.update()
        setListOfLocations(view, popupWindow)
        editTextLocation.hint = editTextLocation.context.getString(R.string.hint_input_city)
    }

    private fun setListOfLocations(
        popupView: View,
        popupWindow: PopupWindow,
    ) {
        val recyclerViewLocations: RecyclerView =
            popupView.findViewById(R.id.locationsRecyclerView)
        mAdapter = FindLocationAdapter(object : FindLocationClickListener {
            override fun click(location: KladrResult.KladrItem) {
                // The analytics event is sent only when the host activity has analyticsEvents set.
                // The selection itself does not depend on it.
                if ((fragment.activity as BaseActivity).analyticsEvents != null) (fragment.activity as BaseActivity).analyticsEvents!!.setCityEvent(location.name)
                fragment.setChosenLocation(location)
                popupWindow.dismiss()
            }
        })
        recyclerViewLocations.setAdapter(mAdapter)
        recyclerViewLocations.setHasFixedSize(true)
        // The observer is tied to the fragment's view lifecycle, not to the popup, so it stays
        // registered after dismiss until that view is destroyed.
        fragment.kladrItems.observe(fragment.viewLifecycleOwner,
            Observer<KladrResult> { kladrResult -> mAdapter.setData(kladrResult) })
    }

    private fun dimBehind(popupWindow: PopupWindow) {
        // The content view's root is the popup's window container, whose layout params control
        // dimming.
        val container: View = popupWindow.contentView.rootView
        val context: Context = popupWindow.contentView.context
        val wm: WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p: WindowManager.LayoutParams =
            container.layoutParams as WindowManager.LayoutParams
        p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // 0.3 darkens the content behind the popup to 30 percent of full dim, on the scale where 0
        // is none and 1 is black.
        p.dimAmount = 0.3f
        wm.updateViewLayout(container, p)
    }
}
