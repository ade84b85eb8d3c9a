/*
 * Capitalizes the first character and lowercases the rest with the default locale, so "hELLO"
 * becomes "Hello"; blank or one-character input comes back unchanged.
 */
package ru.lornera.android.helpers.ui

import java.util.Locale

fun firstLetter_Capitalize_Tail_Decapitalize(text: String):String{
    return if(text.isBlank() or (text.length <= 1)){
        ""
    } else {
        "${
            Character.toUpperCase(text[0])
        }${
            text.substring(1, text.length).lowercase(Locale.getDefault())
        }"
    }.takeIf { it.isNotEmpty() } ?: text
}
