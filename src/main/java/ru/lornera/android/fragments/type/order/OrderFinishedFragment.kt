/*
 * Shows the order-success screen and starts the after-order steps. On view creation it reads the
 * tracking view model's last delivery response into the success message and clears it. It then
 * sends the finished and created analytics events and starts a one-second timer that opens the
 * rate-app dialog. Last, it begins a new cart session and loads cart info. Both back controls
 * return to the orders list, and the timer is kept in a field so onDestroyView can cancel it.
 */
package ru.lornera.android.fragments.type.order

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import org.koin.android.ext.android.inject
import ru.lornera.android.R
import ru.lornera.android.activities.BaseActivity
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.dialogs.RateAppDialog
import ru.lornera.android.dialogs.interfaces.RateAppDialogListener
import ru.lornera.android.domain.models.delivery.GetDeliveryStateResult
import ru.lornera.android.viewmodels.OrderViewModel
import ru.lornera.android.viewmodels.TrackOrderViewModel

class OrderFinishedFragment : BaseOrderFragment(), RateAppDialogListener {
    private val orderViewModel by inject<OrderViewModel>()
    private val trackOrderViewModel by inject<TrackOrderViewModel>()
    /**
     * Held only so onDestroyView can cancel a pending dialog; null until onViewCreated starts the
     * timer.
     */
    private var rateTimer: CountDownTimer? = null

    override fun getLayoutId(): Int {
        return R.layout.order_finished_fragment
    }

    /**
     * The cancel action does nothing on this screen, because the order is already placed.
     */
    override fun onCancelBtnClick() {}
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CardView>(R.id.view_back).setOnClickListener { showMyOrdersFragment() }
        requireView().findViewById<AppCompatButton>(R.id.btn_continue).setOnClickListener { showMyOrdersFragment() }

        // The value is null when the in-progress screen gave up after repeated lookup failures, so
        // the message then gets a null order number.
        setLayoutOrderFinished(trackOrderViewModel.deliveryResponse.value)
        // Clearing the response means a later observer of deliveryResponse, such as the
        // in-progress screen, does not receive this order's result again and jump straight here.
        trackOrderViewModel.deliveryResponse.value = null

        // A single 1000 ms interval makes this a one-shot delay: onFinish runs once after one
        // second, and onTick is unused. A screen left before then cancels it (onDestroyView).
        val timer = object: CountDownTimer(1000, 1000) {
            override fun onTick(millisUntilFinished: Long) { }
            override fun onFinish() {
                cancel()
                val rateAppDialog = RateAppDialog()
                rateAppDialog._Tag = OrderFinishedFragment::class.simpleName
                rateAppDialog.setListener(this@OrderFinishedFragment)
                (activity as BaseActivity).showDialog(rateAppDialog)
            }
        }
        rateTimer = timer.start()

        // These calls run after the order is placed, so cart info is fetched once the new cart
        // session id exists.
        orderViewModel.ordersManager.createCurrentCartSessionId()
        orderViewModel.ordersManager.getCartInfo()
    }

    private fun setLayoutOrderFinished(orderResult: GetDeliveryStateResult?) {
        (activity as MainActivity).hideProgressbar()
        val txtSuccessMess = requireView().findViewById<TextView>(R.id.txt_success_mess)
        // orderNumber is formatted into the string resource and is reused below as transaction_id.
        txtSuccessMess.text = getString(R.string.label_order_success_message, orderResult?.orderNumber)

        //Аналитика
        val properties = bundleOf(
            "purchase_revenue" to (orderViewModel.price ?: 0),
            "currency" to orderViewModel.currency,
            "shipping_value" to (orderViewModel.deliveryPrice ?: 0),
            "deliveryName" to orderViewModel.deliveryName,
            "country" to orderViewModel.country,
            "city" to orderViewModel.city,
            "paymentName" to orderViewModel.paymentName,
            "needFeedback" to if (orderViewModel.feedback == 1) "yes" else "no",
            "transaction_id" to orderResult?.orderNumber
        )

        //Отправляем событие в аналитику
        baseActivity?.analyticsEvents?.orderFinishedEvent(properties)
        // A missing price is sent as the string "0", and a price of 1500 is sent as "1500".
        baseActivity?.analyticsEvents?.orderCreatedEvent((orderViewModel.price ?: 0).toString())

    }

    override fun onDestroyView() {
        rateTimer?.cancel()
        super.onDestroyView()
    }

    /**
     * Every rating marks the app as rated in the view model, then opens the store listing through
     * an ACTION_VIEW intent on a market URI.
     */
    override fun onRateBtnClick(starsCount: Int) {
        orderViewModel.setAppRated()
        startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=ru.lornera.android")))
    }

}
