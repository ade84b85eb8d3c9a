/*
 * Shows the question-and-answer screen. Its toolbar is titled with the label_qa string and has a
 * back control that removes this fragment from its container through the activity's screen
 * manager. init must supply the container id before the back press. onViewCreated resolves the
 * screen manager before it wires the click handler that uses it, and it shows the bottom
 * navigation bar each time the view is created.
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

class FaqFragment : BaseFragment() {

    private var screenManager: ScreenManager? = null

    private var containerViewId: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.faq_fragment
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
        // If mainActivity is unavailable this stays null, so goBack has no effect.
        screenManager = mainActivity?.screenManager
    }

    fun setupToolbar() {
        setupBackButton()
    }

    private fun setupBackButton() {
        requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle).text = getString(R.string.label_qa)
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
