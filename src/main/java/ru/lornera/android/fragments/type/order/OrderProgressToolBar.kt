/*
 * Shows a horizontal order-progress strip of five steps and marks the current one by scrolling and
 * colouring it. Each step is a label, and every step after the first also has an arrow leading
 * into it. The step views are looked up once, on inflation or on the first setOffset call,
 * whichever comes first, and kept in fieldArray in step order. setOffset then scrolls the strip
 * toward the given step and paints that step and all earlier ones in the active colour and the
 * rest in the inactive one.
 */
package ru.lornera.android.fragments.type.order

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ru.lornera.android.R
import ru.lornera.android.helpers.ui.DisabledScrollView
import ru.lornera.android.helpers.ui.Utils

class OrderProgressToolBar(context: Context, attrs: AttributeSet) :
    DisabledScrollView(context, attrs) {

    private var isInitialized = false

    private lateinit var scrollView: DisabledScrollView
    /**
     * The index is the step number, 0 to 4; second is the arrow drawn before that label, null for
     * step 0.
     */
    private lateinit var fieldArray: List<Pair<View, View?>>
    private val activeColor = Utils.getColor(rootView.context, R.color.text_active_color)
    private val notActiveColor = Utils.getColor(rootView.context, R.color.text_not_active_color)

    private fun initialize() {
        if (isInitialized)
            return

        isInitialized = true

        scrollView = findViewById<OrderProgressToolBar>(R.id.scroll_bar)
        // An empty listener makes the view clickable, so taps on it are consumed without any
        // action.
        scrollView.setOnClickListener {}
        val field0 = scrollView.findViewById<TextView>(R.id.order_progress_contact_data)
        val field1 = scrollView.findViewById<TextView>(R.id.order_progress_deliver_way)
        val arrow1 = scrollView.findViewById<ImageView>(R.id.order_progress_contact_data_arrow)
        val field2 = scrollView.findViewById<TextView>(R.id.order_progress_delivery_address)
        val arrow2 = scrollView.findViewById<ImageView>(R.id.order_progress_deliver_way_arrow)
        val field3 = scrollView.findViewById<TextView>(R.id.order_progress_pay_options)
        val arrow3 = scrollView.findViewById<ImageView>(R.id.order_progress_delivery_address_arrow)
        val field4 = scrollView.findViewById<TextView>(R.id.order_progress_finished)
        val arrow4 = scrollView.findViewById<ImageView>(R.id.order_progress_pay_options_arrow)

        fieldArray = arrayListOf(
            Pair(field0, null),
            Pair(field1, arrow1),
            Pair(field2, arrow2),
            Pair(field3, arrow3),
            Pair(field4, arrow4),
        )
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initialize()
    }

    /**
     * position must lie in 0..4; a larger or negative value still recolours, but fails inside the
     * posted block when it indexes fieldArray.
     */
    fun setOffset(position: Int) {
        initialize()
        // Posted so the scroll runs after layout, when left and width hold measured values; for a
        // label with left 300 and width 120 the strip scrolls to 240, so the label starts 60 px
        // from the strip's left edge.
        scrollView.post {
            val offset = if (position == 0) 0 else
                fieldArray[position].first.left - (fieldArray[position].first.width / 2)
            scrollView.scrollTo(offset, 0)
            scrollView.invalidate()
        }
        for (i in fieldArray.indices) {
            if (i <= position)
                setColorField(fieldArray[i], activeColor)
            else
                setColorField(fieldArray[i], notActiveColor)
        }
    }

    private fun setColorField(field: Pair<View, View?>, color: Int) {
        (field.first as TextView).setTextColor(color)
        field.second?.let {
            (it as ImageView).setColorFilter(
                color,
                PorterDuff.Mode.MULTIPLY
            )
        }
    }
}
