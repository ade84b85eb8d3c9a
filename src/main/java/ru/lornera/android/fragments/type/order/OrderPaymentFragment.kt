package ru.lornera.android.fragments.type.order

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import kotlinx.android.synthetic.main.order_payment_fragment.*
import org.koin.android.ext.android.inject
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.domain.models.cart.ConfirmCartResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.MainActivity_Container_Type
import ru.lornera.android.utils.logging.LogUtils
import ru.lornera.android.viewmodels.TrackOrderViewModel

/**
 * Shows the payment page returned when the cart was confirmed. init must be called before the view
 * is created; a fragment the system makes again reads the response back from its arguments.
 */
class OrderPaymentFragment: BaseFragment() {

    companion object {
        const val FAILURE_CALLBACK_URL = "https://shop.example/callback/sberbank/fail"
        const val SUCCESS_CALLBACK_URL = "https://shop.example/callback/sberbank/success"
    }

    private lateinit var response: ConfirmCartResult
    private val trackOrderViewModel: TrackOrderViewModel by inject()

    private var repeatCount = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        if (!::response.isInitialized) response = ConfirmCartResult(arguments?.get("orderId") as Int?, arguments?.getString("url"))

        setupToolbar()

        // With a null url nothing is loaded, and the screen waits on the toolbar or back button.
        response.url?.let { url ->
            wv.webViewClient = OrderPaymentClient()
            wv.settings.javaScriptEnabled = true
            wv.loadUrl(url)
        }

        // Any non-null delivery response ends the flow on the finished screen.
        trackOrderViewModel.deliveryResponse.observe(viewLifecycleOwner) {
            if (it != null) {
                showOrderFinishedFragment()
            }
        }

        // Retry the delivery state request once a second, up to 10 attempts
        trackOrderViewModel.deliveryResponseFailure.observe(viewLifecycleOwner) {
            // This counts failed lookups. After the 10th failure the finished screen is shown
            // regardless.
            repeatCount ++

            if (repeatCount < 10) {
                // The retry is posted a second later, so the main thread is not held meanwhile.
                requireView().postDelayed({ trackOrderViewModel.search(response.orderId.toString()) }, 1000)
            } else {
                showOrderFinishedFragment()
            }
        }
    }

    fun init(response: ConfirmCartResult) {
        this.response = response
        // also kept in the arguments, for the fragment the system makes again (rotation, restore)
        arguments = bundleOf("orderId" to response.orderId, "url" to response.url)
    }

    private fun setupToolbar() {
        toolbar_fragmentTitle.setText(R.string.label_order_payment)

        back_arrow.setOnClickListener {
            // The toolbar arrow behaves the same as system back.
            OrderFailedFragment()
                .also { it.init() }
                .let { showFragment(it) }
        }
    }

    fun showFragment(fragment: BaseFragment) {
        // Leaving the payment: later order states (e.g. of the track screen) are not for it
        trackOrderViewModel.stopObserving(viewLifecycleOwner)
        baseActivity?.let { it.hideSoftKeyboard(it) }
        mainActivity?.screenManager?.addFragment(
            MainActivity_Container_Type.Cart_Container.containerViewId,
            fragment,
        )
    }

    inner class OrderPaymentClient: WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            LogUtils.dFile("ORDER", "catch url=[$url]")

            // The match uses contains, so callback URLs with added query parameters still match.
            if (url.contains(OrderPaymentFragment.SUCCESS_CALLBACK_URL)) {

                (activity as MainActivity).showProgressbar()

                // Resetting the counter gives every success callback a full set of retries.
                repeatCount = 0
                trackOrderViewModel.search(response.orderId.toString())
            }
            else if (url.contains(OrderPaymentFragment.FAILURE_CALLBACK_URL)) {
                OrderFailedFragment()
                    .also { it.init() }
                    .let { showFragment(it) }
            }

            // This returns the base WebViewClient result, so the WebView still loads the callback
            // URL itself.
            return super.shouldOverrideUrlLoading(view, url)
        }

    }

    override fun onBackPressed(): Boolean {
        OrderFailedFragment()
            .also { it.init() }
            .let { showFragment(it) }
        // Returning true consumes back, so the failure screen replaces default navigation.
        return true
    }

    private fun showOrderFinishedFragment() {
        (activity as MainActivity).hideProgressbar()
        showFragment(OrderFinishedFragment())
    }

    override fun getLayoutId(): Int = R.layout.order_payment_fragment

}
