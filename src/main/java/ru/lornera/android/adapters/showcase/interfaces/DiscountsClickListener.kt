/*
 * Receives taps on the discounts block of the showcase button row.
 */
package ru.lornera.android.adapters.showcase.interfaces

interface DiscountsClickListener {
    fun onDiscountsClick()
}
