/*
 * Converts between dp and pixels and scales bitmaps to fit a square bound.
 */
package ru.lornera.android.helpers.ui

import android.content.Context
import android.graphics.Bitmap

import kotlin.math.min
import kotlin.math.roundToInt

fun convertDpToPx(context: Context, dp: Float): Float {

    // At density 2.0, 16 dp becomes 32 px.
    return dp * context.resources.displayMetrics.density
}

fun convert_Px_To_Dp(context: Context, px: Float): Float {

    return px / context.resources.displayMetrics.density
}

fun scale_Down(realImage: Bitmap, maxImageSize: Float,
                  filter: Boolean): Bitmap {
    // The smaller ratio keeps the aspect: 2000x1000 with maxImageSize 500 gives ratio 0.25 and
    // 500x250. Smaller images are enlarged.
    val ratio = min(
        maxImageSize / realImage.width,
        maxImageSize / realImage.height
    )
    val width = (ratio * realImage.width).roundToInt()
    val height = (ratio * realImage.height).roundToInt()

    return Bitmap.createScaledBitmap(realImage, width,
        height, filter)
}
