/*
 * Shared base for the app's activities: it builds the screen from the layout id a subclass
 * supplies, lets the subclass set it up, and then tracks soft keyboard visibility with a layout
 * listener on the root view. Each instance installs itself as the default uncaught exception
 * handler, logging a crash to file before closing the task and passing it on. Helpers show
 * fullscreen dialogs by tag, hide the keyboard when non-text views are touched, and show or hide
 * the keyboard according to the tracked visibility.
 */
package ru.lornera.android.activities

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import ru.lornera.android.R
import ru.lornera.android.dialogs.BaseFullscreenDialog
import ru.lornera.android.helpers.enums.Permission_Codes
import ru.lornera.android.utils.AnalyticsEvents
import ru.lornera.android.utils.android.PermissionUtils
import ru.lornera.android.utils.logging.LogUtils

abstract class BaseActivity : AppCompatActivity(), Thread.UncaughtExceptionHandler {

    var analyticsEvents: AnalyticsEvents? = null
    /**
     * Updated on every global layout of the root view and starts as false; hideHardKeyboard and
     * showHardKeyboard read it to decide whether a toggle is needed.
     */
    var isKeyboardOpened: MutableLiveData<Boolean> = MutableLiveData(false)
    /** The handler in place before the first BaseActivity; a crash is handed on to it once logged. */
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analyticsEvents = AnalyticsEvents(applicationContext)

        // Replaces the process-wide handler for every thread; each BaseActivity created installs
        // itself, so the most recent one handles crashes, then hands them on to the handler that
        // was there before any BaseActivity.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler().let { (it as? BaseActivity)?.previousHandler ?: it }
        Thread.setDefaultUncaughtExceptionHandler(this)

        // The layout must be set before initActivity and setupKeyboardListener, which looks up
        // mainActivity_rootLayout. So every layout returned by getLayoutId needs a view with that
        // id, or the lookup fails.
        setContentView(getLayoutId())
        initActivity(savedInstanceState)

        setupKeyboardListener()

        analyticsEvents?.appStartEvent()
    }

    protected open fun initActivity(savedInstanceState: Bundle?) {}
    abstract fun getLayoutId(): Int

    override fun uncaughtException(t: Thread, e: Throwable) {
        LogUtils.dFile("UI", "thread ${t.name} exception: ${e.stackTraceToString()}")
        // Closes all activities of this task before the previous handler runs; when there is no
        // previous handler, nothing further happens here.
        finishAffinity()
        previousHandler?.uncaughtException(t, e)
    }

    fun showDialog(dialogFragment: BaseFullscreenDialog?) {
        if (dialogFragment == null) {
            return
        }

        val tag = dialogFragment._Tag
        if(TextUtils.isEmpty(tag))
            return

        val ft = supportFragmentManager.beginTransaction()

        // Removing any fragment already under the same tag, in the same transaction, leaves at
        // most one dialog with that tag on screen.
        val prev = supportFragmentManager.findFragmentByTag(tag)
        if (prev != null) {
            ft.remove(prev)
        }

        dialogFragment.show(ft, tag)
    }

    fun setupUI(view: View) {
        if (view !is EditText) {
            // Replaces any touch listener the view already had; returning false leaves the touch
            // unconsumed, so the view's own touch handling still runs.
            view.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    hideSoftKeyboard(this@BaseActivity)
                    return false
                }
            })
        }

        // If a layout container, iterate over children and seed recursion.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val innerView = view.getChildAt(i)
                setupUI(innerView)
            }
        }
    }

    fun hideSoftKeyboard(activity: BaseActivity) {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            (currentFocus ?: View(this)).windowToken,
            0
        )
    }

    fun requestCallPhonePermissions() {
        PermissionUtils.request_Permissions_For_CallPhone(this, Permission_Codes.CallPhone.value)
    }

    fun hideHardKeyboard() {
        // toggleSoftInput flips the current state, so without this check a call while the keyboard
        // is hidden would open it.
        if(isKeyboardOpened.value == false)
            return

        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
    }

    fun showHardKeyboard() {
        if(isKeyboardOpened.value == true)
            return

        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    private fun setupKeyboardListener() {
        val activityRootView: View = findViewById(R.id.mainActivity_rootLayout)
         activityRootView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rootView = activityRootView.rootView

                // getWindowVisibleDisplayFrame умеет показывать размер дисплея без учета статус бара
                val rect = Rect()
                rootView.getWindowVisibleDisplayFrame(rect)

                // Counts the pixels at the bottom that are hidden from the visible frame. For
                // example, at density 2.75 the threshold is 275 px, so a 900 px difference counts
                // as open and a 48 px one does not.
                val heightDiff = rootView.bottom - rect.bottom
                // Примерный порог для определения видимости клавиатуры
                val keyboardThreshold = 100 * resources.displayMetrics.density // 100 dp в пикселях
                isKeyboardOpened.value = heightDiff > keyboardThreshold
            }
        })
    }
}
