/*
 * Lets the user look up an order by a tracking value and shows either the delivery details or a
 * not-found message. A search click passes the entered text to the injected view model and hides
 * the keyboard. The view model's two LiveData streams are observed for the lifetime of the view
 * and drive showSuccess and showFailure. Editing the text after a failure hides the message and
 * restores the search button's larger top margin. The failure path and the edit path therefore
 * switch the same layout state between 8 dp and 25 dp.
 */
package ru.lornera.android.fragments.type.track_order

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import ru.lornera.android.R
import ru.lornera.android.activities.BaseActivity
import ru.lornera.android.domain.models.delivery.GetDeliveryStateResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.helpers.ui.convertDpToPx
import ru.lornera.android.viewmodels.TrackOrderViewModel

class TrackOrderFragment : BaseFragment() {

    /**
     * Koin resolves this lazily under the qualifier "track", so the binding must be declared with
     * that name.
     */
    private val viewModel: TrackOrderViewModel by inject(named("track"))

    override fun getLayoutId(): Int {
        return R.layout.track_order_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()

        requireView().findViewById<AppCompatButton>(R.id.btn_search).setOnClickListener {
            viewModel.search(requireView().findViewById<EditText>(R.id.txt_search_track).text.toString())
            (activity as? BaseActivity)?.also {
                it.hideSoftKeyboard(it)
            }
        }

        requireView().findViewById<EditText>(R.id.txt_search_track).addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(value: CharSequence, start: Int, before: Int, count: Int) {
                val noDataFound = requireView().findViewById<TextView>(R.id.tv_no_data_found)
                // This runs only after a failure has left the message visible, so typing during
                // normal use leaves the layout untouched.
                if (noDataFound.visibility == View.VISIBLE) {
                    noDataFound.visibility = View.GONE
                    val searchButton = requireView().findViewById<AppCompatButton>(R.id.btn_search)
                    val params = searchButton.layoutParams as ConstraintLayout.LayoutParams
                    // Without a context the margin is not changed, but the params are still
                    // assigned back.
                    context?.also { context ->
                        params.topMargin = convertDpToPx(context, 25F).toInt()
                    }
                    searchButton.layoutParams = params
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence, start: Int, count: Int, after: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {}
        })


        viewModel.deliveryResponse.observe(viewLifecycleOwner, Observer {
            // Null comes with a failed search, which is shown below
            it?.also { showSuccess(it) }
        })
        viewModel.deliveryResponseFailure.observe(viewLifecycleOwner, Observer {
            showFailure()
        })

    }

    private fun showSuccess(result: GetDeliveryStateResult) {
        val root = requireView()
        root.findViewById<TextView>(R.id.txt_state).text = result.orderStatus
        root.findViewById<TextView>(R.id.txt_amount).text = result.total
        // The fold joins the items with newline separators and adds no trailing one. For items a,
        // b and c it yields a, then a\nb, then a\nb\nc, and an empty list gives an empty string.
        root.findViewById<TextView>(R.id.txt_items).text = result.inner.fold("") { joined, item ->
            if ( joined.isNotEmpty() ) "$joined\n$item" else item
        }
        root.findViewById<TextView>(R.id.txt_delivery).text = result.post
        root.findViewById<TextView>(R.id.txt_number).text = result.ttn
        root.findViewById<TextView>(R.id.txt_company_state).text = result.deliveryStatus
        root.findViewById<TextView>(R.id.txt_address).text = result.address
        root.findViewById<ConstraintLayout>(R.id.view_search_result).visibility = View.VISIBLE
    }

    private fun showFailure() {
        // The earlier result is hidden so that a stale order does not appear next to the not-found
        // message.
        requireView().findViewById<ConstraintLayout>(R.id.view_search_result).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_no_data_found).visibility = View.VISIBLE

        val searchButton = requireView().findViewById<AppCompatButton>(R.id.btn_search)
        val params = searchButton.layoutParams as ConstraintLayout.LayoutParams
        context?.also { context ->
            params.topMargin = convertDpToPx(context, 8F).toInt()
        }
        searchButton.layoutParams = params
    }

    private fun setupToolbar() {
        requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle).setText(R.string.label_track_order)
        requireView().findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
            // The back arrow opens the profile screen instead of removing this fragment.
            mainActivity?.screenManager?.showProfileScreen()
        }
    }
}
