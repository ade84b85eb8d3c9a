/*
 * Shows the signed-in user's order history as a list and lets any listed order be copied into the
 * cart. Once the view is created, it sets up the toolbar and the empty-state button. It then
 * observes the order manager's history result and failure, shows the progress bar, and requests
 * the history by the profile's externalId. Each history delivery rebuilds the padded list, hands
 * it to the adapter and chooses between the list and the empty layout. The adapter calls back into
 * repeatOrder, which adds the order's items to the cart off the main thread and then opens the
 * cart.
 */
package ru.lornera.android.fragments.type.my_order

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.my_orders.MyOrdersAdapter
import ru.lornera.android.adapters.my_orders.MyOrdersAdapterListener
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.history.GetUserHistoryResult
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.helpers.ui.CustomButton
import ru.lornera.android.managers.order.OrdersManager
import ru.lornera.android.navigation.MainActivity_Container_Type
import ru.lornera.android.utils.logging.LogUtils

/**
 * Acts as the adapter's listener, so the adapter reaches getCurrentCountry and repeatOrder through
 * this instance.
 */
class MyOrdersFragment : BaseFragment(), MyOrdersAdapterListener {

    internal val orderManager: OrdersManager by inject()
    private val preferenceStorage: PreferenceStorage by inject()

    /**
     * Built when the fragment is constructed, so getCurrentCountry reads orderManager.country at
     * that point, before any view exists.
     */
    private val myOrdersAdapter = MyOrdersAdapter(
        this,
        getCurrentCountry().phoneFormatted
    )
    /**
     * The same list instance is cleared and refilled on every delivery and then passed to setData.
     */
    private val ordersWithProducts =
        arrayListOf<GetUserHistoryResult.HistoryItem>()

    /**
     * Set before the coroutine starts and cleared on the main thread after the cart opens, so
     * repeat taps in between are ignored.
     */
    internal var repeatOrderInProgress = false

    override fun getLayoutId() = R.layout.my_orders_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupLayout()

        // Observers are tied to viewLifecycleOwner, so a recreated view receives the current value
        // again.
        orderManager.userHistoryResult.observe(viewLifecycleOwner, Observer { result ->
            LogUtils.dFile("UI", "setAdapterData start")
            ordersWithProducts.clear()
            // The list is padded with an empty item at the start and at the end
            ordersWithProducts.add(GetUserHistoryResult.HistoryItem.getEmptyItem())

            result.forEach { item ->
                // once: a result delivered again (a new view of this screen) already has it
                if (item.getDeliveryItem() !in item.items) item.items.add(item.getDeliveryItem())
                ordersWithProducts.add(item)
            }
            ordersWithProducts.add(GetUserHistoryResult.HistoryItem.getEmptyItem())
            setupRecyclerView()
            (activity as MainActivity).hideProgressbar()
        })

        // A failure only hides the progress bar; the list and empty layout stay as they were.
        orderManager.userHistoryFailure.observe(viewLifecycleOwner, Observer { failure ->
            (activity as MainActivity).hideProgressbar()
        })

        (activity as MainActivity).showProgressbar()
        val externalId = preferenceStorage.getProfile().externalId
        if (!externalId.isNullOrEmpty()) {
            orderManager.getUserHistory(
                externalId
            )
        } else {
            // With no externalId no request is sent, and posting a failure lets the observer above
            // hide the progress bar.
            orderManager.userHistoryFailure.value = Failure.OtherError("empty user")
        }
    }

    private fun setupToolbar() {
        requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle).setText(R.string.label_my_orders)

        requireView().findViewById<ImageView>(R.id.back_arrow)
            .setOnClickListener {
                // Does nothing if mainActivity or its screenManager is null.
                mainActivity?.screenManager?.showProfileScreen()
            }
    }

    private fun setupLayout() {
        // Opens the catalog inside the profile container.
        requireView().findViewById<CustomButton>(R.id.my_orders_empty_see_news).setOnClickListener {
            mainActivity?.screenManager?.showCatalogScreen(
                MainActivity_Container_Type.Profile_Container.containerViewId,
                true
            )
        }
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.my_orders_list).adapter = myOrdersAdapter
        requireView().findViewById<RecyclerView>(R.id.my_orders_list).setHasFixedSize(true)
        // More than the two padding items means there is at least one order
        setLayout(ordersWithProducts.size > 2)

        myOrdersAdapter.setData(ordersWithProducts)
    }

    /**
     * For example, one order gives a size of 3, so the list is shown; no orders give a size of 2,
     * so the empty layout is shown.
     */
    private fun setLayout(hasItems: Boolean) {
        if (hasItems) {
            requireView().findViewById<RecyclerView>(R.id.my_orders_list).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.my_orders_empty_layout).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.my_orders_list).visibility = View.GONE
            requireView().findViewById<View>(R.id.my_orders_empty_layout).visibility = View.VISIBLE
        }
    }

    override fun getCurrentCountry(): CountriesResult.Country {
        return orderManager.country
    }

    override fun repeatOrder(order: GetUserHistoryResult.HistoryItem) {
        if (repeatOrderInProgress) return
        repeatOrderInProgress = true
        // The cart update runs on IO, and navigation and the flag reset switch back to Main
        // because they touch the UI.
        CoroutineScope(Dispatchers.IO).launch() {
            orderManager.addAllProductsInCart(order.items)
            withContext(Dispatchers.Main) {
                mainActivity?.screenManager?.showCartScreen()
                repeatOrderInProgress = false
            }
        }

    }

}
