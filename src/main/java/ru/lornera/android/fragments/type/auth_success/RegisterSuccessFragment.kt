/*
 * Shows a success screen with the toolbar's country button hidden and the bottom navigation bar
 * hidden, and closes the soft keyboard on creation. The continue button removes the fragment from
 * the container passed to init and shows the bottom bar again. It then opens the profile, cart or
 * showcase screen depending on that container. The screen manager is read from the host activity
 * in onViewCreated, so when it is null, removal and every navigation call are skipped.
 */
package ru.lornera.android.fragments.type.auth_success

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

import io.reactivex.disposables.CompositeDisposable

import ru.lornera.android.R
import ru.lornera.android.activities.BaseActivity
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.MainActivity_Container_Type
import ru.lornera.android.navigation.ScreenManager

class RegisterSuccessFragment : BaseFragment() {

    /**
     * ==================
     * Variables
     * ==================
     */

    private var containerViewId = 0
    private var screenManager: ScreenManager? = null

    private val compositeDisposable = CompositeDisposable()

    override fun getLayoutId(): Int = R.layout.register_success_fragment

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        setupScreenManager()
        setupToolbar()
        setupBottomNavBar()

        //продолжить
        requireView().findViewById<AppCompatButton>(R.id.btn_continue).setOnClickListener {
            goBack()
            // Picks the next screen from the container the fragment was opened in. The profile
            // container opens the profile screen and the cart container opens the cart. Any id
            // matching neither, such as the 0 left when init was never called, opens the showcase.
            when (containerViewId) {
                MainActivity_Container_Type.Profile_Container.containerViewId -> {
                    screenManager?.showProfileScreen()
                }
                MainActivity_Container_Type.Cart_Container.containerViewId -> {
                    screenManager?.showCartScreen()
                }
                else -> {
                    screenManager?.showShowcaseScreen()
                }
            }
        }

        //hide keyboard
        mainActivity?.hideSoftKeyboard(mainActivity as BaseActivity)
    }

    /**
     * ======================
     * Support Fragment
     * ======================
     */

    fun init(
        containerViewId: Int
    ) {
        this.containerViewId = containerViewId
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    /**
     * ===============
     * Toolbar
     * ===============
     */

    fun setupToolbar() {
        requireView().findViewById<ConstraintLayout>(R.id.showcase_toolbar_chooseCountryButton_Wrapper).visibility = View.GONE
    }

    private fun goBack() {
        if (screenManager != null) {
            // The bottom bar is shown again only when removal goes through; with no screen manager
            // it stays hidden.
            screenManager!!.removeFragment(this, this.containerViewId)
            (activity as MainActivity).showBottomNavbar()
        }
    }

    /**
     * =====================
     * Navigation
     * =====================
     */

    private fun setupBottomNavBar() {
        (activity as MainActivity).hideBottomNavbar()
    }

    /**
     * ======================
     * Destroy
     * ======================
     */

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }
}
