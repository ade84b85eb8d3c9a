/*
 * Callbacks reporting a dialog's cancel and OK button presses.
 */
package ru.lornera.android.dialogs.interfaces

interface CommonDialogListener : BaseDialogListener {
    fun onCancelBtnClick()
    fun onOkBtnClick()
}
