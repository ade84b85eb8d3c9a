/*
 * getSize widens the line's font metrics so the image fits, and draw places the image centred on
 * the text.
 */
package ru.lornera.android.helpers

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * ImageSpan whose image is centred on the text line instead of sitting on the baseline.
 */
class VerticalImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    /**
     * For example, ascent -20 and descent 5 give centerY -8; a 40 px image then makes ascent -28
     * and descent 12, and the returned width is bounds.right.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val bounds = drawable.bounds
        fm?.let {
            val fontHeight = it.descent - it.ascent
            val centerY = it.ascent + fontHeight / 2
            it.ascent = minOf(it.ascent, centerY - bounds.height() / 2)
            it.descent = maxOf(it.descent, centerY + bounds.height() / 2)
            it.top = it.ascent
            it.bottom = it.descent
        }
        return bounds.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val fm = paint.fontMetricsInt
        // The midpoint of ascent and descent, measured from baseline y, less half the image height
        // gives the image's top.
        val transY = y + (fm.descent + fm.ascent) / 2 - drawable.bounds.height() / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
