/*
 * Pair of callbacks asking the receiver to show or hide a progress bar.
 */
package ru.lornera.android.adapters.common.interfaces

interface ShowProgressBarListener {
    fun onShowProgressBar()
    fun onHideProgressBar()
}
