/*
 * Shows the about screen: it sets the toolbar title and a version label, keeps the bottom
 * navigation bar visible, and wires the back button to remove the fragment from the container
 * passed to init. The version label also counts taps, and the fifth tap starts the log email. The
 * screen manager is read from the host activity once the view exists. Back navigation therefore
 * works only after onViewCreated, and only when that manager is non-null.
 */
package ru.lornera.android.fragments.about

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import io.reactivex.disposables.CompositeDisposable

import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.utils.EmailUtils
import ru.lornera.android.utils.android.DeviceUtils

class AboutFragment : BaseFragment() {

    /**
     * Container the fragment sits in. It is set by init and handed back to removeFragment on
     * leaving, so init must run before the back button is used or 0 is passed.
     */
    private var containerViewId = 0
    private var screenManager: ScreenManager? = null
    /**
     * Counts taps on the version label for the life of this instance. It is never reset, so after
     * the fifth tap every further tap falls outside both branches and does nothing.
     */
    private var versionClickCount = 0

    private val compositeDisposable = CompositeDisposable()

    override fun getLayoutId(): Int = R.layout.about_fragment

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupScreenManager()
        setupToolbar()
        setupBottomNavBar()
        requireView().findViewById<TextView>(R.id.txt_version).text = getString(R.string.label_version, DeviceUtils.appVersion)
        // Clicking the version five times sends the logs
        requireView().findViewById<TextView>(R.id.txt_version).setOnClickListener {
            versionClickCount++
            if (versionClickCount !in 2..4) {
                if (versionClickCount == 5) {
                    Toast.makeText(context, "Send logs enabled", Toast.LENGTH_SHORT).show()
                    EmailUtils.sendLogs(
                        requireContext(), "", "", "",
                        "", arrayListOf()
                    )
                }
            } else {
                Toast.makeText(
                    context,
                    "Left clicks: ${5 - versionClickCount}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    fun init(
        containerViewId: Int
    ) {
        this.containerViewId = containerViewId
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    fun setupToolbar() {
        setupBackButton()
    }

    /**
     * ===============
     * Toolbar
     * ===============
     */

    private fun setupBackButton() {
        requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle).text = getString(R.string.label_about)
        requireView().findViewById<FrameLayout>(R.id.backButton_Wrapper).setOnClickListener {
            goBack()
        }
    }

    private fun goBack() {
        if (screenManager != null) {
            screenManager!!.removeFragment(this, this.containerViewId)
        }
    }

    private fun setupBottomNavBar() {
        (activity as MainActivity).showBottomNavbar()
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }
}
