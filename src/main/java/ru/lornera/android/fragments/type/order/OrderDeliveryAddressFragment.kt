/*
 * Collects a street, house and flat for an order delivery and submits them. When the country code
 * is "ru", focusing the street or house field opens an address lookup popup. init must run before
 * the view is built, because it stores the country, city id, comment and saved profile that
 * fillLayout reads. The button validates the fields, writes the address back to the profile and
 * asks OrderViewModel to add the delivery; observers then open the pay-method screen or the
 * failure screen. Lookups run on a background scope and publish results to streetItems or
 * houseItems, and setChosenStreet records the streetId that house lookups need.
 */
package ru.lornera.android.fragments.type.order

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

import ru.lornera.android.R
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.domain.models.kladr.KladrParams
import ru.lornera.android.domain.models.kladr.KladrResult
import ru.lornera.android.domain.models.profile.ProfileResult
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.fragments.type.profile.FindHouseLocationPopupWindow
import ru.lornera.android.fragments.type.profile.FindStreetLocationPopupWindow
import ru.lornera.android.helpers.ui.CustomButton
import ru.lornera.android.usecase.GetKladr
import ru.lornera.android.utils.logging.LogUtils
import ru.lornera.android.viewmodels.OrderViewModel

class OrderDeliveryAddressFragment : BaseOrderFragment() {

    private var countryCode: String = ""
    private var cityId: String = ""
    /**
     * Stays null until setChosenStreet runs; house lookups pass it as their street scope.
     */
    private var streetId: String? = null

    private var mFindStreetLocationPopup: FindStreetLocationPopupWindow? = null
    private var mFindHouseLocationPopup: FindHouseLocationPopupWindow? = null

    private var comment: String? = null
    private var profile: ProfileResult? = null

    private val orderViewModel: OrderViewModel by inject()
    private val preferenceStorage: PreferenceStorage by inject()

    internal val getKladr: GetKladr by inject()

    /**
     * Parent of every lookup coroutine launched through scope.
     */
    private val job = Job()

    private val scope = CoroutineScope(Dispatchers.IO + job)

    val streetItems = MutableLiveData<KladrResult>()
    val houseItems = MutableLiveData<KladrResult>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLayout()

        // A non-null value means the delivery was added. Resetting it to null after navigating
        // stops a re-registered observer, which receives the current value, from navigating again.
        orderViewModel.ordersManager.deliveryInfo.observe(viewLifecycleOwner) {
            if (it != null) {
                showFragment(OrderPayMethodFragment())
                orderViewModel.ordersManager.deliveryInfo.value = null
            }
        }

        // Any emission opens the failure screen, whatever the value, including null.
        orderViewModel.ordersManager.failure.observe(viewLifecycleOwner) {
            val fragment = OrderFailedFragment()
            fragment.init()
            this.showFragment(fragment)
        }
    }

    /**
     * Must be called before onViewCreated, since setupLayout and fillLayout read these fields and
     * the profile.
     */
    fun init(countryCode: String, cityId: String, comment: String?) {
        this.countryCode = countryCode
        this.cityId = cityId
        this.comment = comment
        this.profile = preferenceStorage.getProfile()
        super.init(2)
    }

    override fun getLayoutId(): Int {
        return R.layout.delivery_address_fragment
    }

    private fun setupLayout() {
        // The popups are created once per fragment instance and reused when the view is recreated.
        if (mFindStreetLocationPopup == null) {
            mFindStreetLocationPopup = FindStreetLocationPopupWindow(this)
        }

        if (mFindHouseLocationPopup == null) {
            mFindHouseLocationPopup = FindHouseLocationPopupWindow(this)
        }

        fillLayout()

        requireView().findViewById<CustomButton>(R.id.choose_pay_method_button).setOnClickListener {
            if (checkIfFieldsValid()) {
                updateProfile()
                // The comment is read from the field at submit time, so edits replace the text set
                // from init.
                orderViewModel.deliveryComment = requireView().findViewById<EditText>(R.id.delivery_comment_edit).text.toString()
                orderViewModel.addDelivery()
            } else {
                // Only one error is shown per click: the street error wins, and the house error
                // appears only when the street is filled but the house is empty.
                if (requireView().findViewById<EditText>(R.id.delivery_street_edit).text.toString().isEmpty()) {
                    requireView().findViewById<EditText>(R.id.delivery_street_edit).error = getString(R.string.input_deliver_street_empty)
                } else {
                    if (requireView().findViewById<EditText>(R.id.delivery_house_edit).text.toString().isEmpty()) {
                        requireView().findViewById<EditText>(R.id.delivery_house_edit).error = getString(R.string.input_deliver_house_empty)
                    }
                }
            }

        }

        // Prefills the comment passed to init; an empty field results when it is null.
        requireView().findViewById<EditText>(R.id.delivery_comment_edit).setText(comment)
    }

    private fun updateProfile() {
        // With no saved profile, nothing is persisted, but the delivery is still submitted.
        profile?.let {
            it.street = requireView().findViewById<EditText>(R.id.delivery_street_edit).text.toString()
            it.house = requireView().findViewById<EditText>(R.id.delivery_house_edit).text.toString()
            it.flat = requireView().findViewById<EditText>(R.id.delivery_flat_edit).text.toString()
            preferenceStorage.saveProfile(it)
        }
    }

    private fun fillLayout() {
        // The match is exact and case-sensitive, so "RU" or an empty code takes the non-RF labels
        // and gets no lookup popups.
        if (countryCode == "ru") {
            requireView().findViewById<TextView>(R.id.delivery_address_label).text =
                getString(R.string.label_delivery_address_city_rf, profile?.locationName ?: "")
            requireView().findViewById<EditText>(R.id.delivery_street_edit).hint = getString(R.string.hint_input_deliver_street_rf)
        } else {
            requireView().findViewById<TextView>(R.id.delivery_address_label).text = getString(R.string.label_delivery_address_city_non_rf)
            requireView().findViewById<EditText>(R.id.delivery_street_edit).hint = getString(R.string.hint_input_deliver_address_non_rf)
        }

        requireView().findViewById<EditText>(R.id.delivery_street_edit).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && countryCode == "ru") {
                // Clears focus from the comment field, the only entry in the list, before the
                // popup opens.
                checkAndClearEditTextsFocus()
                mFindStreetLocationPopup?.showChooseLocationDialog()
            }
        }

        requireView().findViewById<EditText>(R.id.delivery_house_edit).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && countryCode == "ru" && requireView().findViewById<EditText>(R.id.delivery_street_edit).length() > 0) {
                checkAndClearEditTextsFocus()
                mFindHouseLocationPopup?.showChooseLocationDialog()
            }
        }

        // Fields are filled from the saved profile, using empty strings where values are missing.
        requireView().findViewById<EditText>(R.id.delivery_street_edit).setText(profile?.street ?: "")
        requireView().findViewById<EditText>(R.id.delivery_house_edit).setText(profile?.house ?: "")
        requireView().findViewById<EditText>(R.id.delivery_flat_edit).setText(profile?.flat ?: "")

    }

    private fun checkIfFieldsValid(): Boolean {

        // Returns true only when both the street and house are non-empty. A field holding only
        // spaces counts as filled.
        if (requireView().findViewById<EditText>(R.id.delivery_street_edit).text.toString().isNotEmpty()) {
            if (requireView().findViewById<EditText>(R.id.delivery_house_edit).text.toString().isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Returns whether any listed field had focus, clearing focus from each one that did.
     */
    private fun checkAndClearEditTextsFocus(): Boolean {
        val editTexts = arrayOf<EditText>(
            requireView().findViewById<EditText>(R.id.delivery_comment_edit)
        )

        var isAnyEditFocused = false
        for (view in editTexts) {
            if (view.hasFocus()) {
                isAnyEditFocused = true
                view.clearFocus()
            }
        }
        return isAnyEditFocused
    }

    override fun onDetach() {
        super.onDetach()

        // Only the street popup reference is dropped here.
        mFindStreetLocationPopup = null
    }

    fun getKladrStreetItems(findStr: String) {
        scope.launch {
            val reqNumber = 0
            // Street search is scoped by cityId with the "street" type and no street id.
            getKladr(KladrParams(findStr, cityId, null, "street", reqNumber, 100)) {
                it.result(this@OrderDeliveryAddressFragment::getKladrStreetSuccess, this@OrderDeliveryAddressFragment::getKladrItemsFailed)
            }
        }
    }

    fun getKladrHouseItems(findStr: String) {
        scope.launch {
            val reqNumber = 0
            // Building search is scoped by streetId with no city id, so it depends on a prior
            // setChosenStreet.
            getKladr(KladrParams(findStr, null, streetId, "building", reqNumber, 100)) {
                it.result(this@OrderDeliveryAddressFragment::getKladrHouseSuccess, this@OrderDeliveryAddressFragment::getKladrItemsFailed)
            }
        }
    }

    private fun getKladrStreetSuccess(value: KladrResult) {
        streetItems.value = value
    }

    private fun getKladrHouseSuccess(value: KladrResult) {
        houseItems.value = value
    }

    /**
     * Failures are only logged, and the previous streetItems or houseItems value stays as it was.
     */
    private fun getKladrItemsFailed(failure: Failure) {
        LogUtils.dFile("NET", failure.toString())
    }

    fun setChosenStreet(location: KladrResult.KladrItem) {
        streetId = location.id
        requireView().findViewById<EditText>(R.id.delivery_street_edit).apply {
            setText(location.formattedName)
            // Places the cursor after the chosen name and clears any error the submit button set.
            setSelection(text.toString().length)
            error = null
        }
    }

    fun setChosenHouse(location: KladrResult.KladrItem) {
        requireView().findViewById<EditText>(R.id.delivery_house_edit).apply {
            setText(location.formattedName)
            setSelection(text.toString().length)
            error = null
        }
    }
}
