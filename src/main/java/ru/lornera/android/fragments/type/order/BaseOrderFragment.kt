/*
 * Base for checkout screens that keeps a step index set through init before the view is created.
 * When the view is created, that index decides whether the progress bar and order title are set up
 * and what the back arrow does. Its navigation helpers go through mainActivity's screenManager and
 * add screens to the cart container.
 */
package ru.lornera.android.fragments.type.order

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ru.lornera.android.R
import ru.lornera.android.activities.BaseActivity
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.MainActivity_Container_Type

abstract class BaseOrderFragment : BaseFragment() {
    open fun containerId(): Int {
        return MainActivity_Container_Type.Cart_Container.containerViewId
    }

    /**
     * -1 means the screen is outside the step sequence; init must run before onViewCreated for the
     * step to affect bars and back behaviour.
     */
    private var step = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only when step is 0 or more, so such layouts must contain both scroll_bar and
        // toolbar_fragmentTitle.
        if (step >= 0) setupBars()
        setupBackButton()
    }

    open fun init(step: Int) {
        this.step = step
    }

    private fun setupBars() {
        requireView().findViewById<OrderProgressToolBar>(R.id.scroll_bar).setOffset(step)
        requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle).setText(R.string.label_create_order)
    }

    open fun setupBackButton() {
        // Nullable because a layout may have no back arrow, in which case no listener is attached.
        val back: ImageView? = requireView().findViewById(R.id.back_arrow)
        back?.setOnClickListener {
            // Inside the order flow go back one step, otherwise return to the cart
            if (step >= 0) mainActivity?.screenManager?.popCurrentFragment()
            else showCartFragment()
        }
    }

    fun showFragment(fragment: BaseFragment) {
        val activity: BaseActivity? = baseActivity
        // The soft keyboard is hidden before the next screen is added.
        activity?.hideSoftKeyboard(activity)
        mainActivity?.screenManager?.addFragment(MainActivity_Container_Type.Cart_Container.containerViewId, fragment)
    }

    fun showCartFragment() {
        mainActivity?.screenManager?.showCartScreen()
    }

    fun showMyOrdersFragment(){
        // The profile screen is shown first and the orders screen second.
        mainActivity?.screenManager?.showProfileScreen()
        mainActivity?.screenManager?.showMyOrdersScreen()
    }
}
