/*
 * Callback a component uses to ask its host to hide the keyboard.
 */
package ru.lornera.android.adapters.common.interfaces

interface DisplayKeyboardListener {
    fun onHideKeyboardRequire()
}
