/*
 * Common base for the app's fragments. It inflates the layout given by getLayoutId, then locks the
 * activity to portrait and hides MainActivity's progress bar once the view exists. It logs attach,
 * view creation, resume, pause, destroy and detach under the UI tag. Helpers pass toasts, popups
 * and progress bar calls on to MainActivity and look up colors and drawables; onBackPressed
 * returns false unless a subclass overrides it.
 */
package ru.lornera.android.fragments

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import ru.lornera.android.R
import ru.lornera.android.activities.BaseActivity
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.navigation.show_Custom_Toast
import ru.lornera.android.popups.create_Popup_Window
import ru.lornera.android.utils.logging.LogUtils

abstract class BaseFragment : Fragment() {

    /**
     * Set in onCreateView; because it is lateinit, reading it before then throws.
     */
    open lateinit var fragmentView: View
    var isRoot: Boolean = false
    var mainActivity: MainActivity? = null

    var fragmentTag: String = ""

    open fun onBackPressed(): Boolean {
        return false
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        LogUtils.dFile("UI", this::class.simpleName + ":" + "onCreateView")
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(getLayoutId(), container, false)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        mainActivity = activity as MainActivity
        mainActivity?.hideProgressbar()
    }

    protected val baseActivity: BaseActivity? @JvmName("baseActivity_") get() = getBaseActivity()

    protected fun getBaseActivity(): BaseActivity? {
        return activity as? BaseActivity
    }

    fun showCustomToast(textResId: Int) {
        // Inflated with a null parent because the toast view is not part of this fragment's view
        // hierarchy.
        val toastLayout = layoutInflater.inflate(R.layout.toast, null)

        val textString = getString(textResId)

        val textView = toastLayout.findViewById<TextView>(R.id.toast_layout_text)
        textView.text = textString

        context?.let { show_Custom_Toast(it, toastLayout) }
    }

    fun createPopupWindow(width: Int, popupView: View): PopupWindow {
        return create_Popup_Window(width, popupView = popupView)
    }


    /**
     * The as? cast makes this helper and the two progress bar helpers below do nothing when the
     * host is not a MainActivity.
     */
    fun showPopupWindow(popupWindow: PopupWindow) {
        (activity as? MainActivity)?.showPopupWindow(popupWindow)
    }

    fun hideProgressBar() {
        (activity as? MainActivity)?.hideProgressbar()
    }

    fun showProgressBar() {
        (activity as? MainActivity)?.showProgressbar()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        LogUtils.dFile("UI", this::class.simpleName + ":" + "onAttach")
    }

    override fun onResume() {
        super.onResume()

        LogUtils.dFile("UI", this::class.simpleName + ":" + "onResume")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.dFile("UI", this::class.simpleName + ":" + "onDestroy")
    }

    override fun onPause() {
        super.onPause()
        LogUtils.dFile("UI", this::class.simpleName + ":" + "onPause")
    }

    override fun onDetach() {
        super.onDetach()

        LogUtils.dFile("UI", this::class.simpleName + ":" + "onDetach")
    }

    fun getColor(color: Int, theme: Resources.Theme? = null): Int {
        // The overload that takes a theme exists from API 23; older devices use the one-argument
        // form and ignore theme.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resources.getColor(color, theme)
        } else {
            resources.getColor(color)
        }
    }

    /**
     * ResourcesCompat handles the API differences itself, so no version check is needed here.
     */
    fun getDrawable(drawableId: Int, theme: Resources.Theme? = null): Drawable? {
        return ResourcesCompat.getDrawable(
            resources,
            drawableId,
            theme
        )
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a hidden fragment again does not rerun onViewCreated, so the progress bar is
        // hidden here as well.
        if (!hidden)
            (activity as? MainActivity)?.hideProgressbar()
    }

}
