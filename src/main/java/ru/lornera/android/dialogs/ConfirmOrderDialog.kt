/*
 * Shows a full-width, non-cancelable confirmation dialog with OK, cancel and close controls, and
 * forwards the choice to a CommonDialogListener set through setListener. Each control calls the
 * listener first and dismisses afterwards, so the listener runs while the dialog is still showing.
 * The close icon shares the cancel handler, so both controls report a cancel.
 */
package ru.lornera.android.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import ru.lornera.android.R
import ru.lornera.android.dialogs.interfaces.BaseDialogListener
import ru.lornera.android.dialogs.interfaces.CommonDialogListener

class ConfirmOrderDialog : BaseFullscreenDialog() {

    /**
     * Must be set through setListener before any control is tapped. Otherwise the click handlers
     * throw on the uninitialized property.
     */
    private lateinit var listener: CommonDialogListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?) = inflater.inflate(R.layout.confirm_order_dialog, container, false).also { view ->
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
        val okListener = View.OnClickListener {
            listener.onOkBtnClick()
            dismiss()
        }
        val cancelListener = View.OnClickListener {
            listener.onCancelBtnClick()
            dismiss()
        }

        view.findViewById<TextView>(R.id.btn_ok).run { setOnClickListener(okListener) }
        view.findViewById<TextView>(R.id.btn_cancel).run { setOnClickListener(cancelListener) }
        // The close icon reuses cancelListener, so it behaves exactly like the cancel button.
        view.findViewById<ImageView>(R.id.img_close).run { setOnClickListener(cancelListener) }
    }

    override fun setListener(listener: BaseDialogListener) {
        this.listener = listener as CommonDialogListener
    }
}
