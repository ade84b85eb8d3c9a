/*
 * Shows a string in a TextView with a strikethrough across the whole text.
 */
package ru.lornera.android.helpers

import android.text.Spannable
import android.text.style.StrikethroughSpan
import android.widget.TextView

fun strikeLineThrough(textView: TextView, text: String){
    textView.apply {
        // The SPANNABLE buffer type makes getText() return a Spannable, which the cast below
        // relies on.
        setText(text, TextView.BufferType.SPANNABLE)
        (getText() as Spannable).setSpan(
            StrikethroughSpan(),
            0, text.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }
}
