/*
 * Rating dialog callbacks: cancel, or rate passing the star count.
 */
package ru.lornera.android.dialogs.interfaces

interface RateAppDialogListener : BaseDialogListener {
    fun onCancelBtnClick()
    fun onRateBtnClick(starsCount: Int)
}
