/*
 * Builds a PopupWindow from a content view with optional animation, background, focus and
 * outside-touch settings, then shows it just above an anchor view.
 */
package ru.lornera.android.popups

import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import androidx.core.content.ContextCompat

/**
 * By default the popup sizes to its content.
 */
fun create_Popup_Window(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                        popupView: View,
                        animation_ResId: Int = 0,
                        background_ResId: Int = 0,
                        is_Focusable: Boolean = false,
                        is_Outside_Touchable: Boolean = false): PopupWindow {
    return PopupWindow(popupView, width, height).apply {
        // A resource ID of zero or less leaves the animation style untouched.
        if(animation_ResId > 0) animationStyle = animation_ResId
        // A drawable or colour resource; zero keeps the default background.
        if(background_ResId > 0) setBackgroundDrawable(ContextCompat.getDrawable(popupView.context, background_ResId))
        isFocusable = is_Focusable
        isOutsideTouchable = is_Outside_Touchable
        update()
    }
}


fun show_PopupWindow(popupWindow : PopupWindow, parent_View: View){
    val anchorLocation : IntArray = intArrayOf(0, 0)
    parent_View.getLocationOnScreen(anchorLocation)

    val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    // Measuring with UNSPECIFIED specs gives the content's natural height even before the popup
    // has been laid out.
    popupWindow.contentView.measure(widthSpec, heightSpec)

    // Окно показывается над parent_View
    val y = anchorLocation[1] - popupWindow.contentView.measuredHeight
    // With NO_GRAVITY, x and y are screen offsets; for example, an anchor top at 800 and a content
    // height of 200 give y = 600, and x stays at the left edge.
    popupWindow.showAtLocation(parent_View, Gravity.NO_GRAVITY, 0, y)
}
