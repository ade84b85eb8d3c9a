/*
 * Runs the cart screen. It lists the items from the order view model's cartInfo LiveData in a
 * RecyclerView, keeps a bottom bar with the total and the order button in step with each emission,
 * and handles promo code entry and its result. In onViewCreated the adapter must be created before
 * the cartInfo observer is registered, because the observer calls setData on the lateinit adapter.
 * The orderButtonActive flag is shared state: updateTotalPrice sets it on each cart emission, and
 * sentUpdateRequest clears it while the adapter waits for an update. The order button reads it to
 * decide whether a click navigates at all.
 */
package ru.lornera.android.fragments.type.cart

import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import org.koin.android.ext.android.inject

import ru.lornera.android.R
import ru.lornera.android.adapters.cart.CartListAdapter
import ru.lornera.android.adapters.cart.interfaces.CartListAdapterListener
import ru.lornera.android.domain.models.cart.CartInfoResult
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.fragments.type.order.OrderContactsFragment
import ru.lornera.android.helpers.ui.get_Formatted_Price_On_Currency
import ru.lornera.android.helpers.ui.CustomButton
import ru.lornera.android.navigation.MainActivity_Container_Type
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.utils.logging.LogUtils
import ru.lornera.android.viewmodels.OrderViewModel

/**
 * Acts as the adapter's listener, so row clicks and quantity changes come back here and are passed
 * to ordersManager or screenManager.
 */
class CartFragment : BaseFragment(), CartListAdapterListener {
    /** ADAPTERS */
    private lateinit var cartListAdapter: CartListAdapter

    /** STATES */
    private var orderButtonActive: Boolean = false

    /** MANAGERS */
    private var screenManager: ScreenManager? = null

    /**
     * Every screen this fragment opens goes into the cart container, so navigation stays inside
     * the cart tab.
     */
    private val containerViewId: Int = MainActivity_Container_Type.Cart_Container.containerViewId

    /**
     * Resolved lazily through Koin on first access.
     */
    private val orderViewModel: OrderViewModel by inject()

    override fun onPause() {
        super.onPause()

        // Hides the soft keyboard when the screen pauses, for example while the promo field still
        // has focus.
        mainActivity?.let { it.hideSoftKeyboard(it) }
    }

    override fun getLayoutId(): Int = R.layout.cart_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isRoot = true

        // setupRecyclerList must come before setupCartProducts, since the cartInfo observer calls
        // cartListAdapter.setData.
        setupRecyclerList()
        setupCartProducts()
        setupScreenManager()
        setupButtons()

        // Refreshes the profile that the order button checks for a phone number.
        orderViewModel.getUser()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // Hidden and shown fragments do not get onViewCreated again, so the profile is
            // refreshed each time the screen becomes visible.
            orderViewModel.getUser()
        }

        super.onHiddenChanged(hidden)
    }

    private fun setupRecyclerList() {

        mainActivity?.let {
            cartListAdapter = CartListAdapter(this, it.analyticsEvents)
            cartListAdapter.setActivity(it)

            requireView().findViewById<RecyclerView>(R.id.cartList).adapter = cartListAdapter
            requireView().findViewById<RecyclerView>(R.id.cartList).setHasFixedSize(true)
        }
    }

    private fun setupCartProducts() {
        // The empty placeholder stays up until the first cartInfo value arrives.
        showEmptyListData()

        // Each cart emission updates both the bottom bar and the list from the same
        // CartInfoResult.
        orderViewModel.ordersManager.cartInfo.observe(viewLifecycleOwner, Observer {
            updateTotalPrice(it)
            setDataToAdapter(it)
        })
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    private fun setupButtons() {
        setupBackToShoppingButton()
        setupTotalPriceButton()
        setupPromoView()
    }

    private fun setupPromoView() {
        // Restores the promo state when the view is rebuilt. If the view model reports an applied
        // code, the field gets cartInfo's csacMessage, is locked with the success icon, and the
        // input panel shows instead of the invite. setText runs before addPromocodeSuccess because
        // the text watcher below hides the result icon on every change.
        if (orderViewModel.isPromocodeApplied()) {
            requireView().findViewById<EditText>(R.id.txt_promo)
                .setText(orderViewModel.ordersManager.cartInfo.value?.csacMessage ?: "")
            addPromocodeSuccess()

            requireView().findViewById<ConstraintLayout>(R.id.view_promo_invite).visibility = View.INVISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.view_promo_input).visibility = View.VISIBLE
        } else {
            setPromocodeDefaultState()

            requireView().findViewById<ConstraintLayout>(R.id.view_promo_invite).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.view_promo_input).visibility = View.INVISIBLE
        }

        // The invite panel only swaps to the input panel, and nothing here swaps back.
        requireView().findViewById<ConstraintLayout>(R.id.view_promo_invite).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.view_promo_invite).visibility = View.INVISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.view_promo_input).visibility = View.VISIBLE
        }

        // The entered text goes to ordersManager.setPromocode, and the outcome comes back through
        // the promocodeApplied observer below.
        requireView().findViewById<AppCompatButton>(R.id.btn_add_promocode).setOnClickListener {
            mainActivity?.let { activity -> activity.hideSoftKeyboard(activity) }
            requireView().findViewById<EditText>(R.id.txt_promo).clearFocus()

            orderViewModel.ordersManager.setPromocode(requireView().findViewById<EditText>(R.id.txt_promo).text.toString())
        }

        requireView().findViewById<EditText>(R.id.txt_promo).addTextChangedListener(object :
            TextWatcher {
            // Any edit, including programmatic setText calls, hides the result icon and the error
            // panel, so an old result is never shown next to new text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                requireView().findViewById<ImageView>(R.id.img_result).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.view_err_promo).visibility =
                    View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }

        })

        // true marks the code as applied and shows its text. false with empty text resets the input.
        // false with text shows that text in the error panel.
        orderViewModel.ordersManager.promocodeApplied.observe(viewLifecycleOwner, Observer {
            if (it) {
                // The text is set first and the success state applied after it. In the reverse
                // order the watcher would hide the icon that addPromocodeSuccess just showed.
                requireView().findViewById<EditText>(R.id.txt_promo).setText(orderViewModel.ordersManager.promocodeText)
                addPromocodeSuccess()
                orderViewModel.setPromocodeApplied()
            } else {
                if (orderViewModel.ordersManager.promocodeText.isEmpty()) {
                    setPromocodeDefaultState()
                } else {
                    addPromocodeFail(orderViewModel.ordersManager.promocodeText)
                }
            }
        })
    }

    /**
     * Returns to an empty, editable field with the add button shown. The icon is INVISIBLE rather
     * than GONE, so it keeps its layout space.
     */
    private fun setPromocodeDefaultState() {
        requireView().findViewById<ConstraintLayout>(R.id.view_err_promo).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.btn_add_promocode).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.txt_promo).setText("")
        requireView().findViewById<EditText>(R.id.txt_promo).isEnabled = true
        requireView().findViewById<ImageView>(R.id.img_result).visibility = View.INVISIBLE
    }

    /**
     * Disables the field and hides the add button, so an applied code cannot be edited or resent.
     */
    private fun addPromocodeSuccess() {
        requireView().findViewById<AppCompatButton>(R.id.btn_add_promocode).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.txt_promo).isEnabled = false
        requireView().findViewById<ImageView>(R.id.img_result).setImageDrawable(
            AppCompatResources.getDrawable(
                requireView().findViewById<ImageView>(R.id.img_result).context,
                R.drawable.ic_apply
            )
        )
        requireView().findViewById<ImageView>(R.id.img_result).visibility = View.VISIBLE
    }

    /**
     * The field stays enabled so the code can be corrected. Each failure replaces the cancel click
     * listener, which dismisses only the error panel.
     */
    private fun addPromocodeFail(errText: String) {
        requireView().findViewById<ImageView>(R.id.img_result).setImageDrawable(
            AppCompatResources.getDrawable(
                requireView().findViewById<ImageView>(R.id.img_result).context,
                R.drawable.ic_error
            )
        )
        requireView().findViewById<TextView>(R.id.txt_error_message).text = errText
        requireView().findViewById<ImageView>(R.id.img_result).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.view_err_promo).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.cancel_wrapper).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.view_err_promo).visibility = View.GONE
        }
    }

    private fun updateTotalPrice(data: CartInfoResult) {
        // Only a non-null empty list hides the bar. A null inner list reaches the else branch and
        // shows totals.
        if (data.inner?.isEmpty() == true) {
            hideTotalPriceToolbar()
        } else {
            // The flag is recomputed on every emission, which makes ordering possible again after
            // sentUpdateRequest cleared it.
            orderButtonActive = checkAmountItemsAvailability(data)
            setTextOrderButton(orderButtonActive)
            setTotalPrice(data)
            showTotalPriceToolbar()
        }
    }

    // Every cart is currently treated as orderable.
    private fun checkAmountItemsAvailability(data: CartInfoResult): Boolean {
        return true
    }

    private fun showTotalPriceToolbar() {
        requireView().findViewById<View>(R.id.my_orders_repeat_toolbar).visibility = View.VISIBLE
    }

    private fun hideTotalPriceToolbar() {
        requireView().findViewById<View>(R.id.my_orders_repeat_toolbar).visibility = View.GONE
    }

    private fun setTextOrderButton(isAvailable: Boolean) {
        if (isAvailable) {
            requireView().findViewById<CustomButton>(R.id.cart_order_button).setText(R.string.label_make_order)
        } else {
            requireView().findViewById<CustomButton>(R.id.cart_order_button).setText(R.string.label_order_unavailable)
        }
    }

    private fun setTotalPrice(data: CartInfoResult) {
        // The old price is hidden first so that it does not linger from an earlier emission that
        // had a discount.
        requireView().findViewById<TextView>(R.id.cart_order_total_price_old).visibility =
            View.INVISIBLE

        // A missing total is formatted as 0.0 in the current country's currency.
        val total = data.total ?: 0.0

        val priceStringTotal = total.get_Formatted_Price_On_Currency(getCurrentCountry())

        requireView().findViewById<TextView>(R.id.cart_order_total_price).text = priceStringTotal

        // The struck-through old price is total plus discount. For example, total 900.0 and
        // discountTotal 100.0 show 900 as the price and 1000 crossed out. With no discount or a
        // zero discount, the old price stays hidden.
        if ((data.discountTotal ?: 0.0) > 0.0) {

            val priceTotalOld =
                (total + data.discountTotal!!).get_Formatted_Price_On_Currency(
                    getCurrentCountry()
                )

            requireView().findViewById<TextView>(R.id.cart_order_total_price_old).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.cart_order_total_price_old).text =
                priceTotalOld
            // Assigning paintFlags replaces any flags already set. Adding the two distinct bit
            // flags gives the same value as OR-ing them.
            requireView().findViewById<TextView>(R.id.cart_order_total_price_old).paintFlags =
                Paint.STRIKE_THRU_TEXT_FLAG + Paint.ANTI_ALIAS_FLAG
        }
    }

    /**
     * The adapter gets every emission. Only a non-null empty list switches to the placeholder, and
     * a null list keeps the RecyclerView visible.
     */
    private fun setDataToAdapter(data: CartInfoResult) {
        cartListAdapter.setData(data)

        if (data.inner?.isEmpty() == true) {
            showEmptyListData()
        } else {
            showListData()
        }
    }

    private fun setupTotalPriceButton() {
        requireView().findViewById<CustomButton>(R.id.cart_order_button).setOnClickListener {
            orderViewModel.getUser()

            // While orderButtonActive is false a click does nothing. Otherwise profile.value is
            // read as it stands at click time. A missing profile or an empty phone number leads to
            // the SMS logon screen, and any other profile opens the order contacts form.
            if (orderButtonActive) {
                if (orderViewModel.profile.value == null || orderViewModel.profile.value?.phoneNumber.isNullOrEmpty()) {
                    screenManager?.showLogonSmsScreen(containerViewId)
                } else {
                    mainActivity?.hideHardKeyboard()
                    screenManager?.addFragment(containerViewId, OrderContactsFragment())
                }
            }
        }
    }

    private fun setupBackToShoppingButton() {
        // This button opens the catalog screen in the cart container.
        requireView().findViewById<ConstraintLayout>(R.id.profile_registration_button).setOnClickListener {
            LogUtils.dFile("Cart_Fragment", "show_Catalog_Screen()")

            screenManager?.showCatalogScreen(containerViewId)
        }
    }

    private fun showListData() {
        LogUtils.dFile("Cart_Fragment", "showListData()")
        requireView().findViewById<RecyclerView>(R.id.cartList).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.cart_EmptyList_dataContainer).visibility =
            View.GONE
    }

    private fun showEmptyListData() {
        LogUtils.dFile("Cart_Fragment", "showEmptyListData()")
        requireView().findViewById<RecyclerView>(R.id.cartList).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cart_EmptyList_dataContainer).visibility =
            View.VISIBLE
    }

    /**
     * A tapped row opens the product detail screen inside the cart container.
     */
    override fun cartItemClicked(product: CartInfoResult.CartItem) {
        screenManager?.showProductDetailScreen(
            productDomain = product,
            containerViewId
        )
    }

    /**
     * Called by the adapter when it sends a cart update. Ordering stays blocked, and the total
     * shows "...", until the next cartInfo emission runs updateTotalPrice again.
     */
    override fun sentUpdateRequest() {
        orderButtonActive = false
        requireView().findViewById<CustomButton>(R.id.cart_order_button)
            .setText(R.string.label_checking_basket)
        requireView().findViewById<TextView>(R.id.cart_order_total_price).text = "..."
    }

    /**
     * Through the listener interface, this also supplies the adapter with the country used to
     * format prices.
     */
    override fun getCurrentCountry(): CountriesResult.Country {
        return orderViewModel.ordersManager.country
    }

    /**
     * Cart changes are handed to ordersManager, and this fragment redraws only from the cartInfo
     * observer.
     */
    override fun addProductToCart(productId: String, productSize: String) {
        orderViewModel.ordersManager.addProductToCart(productId, productSize)
    }

    override fun removeProductFromCart(productId: String) {
        orderViewModel.ordersManager.removeFromCart(productId)
    }
}
