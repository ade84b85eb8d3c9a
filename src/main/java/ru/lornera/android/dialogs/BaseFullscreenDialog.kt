package ru.lornera.android.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.fragment.app.DialogFragment
import ru.lornera.android.R
import ru.lornera.android.dialogs.interfaces.BaseDialogListener

/**
 * Base of the app's dialogs: a title-less dialog over the whole screen that comes and goes with
 * the DialogAnimation style. BaseActivity.showDialog shows it under its _Tag.
 */
abstract class BaseFullscreenDialog : DialogFragment() {

    var _Tag: String? = null

    abstract fun setListener(listener: BaseDialogListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            window?.setWindowAnimations(R.style.DialogAnimation)
            window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        }
}
