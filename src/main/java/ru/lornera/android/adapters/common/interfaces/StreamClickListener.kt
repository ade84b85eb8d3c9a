/*
 * Parameterless callback used to report a stream click to the receiver.
 */
package ru.lornera.android.adapters.common.interfaces

interface StreamClickListener {
    fun onStreamClick()
}
