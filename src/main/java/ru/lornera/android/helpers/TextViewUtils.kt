/*
 * Inserts a drawable as an image span over the first occurrence of given text in a TextView.
 */
package ru.lornera.android.helpers

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.TextView

import androidx.core.content.ContextCompat

fun TextView.addImage(atText: String, imgSrc: Int, imgWidth: Int, imgHeight: Int) {
    val ssb = SpannableStringBuilder(this.text)
    // If the drawable cannot be loaded, the text stays as it was. mutate() detaches this copy from
    // the shared resource state before it is altered.
    val drawable = ContextCompat.getDrawable(this.context, imgSrc)?.apply {
        mutate()
        setBounds(0, 0, imgWidth, imgHeight)
        // Only the first match is covered, and atText must occur in the text, because a -1 index
        // makes setSpan fail.
        val align = ssb.indexOf(atText)
        ssb.setSpan(
            VerticalImageSpan(this),
            align, align + atText.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        this@addImage.setText(ssb, TextView.BufferType.SPANNABLE)
    }
}
