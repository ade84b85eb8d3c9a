/*
 * Loads the delivery options for the current cart and lets the user pick one. Once the view
 * exists, the adapter is attached and a request is built from the stored profile, the app-settings
 * country and the cart's product ids. The progress bar stays visible until one of the two result
 * callbacks hides it. Tapping a row stores its id, earliest date, title and price in the injected
 * OrderViewModel, then opens the address step with the country code, location id and comment kept
 * by this fragment.
 */
package ru.lornera.android.fragments.type.order

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import ru.lornera.android.R
import ru.lornera.android.adapters.order.DeliveryMethodAdapterListener
import ru.lornera.android.adapters.order.DeliveryMethodsListAdapter
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.data.remote.models.api.deliveries.DeliveriesData
import ru.lornera.android.data.remote.models.api.deliveries.DeliveriesItem
import ru.lornera.android.data.remote.models.api.deliveries.DeliveriesResponse
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.managers.order.OrdersManager
import ru.lornera.android.usecase.GetDeliveries
import ru.lornera.android.utils.logging.LogUtils
import ru.lornera.android.viewmodels.OrderViewModel
import java.util.Date

/**
 * The fragment is its own adapter listener, so taps on list rows arrive in clicked.
 */
class OrderDeliveryMethodFragment : BaseOrderFragment(), DeliveryMethodAdapterListener {
    private val orderViewModel: OrderViewModel by inject()
    private val deliveryMethodApi: GetDeliveries by inject()
    private val preferenceStorage: PreferenceStorage by inject()
    private val appSetting: AppSettingsRepository by inject()
    private val orderManager: OrdersManager by inject()
    private val deliveryMethodsAdapter = DeliveryMethodsListAdapter(this)
    private var locationId: String = ""
    private var comment: String? = null

    /**
     * Starts as "ru" and is replaced in setupLoadingDeliveries; clicked hands whatever value it
     * holds at that moment to the address step.
     */
    private var countryCode = "ru"

    /**
     * Call before the fragment is shown; locationId and comment are only kept here and forwarded
     * to OrderDeliveryAddressFragment in clicked.
     */
    fun init(locationId: String, comment: String?) {
        this.locationId = locationId
        this.comment = comment

        super.init(1)
    }

    override fun getLayoutId(): Int {
        return R.layout.delivery_method_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAdapter()

        setupLoadingDeliveries()

        showProgressBar()
    }

    private fun setupLoadingDeliveries() {
        val profile = preferenceStorage.getProfile()
        // A missing settings object and a null iso both fall back to "ru".
        countryCode = appSetting.fetchAppSettings()?.iso ?: "ru"

        val realCartItems = ArrayList<String>()
        val cartInfo = orderManager.cartInfo.value
        // Null cart info or a null inner map gives an empty list, so placeCodes is never null.
        val orderItemsIds = cartInfo?.run {
            inner?.values?.map { it.productId }?.toMutableList()
        } ?: mutableListOf()
        realCartItems.addAll(orderItemsIds)

        // externalId?.toInt() leaves a null id as null, but a non-numeric id throws
        // NumberFormatException here.
        val deliveriesData = DeliveriesData(
            partnerId = profile.externalId?.toInt(),
            countryCode = countryCode,
            name = profile.name,
            phone = profile.phoneNumber,
            email = profile.email,
            street = profile.locationName ?: "",
            house = "",
            location = DeliveriesData.AddressData(
                countryCode = null,
                id = profile.locationId ?: "",
                regionDistrictId = "",
                street = profile.locationName ?: "",
                house = null,
                housing = null,
                apartment = null,
                entrance = null,
                floor = null,
            ),
            pickupData = null,
            placeCodes = realCartItems
        )
        // The result is routed to deliveriesLoaded on success or to deliveriesFailedToLoaded on
        // failure, and both of them hide the progress bar.
        deliveryMethodApi.invoke(
            deliveriesData, onResult = {
                it.result(
                    this::deliveriesLoaded,
                    this::deliveriesFailedToLoaded
                )
            }
        )
    }

    private fun setupAdapter() {
        // requireView succeeds because setupAdapter is only called from onViewCreated, after the
        // view exists.
        val fragmentView = this.requireView()
        val deliveryMethodsList = fragmentView.findViewById<RecyclerView>(R.id.delivery_methods_list)
        deliveryMethodsList.adapter = deliveryMethodsAdapter
        deliveryMethodsList.setHasFixedSize(true)
    }

    fun deliveriesLoaded(deliveriesResponse: DeliveriesResponse) {
        LogUtils.dFile("UI", "OrderDeliveryMethodFragment: deliveriesLoaded")
        // Null entries are dropped; a null deliveries list leaves the adapter's current data as it
        // was.
        deliveriesResponse.deliveries?.filterNotNull()?.let {
            deliveryMethodsAdapter.setData(it)
        }
        hideProgressBar()
    }

    fun deliveriesFailedToLoaded(failure: Failure) {
        LogUtils.dFile("UI", "OrderDeliveryMethodFragment: deliveriesFailedToLoaded")
        // Only logs and hides the progress bar; the list keeps whatever it already held.
        hideProgressBar()
    }

    override fun getCurrentCountry(): CountriesResult.Country? {
        return orderManager.country
    }

    /**
     * min is a day count converted to milliseconds, e.g. min = 3 adds 3 × 86,400,000 = 259,200,000
     * ms to now, while a null min yields the current time.
     */
    override fun clicked(deliveryItem: DeliveriesItem) {
        // Earliest delivery date: now plus the minimum number of delivery days
        val deliveryDate = Date(Date().time + (deliveryItem.min?.toLong()?.times(24 * 60 * 60 * 1000L) ?: 0L))

        // The selection is written to the injected OrderViewModel before navigating, so it is
        // already set when the address fragment is shown.
        orderViewModel.delivery = deliveryItem.id
        orderViewModel.deliveryDate = OrderViewModel.getFormattedDate(deliveryDate)
        orderViewModel.deliveryName = deliveryItem.title
        orderViewModel.deliveryPrice = deliveryItem.price

        val fragment = OrderDeliveryAddressFragment()
        fragment.init(countryCode, locationId, comment)
        showFragment(fragment)
    }
}
