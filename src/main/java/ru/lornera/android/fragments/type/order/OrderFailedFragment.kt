/*
 * Shows the order-failure screen. The back card and the continue button both lead to the cart
 * through showCartFragment. init passes -1 to the base class's init.
 */
package ru.lornera.android.fragments.type.order

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import ru.lornera.android.R

class OrderFailedFragment : BaseOrderFragment() {

    fun init() {
        super.init(-1)
    }

    override fun getLayoutId(): Int {
        return R.layout.order_failed_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragmentView = this.requireView()
        fragmentView.findViewById<CardView>(R.id.view_back).setOnClickListener { showCartFragment() }
        fragmentView.findViewById<AppCompatButton>(R.id.btn_continue)
            .setOnClickListener { showCartFragment() }
    }
}
