/*
 * Shows a full-width, non-cancelable dialog with OK, cancel and close controls, and forwards the
 * choice to a CommonDialogListener set through setListener. Each handler calls the listener before
 * dismissing, so the listener runs while the dialog is still showing. The close icon shares the
 * cancel handler, and onStart sizes the window only once the dialog exists.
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

class UpdateAppDialog : BaseFullscreenDialog() {

    /**
     * Assigned through a cast in setListener. It must be set before any control is tapped, or the
     * handlers throw.
     */
    private lateinit var listener: CommonDialogListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?) = inflater.inflate(R.layout.update_app_dialog, container, false).also { view ->
        setupButtons(view)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setLayout(MATCH_PARENT, WRAP_CONTENT)
        }
        // Back presses and outside taps do not close the dialog, so it leaves only through one of
        // the three controls.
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
        view.findViewById<ImageView>(R.id.img_close).run { setOnClickListener(cancelListener) }
    }

    override fun setListener(listener: BaseDialogListener) {
        this.listener = listener as CommonDialogListener
    }
}
