/*
 * Places the order and waits for its outcome, moving to the failed, payment or finished screen.
 * onViewCreated registers every observer first, then calls makeOrder and shows the progress bar,
 * so no result is missed. A confirm result with no orderId fails, a non-empty payment URL opens
 * payment, and otherwise the delivery state is polled by order id. Each lookup failure retries
 * after a second until the limit, then the finished screen is shown anyway.
 */
package ru.lornera.android.fragments.type.order

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import org.koin.android.ext.android.inject
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.domain.models.cart.ConfirmCartResult
import ru.lornera.android.utils.logging.LogUtils
import ru.lornera.android.viewmodels.OrderViewModel
import ru.lornera.android.viewmodels.TrackOrderViewModel

class OrderInProgressFragment : BaseOrderFragment() {
    private val orderViewModel by inject<OrderViewModel>()
    private val trackOrderViewModel by inject<TrackOrderViewModel>()
    /**
     * Counts failed lookups for the current order id, and is reset whenever a new search starts
     * from a confirm result.
     */
    private var repeatCount = 0
    override fun getLayoutId(): Int {
        return R.layout.order_in_progress_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        orderViewModel.ordersManager.confirmCartResult.observe(viewLifecycleOwner,
            Observer { confirmCartResult: ConfirmCartResult? ->
                confirmCartResult ?: return@Observer
                LogUtils.dFile("OrderInProgressFragment", "confirmCartResult.observe $confirmCartResult")
                if (confirmCartResult.orderId == null) {
                    (activity as MainActivity).hideProgressbar()
                    showFragment(OrderFailedFragment().also { it.init() })
                } else {
                    // An empty URL is treated like no URL, so the order goes to tracking instead
                    // of payment.
                    if (confirmCartResult.url != null && confirmCartResult.url!!.isNotEmpty()) {
                        (activity as MainActivity).hideProgressbar()
                        // Tracking stops before leaving, so a later delivery response cannot
                        // navigate away from the payment screen.
                        trackOrderViewModel.stopObserving(viewLifecycleOwner)
                        showFragment(OrderPaymentFragment().also { it.init(confirmCartResult) })
                    } else {
                        repeatCount = 0
                        trackOrderViewModel.search(confirmCartResult.orderId.toString())
                    }
                }
            })

        orderViewModel.ordersManager.failure.observe(viewLifecycleOwner, Observer {
            (activity as MainActivity).hideProgressbar()
            showFragment(OrderFailedFragment().also { it.init() })
        })

        trackOrderViewModel.deliveryResponse.observe(viewLifecycleOwner, Observer {
            it?.let { showOrderFinishedFragment() }
        })

        // Retries the order state lookup up to 10 times before giving up
        trackOrderViewModel.deliveryResponseFailure.observe(viewLifecycleOwner, Observer {
            // Trace: failures 1 to 9 each schedule a retry, and the tenth failure reaches 10,
            // fails the check and leaves for the finished screen.
            repeatCount++
            if (repeatCount < 10) {
                // The retry is posted a second later, so the main thread is not held meanwhile.
                requireView().postDelayed({
                    // The order id is read from the current confirm result when the retry fires,
                    // and nothing is searched if it has no orderId.
                    val cartResult = orderViewModel.ordersManager.confirmCartResult.value
                    cartResult?.orderId?.let {
                        trackOrderViewModel.search(it.toString())
                    }
                }, 1000)
            } else {
                showOrderFinishedFragment()
            }
        })

        // The analytics object may be null if no base activity is attached.
        orderViewModel.makeOrder(baseActivity?.analyticsEvents)
        (activity as MainActivity).showProgressbar()
    }

    /**
     * This is the shared exit for success and for exhausted retries, and it stops tracking first
     * so no further response triggers it again.
     */
    private fun showOrderFinishedFragment() {
        trackOrderViewModel.stopObserving(viewLifecycleOwner)
        (activity as MainActivity).hideProgressbar()
        showFragment(OrderFinishedFragment())
    }

}
