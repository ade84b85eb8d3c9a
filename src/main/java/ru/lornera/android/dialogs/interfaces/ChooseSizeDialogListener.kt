/*
 * Callbacks for a size dialog: cancel, or choose a position.
 */
package ru.lornera.android.dialogs.interfaces

interface ChooseSizeDialogListener : BaseDialogListener {
    fun onCancelBtnClick()
    fun onChooseBtnClick(selectedProductSizePosition: Int)
}
