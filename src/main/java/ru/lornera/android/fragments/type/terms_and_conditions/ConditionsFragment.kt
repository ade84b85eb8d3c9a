/*
 * Shows a static conditions screen whose toolbar carries a title and a back control that closes
 * the screen through the activity's screen manager. The host must call init with the container id
 * before the back press, because goBack passes that id to removeFragment. onViewCreated looks up
 * the screen manager before it wires the toolbar, since the click handler reads it, and then shows
 * the bottom navigation bar.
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

class ConditionsFragment : BaseFragment() {

    private var screenManager: ScreenManager? = null

    /**
     * This stays 0 until init runs, and in that case removeFragment receives 0 as the container.
     */
    private var containerViewId: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.conditions_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupScreenManager()
        setupToolbar()
        setupBottomNavBar()
    }

    fun init(containerViewId: Int) {
        this.containerViewId = containerViewId
    }

    fun setupScreenManager() {
        // This stays null when mainActivity is null, and the back button then does nothing.
        screenManager = mainActivity?.screenManager
    }

    fun setupToolbar() {
        setupBackButton()
    }

    private fun setupBackButton() {
        requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle).text = getString(R.string.conditions_title)
        requireView().findViewById<FrameLayout>(R.id.backButton_Wrapper).setOnClickListener {
            goBack()
        }
    }

    private fun goBack() {
        screenManager?.removeFragment(this, containerViewId)
    }

    private fun setupBottomNavBar() {
        (activity as MainActivity).showBottomNavbar()
    }
}
