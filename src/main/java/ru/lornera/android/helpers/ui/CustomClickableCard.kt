/*
 * Lays a translucent white overlay over a card, shows it while the card is pressed and fades it
 * out on release. onFinishInflate loads the fade animation, installs the touch listener and waits
 * for the first layout, which adds the overlay sized to the card. Touch events reach
 * MotionEventProcessor through onInterceptTouchEvent and, apart from downs, through onTouch. The
 * processor's result either shows the overlay or starts the fade. Child buttons call
 * cancelTouchProcessing to hide the overlay while they are pressed.
 */
package ru.lornera.android.helpers.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView

import ru.lornera.android.R
import ru.lornera.android.utils.logging.LogUtils

/**
 * Adds an animation to the contained view.
 */

class CustomClickableCard(context: Context, attrs: AttributeSet?) : CardView(context, attrs),
    ViewTreeObserver.OnGlobalLayoutListener {

    private val foreground = ImageView(context)
    private var motionEventProcessor = MotionEventProcessor()
    lateinit private var fadeOutAnimation: Animation

    fun setDrawableForAnimation(drawable: Drawable) {
        foreground.background = drawable
        invalidate()
    }

    init {
        // The default overlay is white at alpha 150 of 255; setDrawableForAnimation replaces it.
        foreground.setBackgroundColor(Color.argb(150, 255, 255, 255))
    }

    private fun setupAnimation() {
        fadeOutAnimation = AnimationUtils.loadAnimation(foreground.context, R.anim.fade_out)
        fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // Ending the fade sets the overlay alpha to zero, so it stays hidden once the
                // animation no longer applies.
                setForegroundVisible(false)
            }
        })
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setupAnimation()
        setupMotionEventListener()

        viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        LogUtils.dFile("UI","CustomClickableCard: onGlobalLayout")
        // Removing the listener first keeps this to a single call after the first layout.
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        setupForeground()
    }

    private fun setupMotionEventListener() {
        // setup Listener on touch events
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // Every down has been through onInterceptTouchEvent already; a second look would
                // read as a release and fade the highlight at once.
                if (event.action != MotionEvent.ACTION_DOWN)
                    containerIsPressed(motionEventProcessor.process(event))
                return false
            }
        })
    }

    override fun clearAnimation() {
        super.clearAnimation()
        foreground.clearAnimation()
        LogUtils.dFile("UI","card: clearAnimation")
    }

    @Synchronized
    private fun setupForeground() {
        // The parent check adds the overlay only once, sized to the card's width and height at
        // that moment, and hides it right away.
        if (foreground.parent == null) {
            foreground.layoutParams = FrameLayout.LayoutParams(
                this.width,
                this.height)
            addView(foreground)
            setForegroundVisible(false)
            invalidate()
        }
    }

    fun cancelTouchProcessing() {
        setForegroundVisible(false)
    }

    override fun onInterceptTouchEvent (moveEvent : MotionEvent) : Boolean {

        // Returns false so children still receive the events. Events that no child takes reach
        // the same processor through onTouch, all but the down seen here.
        containerIsPressed(motionEventProcessor.process(moveEvent))

        return false
    }

    private fun containerIsPressed(isPressed: Boolean) {
        if (isPressed) {
            setForegroundVisible(true)
        } else {
            // Needs fadeOutAnimation, which exists only after onFinishInflate has run.
            foreground.startAnimation(fadeOutAnimation)
        }
    }

    private fun setForegroundVisible(isVisible: Boolean) {
        // At 0.5 the overlay shows at half opacity, on top of its own alpha-150 background.
        val alpha = if (isVisible) 0.5f else 0.0f
        foreground.alpha = alpha
    }

}
