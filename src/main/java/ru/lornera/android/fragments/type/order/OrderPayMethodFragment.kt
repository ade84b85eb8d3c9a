/*
 * Lets the user choose cash or online payment for an order and shows a summary of the cart before
 * confirmation. Each choice writes its payment code and label, plus an id for cash, into the
 * injected OrderViewModel, and setSelection redraws both options from the stored code. Continue
 * opens a ConfirmOrderDialog with this fragment as its listener. Its OK button opens
 * OrderInProgressFragment and then sends the analytics event.
 */
package ru.lornera.android.fragments.type.order

import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.order_choose_pm_fragment.*
import org.koin.android.ext.android.inject
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.dialogs.ConfirmOrderDialog
import ru.lornera.android.dialogs.interfaces.CommonDialogListener
import ru.lornera.android.helpers.ui.get_Formatted_Price_On_Currency
import ru.lornera.android.viewmodels.OrderViewModel

class OrderPayMethodFragment : BaseOrderFragment(), CommonDialogListener {

    private val orderViewModel: OrderViewModel by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Step 3 of the order flow: set before BaseOrderFragment draws the step bar.
        init(3)

        super.onViewCreated(view, savedInstanceState)

        view_back.setOnClickListener { mainActivity?.screenManager?.popCurrentFragment() }

        order_pay_method_card_cash.setOnClickListener {
            orderViewModel.payment = "internal/1"
            orderViewModel.paymentName = getString(R.string.label_choose_pay_method_button_cash)
            // Only the cash choice writes paymentId; the online choice leaves whatever value is
            // already there.
            orderViewModel.paymentId = "2390810984019098080"
            setSelection()
        }

        order_pay_method_online.setOnClickListener {
            orderViewModel.payment = "internal/2"
            orderViewModel.paymentName = getString(R.string.label_choose_pay_method_button_online)
            setSelection()
        }

        btn_continue.setOnClickListener {
            ConfirmOrderDialog().also {
                it._Tag = OrderPayMethodFragment::class.simpleName
                it.setListener(this)
            }.let { (activity as MainActivity).showDialog(it) }
        }

        // Called once before any click, so a payment already held by the view model is marked as
        // soon as the view is built.
        setSelection()

        orderViewModel.ordersManager.cartInfo.value?.let {
            // A missing cart total or delivery counts as 0.0; for example, total 1000.0 and
            // delivery 250.0 show as 1250.0 in the country's currency.
            val total = it.total ?: 0.0
            val delivery = orderViewModel.ordersManager.deliveryTotal.value ?: 0.0

            txt_total.text = get_Formatted_Price_On_Currency(total + delivery, orderViewModel.ordersManager.country)

            var itemCount = 0
            // Quantities are strings: one that is not a number adds 0, so "2", "x" and "3" give 5.
            it.inner?.values?.forEach { cartItem -> itemCount += cartItem.productQuantity.toIntOrNull() ?: 0 }
            txt_count.text = itemCount.toString()

            // The discount row appears only for a positive discount, which is shown negated (150.0
            // shows as -150.0); zero or null hides it.
            if (it.discountTotal != null && (it.discountTotal ?: 0.0) > 0) {
                it.discountTotal?.let { discount ->
                    txt_discount.text =
                        get_Formatted_Price_On_Currency(-1 * discount, orderViewModel.ordersManager.country)
                }
                view_discount.visibility = View.VISIBLE
            } else {
                view_discount.visibility = View.GONE
            }

            txt_delivery.text = get_Formatted_Price_On_Currency(delivery, orderViewModel.ordersManager.country)
        }
    }

    override fun onOkBtnClick() {
        showFragment(OrderInProgressFragment())
        // The event gets the displayed label from paymentName, not the payment code.
        baseActivity?.analyticsEvents?.selectPaymentMethodEvent(paymentMethodID = orderViewModel.paymentName)
    }

    override fun onCancelBtnClick() {}

    private fun setSelection() {
        // The choice is matched on the payment code; any value other than the two known codes
        // clears both markers.
        when (orderViewModel.payment) {
            "internal/1" -> {
                img_pm_delivery.setImageResource(R.drawable.ic_pm_selected)
                img_pm_online.setImageResource(R.drawable.ic_pm_not_selected)
                order_pay_method_card_cash_selection.visibility = View.VISIBLE
                order_pay_method_online_selection.visibility = View.GONE
            }
            "internal/2" -> {
                img_pm_delivery.setImageResource(R.drawable.ic_pm_not_selected)
                img_pm_online.setImageResource(R.drawable.ic_pm_selected)
                order_pay_method_card_cash_selection.visibility = View.GONE
                order_pay_method_online_selection.visibility = View.VISIBLE
            } else -> {
                img_pm_delivery.setImageResource(R.drawable.ic_pm_not_selected)
                img_pm_online.setImageResource(R.drawable.ic_pm_not_selected)
                order_pay_method_card_cash_selection.visibility = View.GONE
                order_pay_method_online_selection.visibility = View.GONE
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.order_choose_pm_fragment

}
