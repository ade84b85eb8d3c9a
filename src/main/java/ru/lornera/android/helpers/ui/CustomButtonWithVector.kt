/*
 * Works like CustomButton but inflates a layout with a vector and tints from one color resource.
 * Construction inflates the layout, sets the touch listener and uses a String tag as the label.
 * The first touch searches the parents for the nearest CustomClickableCard. Each touch event after
 * that cancels the card's highlight before the background tint is set.
 */
package ru.lornera.android.helpers.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ru.lornera.android.R
import ru.lornera.android.utils.logging.LogUtils

class CustomButtonWithVector(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private var initialized = false
    private var parentCard : CustomClickableCard? = null
    /**
     * Both tints read the same color resource, so pressing and releasing set the same color.
     */
    private val pressedColor: Int = Utils.getColor(context, R.color.button_color_new)
    private val normalColor: Int = Utils.getColor(context, R.color.button_color_new)


    init {
        initView()

        tag?.let { tagContent ->
            if (tagContent is String) {
                setText(tagContent)
            }
        }
    }

    fun setText(text: String) {
        val customButtonText = findViewById<TextView>(R.id.custom_button_text)
        customButtonText.text = text
    }

    fun setText(textId: Int) {
        val customButtonText = findViewById<TextView>(R.id.custom_button_text)
        customButtonText.setText(textId)
    }

    private fun initView() {
        inflate(context, R.layout.custom_button_with_vector, this)

        setOnTouchListener { _, event -> processMotionEvent(event) }
    }

    private fun finalInitView() {
        // The initialized flag makes the parent search happen once; the parent chain is only known
        // after the view is attached.
        if (initialized) return
        initialized = true

        disallowParentCardTouch()
    }

    private fun disallowParentCardTouch () {
        var current : ViewParent? = parent

        // Stops at the nearest card ancestor. With none, parentCard stays null and no card is
        // notified.
        while (current != null) {
            if (current is CustomClickableCard) {
                parentCard = current
                break
            }
            current = current.parent
        }
    }

    private fun processMotionEvent(moveEvent: MotionEvent): Boolean {
        finalInitView()

        parentCard?.cancelTouchProcessing()

        LogUtils.dFile("UI", "button: $moveEvent")
        when (moveEvent.action) {
            MotionEvent.ACTION_DOWN -> setButtonOrderColor(true)
            MotionEvent.ACTION_UP -> setButtonOrderColor(false)
            MotionEvent.ACTION_CANCEL -> setButtonOrderColor(false)
        }

        // Returning false keeps the event unconsumed, so normal click handling still runs.
        return false
    }

    private fun setButtonOrderColor(isPressed: Boolean) {
        if (isPressed) {
            findViewById<ConstraintLayout>(R.id.custom_button_with_vector)
                .background
                .setTint(pressedColor)
        } else {
            findViewById<ConstraintLayout>(R.id.custom_button_with_vector)
                .background
                .setTint(normalColor)
        }
    }
}
