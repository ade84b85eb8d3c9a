/*
 * Draws a pressable button from a layout and tints its background while it is held. The
 * constructor inflates the layout, installs the touch listener and applies a String tag as the
 * label. On the first touch the button walks up its parents to find an enclosing
 * CustomClickableCard. Every touch event then tells that card to drop its highlight, so only the
 * button looks pressed.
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

class CustomButton(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private var initialized = false
    private var parentCard : CustomClickableCard? = null
    private val pressedColor: Int = Utils.getColor(context, R.color.product_button_color_clicked)
    private val normalColor: Int = Utils.getColor(context, R.color.product_button_color_normal)


    init {
        initView()

        // A String tag, such as one set in XML, becomes the button text.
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
        inflate(context, R.layout.custom_button, this)

        setOnTouchListener { _, event -> processMotionEvent(event) }
    }

    private fun finalInitView() {
        // Runs once, at the first touch, because during construction the view has no parent to
        // search yet.
        if (initialized) return
        initialized = true

        disallowParentCardTouch()
    }

    private fun disallowParentCardTouch () {
        var current : ViewParent? = parent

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

        // Hides the card's overlay on each event so the card and the button do not both look
        // pressed.
        parentCard?.cancelTouchProcessing()

        LogUtils.dFile("UI", "button: $moveEvent")
        when (moveEvent.action) {
            MotionEvent.ACTION_DOWN -> setButtonOrderColor(true)
            MotionEvent.ACTION_UP -> setButtonOrderColor(false)
            MotionEvent.ACTION_CANCEL -> setButtonOrderColor(false)
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling and click
        // listeners still run.
        return false
    }

    private fun setButtonOrderColor(isPressed: Boolean) {
        if (isPressed) {
            findViewById<ConstraintLayout>(R.id.custom_button)
                .background
                .setTint(pressedColor)
        } else {
            findViewById<ConstraintLayout>(R.id.custom_button)
                .background
                .setTint(normalColor)
        }
    }
}
