/*
 * Shows delivery details in a Russia or world variant, chosen by the isRf flag that init stores;
 * the flag picks both the layout and the toolbar title. Once the view exists it caches the screen
 * manager, wires back to remove this fragment and shows the bottom navbar.
 */
package ru.lornera.android.fragments.type.delivery

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.viewmodels.DeliveryViewModel

class DeliveryDetailsFragment : BaseFragment() {
    /**
     * isRf is read at the moment this is called, so init must run first; if it never runs, the
     * flag stays false and the world layout is used.
     */
    override fun getLayoutId(): Int = (if (isRf) R.layout.delivery_rf_details_fragment else R.layout.delivery_world_details_fragment)

    private val viewModel: DeliveryViewModel by inject()

    private val compositeDisposable = CompositeDisposable()

    /**
     * Null until setupScreenManager runs; the safe call in goBack then makes a back click do
     * nothing.
     */
    private var screenManager: ScreenManager? = null
    private var containerViewId: Int = 0
    private var isRf: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupScreenManager()
        setupToolbar()
        setupBottomNavBar()
    }

    fun init(containerViewId: Int, isRf: Boolean) {
        this.containerViewId = containerViewId
        this.isRf = isRf
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    fun setupToolbar() {
        setupBackButton()
    }

    private fun setupBackButton() {
        requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle).text =
            getString(if (isRf) R.string.delivery_rf else R.string.delivery_world)

        requireView().findViewById<FrameLayout>(R.id.backButton_Wrapper)
            .setOnClickListener { goBack() }
    }

    /**
     * Removes this fragment from the container id passed to init; if init never ran, that id is 0.
     */
    private fun goBack() {
        screenManager?.removeFragment(this, containerViewId)
    }

    private fun setupBottomNavBar() {
        (activity as MainActivity).showBottomNavbar()
    }

    /**
     * clear disposes the held subscriptions but keeps the container usable if the view is created
     * again.
     */
    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }
}
