/*
 * Shows the delivery menu with a Russia row and a world row. Tapping a row asks the screen manager
 * for the details screen, with true for Russia and false for world. The back button removes this
 * fragment from the container id given to init, and the bottom navbar is shown once the view
 * exists.
 */
package ru.lornera.android.fragments.type.delivery

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import io.reactivex.disposables.CompositeDisposable
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.ScreenManager

class DeliveryFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.delivery_fragment

    private val compositeDisposable = CompositeDisposable()

    private var screenManager: ScreenManager? = null
    private var containerViewId: Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupScreenManager()
        setupToolbar()
        setupBottomNavBar()

        // The listeners read screenManager when tapped, not when set up; if it is still null, a
        // tap does nothing.
        requireView().findViewById<ConstraintLayout>(R.id.view_delivery_russia).setOnClickListener {
            screenManager?.showDeliveryDetailsScreen(true)
        }

        requireView().findViewById<ConstraintLayout>(R.id.view_delivery_world).setOnClickListener {
            screenManager?.showDeliveryDetailsScreen(false)
        }
    }

    /**
     * Call this before the back button is used; otherwise goBack removes from container id 0.
     */
    fun init(containerViewId: Int) {
        this.containerViewId = containerViewId
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    fun setupToolbar() {
        setupBackButton()
    }

    private fun setupBackButton() {
        requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle).text =
            getString(R.string.delivery_title)

        requireView().findViewById<FrameLayout>(R.id.backButton_Wrapper)
            .setOnClickListener { goBack() }
    }

    private fun goBack() {
        screenManager?.removeFragment(this, containerViewId)
    }

    /**
     * Casts without a check, so the host activity must be a MainActivity or this throws.
     */
    private fun setupBottomNavBar() {
        (activity as MainActivity).showBottomNavbar()
    }

    /**
     * clear, unlike dispose, leaves the container reusable if the view is rebuilt.
     */
    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }
}
