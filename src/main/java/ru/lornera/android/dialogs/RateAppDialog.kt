/*
 * Shows a non-cancelable rate-the-app dialog. Both the OK button and the star area end in
 * onOkClick, which reports a rating to the listener and closes the dialog. A tap on the stars
 * first tints stars 2 to 5 and starts starsTimer, and the timer's finish calls onOkClick.
 * starsTimer is the only state shared between the click handlers and onOkClick, and every path
 * that closes the dialog cancels it before dismissing.
 */
package ru.lornera.android.dialogs

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import ru.lornera.android.R
import ru.lornera.android.dialogs.interfaces.BaseDialogListener
import ru.lornera.android.dialogs.interfaces.RateAppDialogListener

class RateAppDialog : BaseFullscreenDialog() {

    private lateinit var listener: RateAppDialogListener
    /**
     * Null until the first star tap. It always holds the latest countdown, since each tap replaces
     * it.
     */
    private var starsTimer: CountDownTimer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?) = inflater.inflate(R.layout.rate_app_dialog, container, false).also { view ->
        setupButtons(view)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setLayout(MATCH_PARENT, WRAP_CONTENT)
        }
        dialog?.setCancelable(false)
    }

    private fun setupButtons(view: View) {
        // The OK button rates at once, skipping the star tint and the delay.
        val okListener = View.OnClickListener { onOkClick() }

        // Highlights the remaining stars, then rates after a short delay
        val starsClickListener = View.OnClickListener {
            // Star 1 is not changed here. Each lookup goes through requireView, so this only works
            // while the fragment's view exists.
            requireView().findViewById<ImageView>(R.id.img_star2)
                .imageTintList = (ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.product_button_color_normal)))
            requireView().findViewById<ImageView>(R.id.img_star3)
                .imageTintList = (ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.product_button_color_normal)))
            requireView().findViewById<ImageView>(R.id.img_star4)
                .imageTintList = (ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.product_button_color_normal)))
            requireView().findViewById<ImageView>(R.id.img_star5)
                .imageTintList = (ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.product_button_color_normal)))

            // A single 500 ms interval, so onFinish runs once, half a second after the tap, and
            // the tint is visible before the dialog closes. A tap again restarts it, and a button
            // closing the dialog first cancels it.
            starsTimer?.cancel()
            starsTimer = object : CountDownTimer(500, 500) {
                override fun onFinish() {
                    cancel()
                    onOkClick()
                }

                override fun onTick(millisUntilFinished: Long) {
                }

            }.start()
        }

        val cancelListener = View.OnClickListener {
            starsTimer?.cancel()
            listener.onCancelBtnClick()
            dismiss()
        }

        view.findViewById<TextView>(R.id.btn_ok).run { setOnClickListener(okListener) }

        // The whole view_stars area takes the tap, so every star triggers the same handler.
        view.findViewById<View>(R.id.view_stars).run { setOnClickListener(starsClickListener) }

        view.findViewById<TextView>(R.id.btn_cancel).run { setOnClickListener(cancelListener) }

        // The close icon reuses cancelListener, so it also stops any pending star countdown.
        view.findViewById<ImageView>(R.id.img_close).run { setOnClickListener(cancelListener) }
    }

    override fun setListener(listener: BaseDialogListener) {
        this.listener = listener as RateAppDialogListener
    }

    /**
     * Passes the fixed value 0 to onRateBtnClick. It cancels the timer first, so a pending
     * countdown cannot call this again after dismissal.
     */
    internal fun onOkClick() {
        starsTimer?.cancel()
        listener.onRateBtnClick(0)
        dismiss()
    }
}
