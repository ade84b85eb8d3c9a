/*
 * Draws the cart icon with a round badge that shows the cart's product count. In init it
 * subscribes to the orders manager's cartInfo, with the activity as owner. Each update stores
 * productsCounter and invalidates the drawable. draw tints the icon and the badge by whether the
 * activity's cart is selected. It then draws the icon, and a circle and number unless the count is
 * zero. Bounds changes resize the icon and set the text size from the screen density.
 */
package ru.lornera.android.adapters.cart

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.domain.models.cart.CartInfoResult
import ru.lornera.android.helpers.ui.Utils
import ru.lornera.android.managers.order.OrdersManager
import ru.lornera.android.utils.logging.LogUtils

class CartMenuIcon(private val activity: MainActivity, orderManager: OrdersManager) : Drawable() {
    private var drawNumber = 0
    /**
     * This is replaced on each bounds change, and the badge position and size are computed from
     * it.
     */
    private var localBounds: Rect = copyBounds()
    private val paintCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val paintText = Paint(Paint.ANTI_ALIAS_FLAG)
    private val icon = activity.resources.getDrawable(R.drawable.ic_cart, null)

    init {
        paintText.color = Color.WHITE

        orderManager.cartInfo.observe(activity, {
            calculateAndSetAmountItems(it)
        })
    }

    @Synchronized
    fun calculateAndSetAmountItems(cartInfo: CartInfoResult) {
        // A null counter counts as 0, which hides the badge.
        val quantity = cartInfo.productsCounter ?: 0

        LogUtils.dFile("UI", "CartMenuIcon $quantity")

        setNumber(quantity)
    }


    private fun setNumber(number: Int) {
        drawNumber = number
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)

        if (bounds != null) {
            localBounds = bounds

            icon.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom)
            // The text is 10 dp. At a density of 2.0, the size is 20 px.
            val pixel = 1 * activity.resources.displayMetrics.density
            paintText.textSize = 10 * pixel
        }
    }

    override fun draw(canvas: Canvas) {
        val color =
            if (activity.isCartSelected) {
                Utils.getColor(activity, R.color.product_button_color_clicked)
            } else {
                Utils.getColor(activity, R.color.nav_inactive)
            }
        icon.setTint(color)
        paintCircle.color = color

        icon.draw(canvas)

        if (drawNumber == 0) return

        // The badge centre is the midpoint between the centre and the right or bottom edge, scaled
        // by 1.2. For bounds from 0 to 48, that is (24 + 48) / 2 × 1.2 = 43.2.
        val circleMidX = ((localBounds.exactCenterX() + localBounds.right) / 2 * 1.2f)
        val circleMidY = ((localBounds.exactCenterY() + localBounds.bottom) / 2 * 1.2f)
        drawCircle(canvas, circleMidX, circleMidY)
        drawNumber(canvas, circleMidX, circleMidY)
    }

    private fun drawCircle(canvas: Canvas, posX: Float, posY: Float) {
        // The radius is a quarter of the width, times 1.2. A width of 48 gives 14.4.
        val rad = localBounds.width().toFloat() / 4 * 1.2f
        canvas.drawCircle(posX, posY, rad, paintCircle)
    }

    // Measures sample text of the same width as the badge number to center it
    private fun getTextBound(): Rect {
        var sampleNumber = 4
        // Counts 1–9 are measured as "4", counts 10–99 as "44", and counts above 99 as "...". This
        // matches what getTextFromNumber prints.
        if (drawNumber > 9) sampleNumber = 44
        val sampleText = if (drawNumber > 99) "..." else sampleNumber.toString()
        val rect = Rect()
        paintText.getTextBounds(sampleText, 0, sampleText.length, rect)
        return rect
    }

    private fun getTextFromNumber(): String = if (drawNumber < 100) drawNumber.toString() else "..."

    private fun drawNumber(canvas: Canvas, circleMidX: Float, circleMidY: Float) {
        val bounds = getTextBound()
        // The text starts half its measured width left of the centre. The baseline sits half its
        // height below the centre, which centres the digits vertically.
        val startTextPointX = circleMidX - (bounds.width() / 2)
        val startTextPointY = circleMidY + bounds.height() / 2
        canvas.drawText(getTextFromNumber(), startTextPointX, startTextPointY, paintText)
    }

    /**
     * Alpha and the color filter are ignored, and the opacity is always reported as translucent.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
