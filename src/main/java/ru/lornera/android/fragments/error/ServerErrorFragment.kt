/*
 * Shows a server error screen with a try-again button and hides the bottom navigation bar while it
 * is shown. Try-again posts a "TRY_AGAIN" fragment result, removes this fragment from
 * containerViewId through the host's screen manager and opens the showcase screen. The bar is
 * shown again on that path and also when the view is destroyed.
 */
package ru.lornera.android.fragments.error

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult

import org.koin.android.ext.android.inject

import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.viewmodels.ServerErrorViewModel

class ServerErrorFragment : BaseFragment() {

    /**
     * Public so the caller can set the container before showing the fragment; it stays 0
     * otherwise.
     */
    var containerViewId = 0
    private var screenManager: ScreenManager? = null
    private val viewModel by inject<ServerErrorViewModel>()

    override fun getLayoutId() = R.layout.server_error_fragment

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        screenManager = mainActivity?.screenManager

        //вернуться на главный экран
        requireView().findViewById<AppCompatButton>(R.id.btn_try_again).setOnClickListener {
            setFragmentResult(
                "TRY_AGAIN",
                bundleOf()
            )
            closeFragment()
            screenManager?.showShowcaseScreen()
        }

        (activity as? MainActivity)?.hideBottomNavbar()
    }

    override fun onDestroyView() {
        (activity as? MainActivity)?.showBottomNavbar()
        super.onDestroyView()
    }

    private fun closeFragment() {
        screenManager?.removeFragment(this, containerViewId)
        (activity as? MainActivity)?.showBottomNavbar()
    }
}
