/*
 * Draws a heart icon with a round badge that shows how many products are in favourites. The count
 * is read from the preference storage of `screenManager` when the icon is built, and again on each
 * emission of `productFavoriteChangeNotifier`. Each new count is stored and triggers a redraw.
 * `draw` tints the heart by the activity's favourites-selected flag and adds the badge only for a
 * non-zero count. Bounds must be set before drawing, so that `onBoundsChange` can size the heart
 * and the text. `onDestroy` ends the subscription.
 */
package ru.lornera.android.adapters.cart

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

import androidx.core.content.res.ResourcesCompat

import io.reactivex.disposables.CompositeDisposable

import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.helpers.ui.Utils
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.utils.logging.LogUtils

class FavMenuIcon(private val activity: MainActivity, val screenManager: ScreenManager) :
    Drawable() {
    private val paintCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val paintText = Paint(Paint.ANTI_ALIAS_FLAG)

    private var drawNumber = 0

    private val icon: Drawable? =
        ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_heart, null)
    /**
     * Holds whatever bounds the drawable has when built; it is replaced by the real rectangle in
     * `onBoundsChange`.
     */
    private var localBounds: Rect = copyBounds()
    private val compositeDisposable = CompositeDisposable()

    init {
        paintText.color = Color.WHITE
        // Sets the badge once at construction, so it is correct before any change notification
        // arrives.
        calculateAndSet()
        compositeDisposable.add(
            screenManager.productFavoriteChangeNotifier.subscribe {
                calculateAndSet()
            }
        )
    }

    private fun calculateAndSet() {
        val favoriteNumber = screenManager.preferenceStorage.getFavouriteProducts().size
        LogUtils.dFile("UI", "FavMenuIcon $favoriteNumber")
        setNumber(favoriteNumber)
    }

    private fun setNumber(number: Int) {
        drawNumber = number
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        bounds?.let {
            localBounds = bounds
            icon?.setBounds(it.left, it.top, it.right, it.bottom)
            // Badge text is 10 dp converted to pixels; at density 3.0 that is 30 px.
            paintText.textSize = (10 * activity.resources.displayMetrics.density)
        }
    }

    override fun draw(canvas: Canvas) {
        val color = if (activity.isFavSelected) {
            Utils.getColor(activity, R.color.product_button_color_clicked)
        } else {
            Utils.getColor(activity, R.color.nav_inactive)
        }
        icon?.setTint(color)
        paintCircle.color = color
        icon?.draw(canvas)

        val badgeScale = 1.2f

        // With no favourites the heart is drawn alone, with no empty circle.
        if (drawNumber == 0) return
        // The badge centre lies halfway between the bounds centre and the right or bottom edge,
        // then the absolute coordinate is scaled by 1.2. For bounds 0..100 that gives (50 + 100) /
        // 2 * 1.2 = 90.
        val midX = (localBounds.exactCenterX() + localBounds.right) / 2 * badgeScale
        val midY = (localBounds.exactCenterY() + localBounds.bottom) / 2 * badgeScale

        drawCircle(canvas, midX, midY)
        drawNumber(canvas, midX, midY)
    }

    private fun drawCircle(canvas: Canvas, posX: Float, posY: Float) {
        // The radius is a quarter of the width times 1.2, so a 100 px wide icon gets a 30 px
        // badge.
        canvas.drawCircle(
            posX,
            posY,
            localBounds.width().toFloat() / 4 * 1.2f,
            paintCircle
        )
    }

    private fun getTextBound(): Rect {
        // Measures a fixed sample of "4" or "44" rather than the real digits. Counts with the same
        // number of digits are therefore centred with the same offset.
        val sampleDigits = if (drawNumber > 9) {
            "44"
        } else {
            "4"
        }
        val sampleText = if (drawNumber > 99) "..." else sampleDigits

        val bounds = Rect()
        paintText.getTextBounds(sampleText, 0, sampleText.length, bounds)
        return bounds
    }

    private fun getTextFromNumber(): String {
        // Counts of 100 and more are shown as "..." in the badge.
        return if (drawNumber < 100) {
            drawNumber.toString()
        } else {
            "..."
        }
    }

    private fun drawNumber(canvas: Canvas, circleMidX: Float, circleMidY: Float) {
        val textBound = getTextBound()
        // Shifts left by half the sample width and down by half its height. The text baseline then
        // sits so the glyphs are centred on the circle.
        val posX = circleMidX - textBound.width() / 2
        val posY = circleMidY + textBound.height() / 2

        canvas.drawText(getTextFromNumber(), posX, posY, paintText)
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    fun onDestroy() {
        // Stops listening for favourite changes, so the count is no longer recomputed after this
        // call.
        compositeDisposable.clear()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
