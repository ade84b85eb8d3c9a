/*
 * Reduces a phone string to digits, e.g. "+7 (900) 123-45-67" becomes "79001234567".
 */
package ru.lornera.android.data.remote.utils

import kotlin.text.Regex

object EditTextUtils {
    fun stripPhoneNumber(phoneString: String): String {
        if (phoneString.isEmpty()) return ""

        val regex = Regex("[^\\d]")
        return regex.replace(phoneString, "")
    }
}
