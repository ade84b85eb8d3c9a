package ru.lornera.android.utils

import java.util.Locale

object CountryFlags {

    /**
     * The flag emoji of a two-letter ISO code: each letter becomes its regional indicator symbol.
     */
    fun getCountryFlagByCountryCode(countryCode: String): String {
        val code = countryCode.uppercase(Locale.ROOT)
        if (code.length != 2 || !code.all { it in 'A'..'Z' }) return code
        return code.map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
    }
}
