/*
 * Shows the terms screen with a titled toolbar and a back control that removes the screen from its
 * container through the activity's screen manager. Unlike the sibling screens, init also takes a
 * flag that decides whether onViewCreated shows or hides the bottom navigation bar. init must run
 * before the view is created for the flag to apply. Otherwise the default of true keeps the bar
 * visible.
 */
package ru.lornera.android.fragments.type.terms_and_conditions

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.ScreenManager

class TermsFragment : BaseFragment() {

    private var screenManager: ScreenManager? = null

    private var containerViewId: Int = 0
    private var showNavBar: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.terms_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupScreenManager()
        setupToolbar()
        setupBottomNavBar()
    }

    fun init(containerViewId: Int, showNavBar: Boolean) {
        this.containerViewId = containerViewId
        this.showNavBar = showNavBar
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    fun setupToolbar() {
        setupBackButton()
    }

    private fun setupBackButton() {
        requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle).text = getString(R.string.terms_title)
        requireView().findViewById<FrameLayout>(R.id.backButton_Wrapper).setOnClickListener {
            goBack()
        }
    }

    private fun goBack() {
        // This does nothing when screenManager stayed null because mainActivity was unavailable at
        // view creation.
        screenManager?.removeFragment(this, containerViewId)
    }

    private fun setupBottomNavBar() {
        if (showNavBar) {
            (activity as MainActivity).showBottomNavbar()
        } else {
            (activity as MainActivity).hideBottomNavbar()
        }

    }
}
