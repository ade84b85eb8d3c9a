/*
 * Reuses the user-info form as checkout step 0, with its toolbar hidden and its save button turned
 * into the buy button. For country code "ru" the form is validated and saved, and the chosen
 * location id and comment go to the delivery-method step. For any other code the form is saved
 * without validation, the comment is stored in the OrderViewModel from Koin, and the in-progress
 * screen opens.
 */
package ru.lornera.android.fragments.type.order

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import org.koin.android.ext.android.getKoin

import ru.lornera.android.R
import ru.lornera.android.viewmodels.OrderViewModel
import ru.lornera.android.fragments.type.profile.UserInfoFragment

class OrderContactsFragment : UserInfoFragment() {
    override fun getLayoutId(): Int {
        return R.layout.order_contacts_fragment
    }

    /**
     * Resolved from Koin on first access, with no synchronization.
     */
    private val orderViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<OrderViewModel>()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // init runs before super so the step is already 0 when the base class sets up the bars and
        // the back arrow.
        init(0)
        super.onViewCreated(view, savedInstanceState)
    }

    // Saving the contacts stays in the checkout: the save button shows the next step.
    override fun goBack() {}

    override fun setupToolbar(viewToolbar : View) {
        viewToolbar.visibility = View.GONE
    }

    override fun setupSaveButton(button : Button) {
        button.setText(R.string.buy_online)
        button.setOnClickListener {
            if (mCodeCountry == "ru"){
                if (validateFieldsFilledCorrectly()) {
                    saveProfile()
                    val fragment = OrderDeliveryMethodFragment()
                    // With no chosen location the id passed on is an empty string.
                    val chosenLocationId = mChosenLocation?.id ?: ""
                    fragment.init(chosenLocationId, requireView().findViewById<EditText>(R.id.editTextComment).text.toString())
                    showFragment(fragment)
                }
            } else {
                // This branch skips validateFieldsFilledCorrectly.
                saveProfile()
                orderViewModel.deliveryComment = requireView().findViewById<EditText>(R.id.editTextComment).text.toString()
                showFragment(OrderInProgressFragment())
            }
        }
    }
}
