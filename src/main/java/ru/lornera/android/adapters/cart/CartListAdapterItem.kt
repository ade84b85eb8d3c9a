/*
 * Binds one cart row to a CartItem. It shows the amount, the name (shortened if long), the
 * picture, an optional size, and the unit or promo price formatted for the listener's country. The
 * card, plus and minus taps are forwarded to the CartListAdapterListener, and plus and minus also
 * send analytics events. Every click first goes through clearFocus, so a tap made while the amount
 * field is focused only hides the keyboard. bind must run before any click or price formatting,
 * because product and listener are lateinit.
 */
package ru.lornera.android.adapters.cart

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.cart.interfaces.CartListAdapterListener
import ru.lornera.android.domain.models.cart.CartInfoResult
import ru.lornera.android.helpers.ui.get_Formatted_Price_On_Currency
import ru.lornera.android.helpers.ui.CustomClickableCard
import ru.lornera.android.utils.AnalyticsEvents
import ru.lornera.android.utils.UrlUtils
import ru.lornera.android.utils.logging.LogUtils

class CartListAdapterItem(private val activity: MainActivity, private val view: View, private val analyticsEvents: AnalyticsEvents?) : RecyclerView.ViewHolder(view) {
    private lateinit var listener: CartListAdapterListener
    private lateinit var product: CartInfoResult.CartItem
    /**
     * This is filled in by setupProductSize and sent with addProductToCart. It stays empty unless
     * the feature type matches.
     */
    private var productSize: String = ""

    fun bind(_product: CartInfoResult.CartItem, clickListener: CartListAdapterListener, index: Int){
        this.product = _product
        this.listener = clickListener

        view.findViewById<EditText>(R.id.cart_item_number_items_text).setText(getAmount())
        view.findViewById<TextView>(R.id.cart_item_description).text = setupNameProductText()
        view.findViewById<CustomClickableCard>(R.id.my_order_item_card_container).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The first tap made while editing the amount only dismisses the keyboard; a
                    // second tap opens the item.
                    if (clearFocus()) {
                        clickListener.cartItemClicked(product)
                    }
                }
            }
        )

        setupNameProductText()
        setupPicture()
        setupProductSize()
        setupSettingAmountItems()
        updateView()
    }

    private fun getAmount() : String {
        return product.productQuantity
    }

    /**
     * Names longer than 94 characters are cut at the first space at or after index 75. For
     * example, a 100-character name with a space at index 80 becomes 80 characters. If there is no
     * space after index 75, the name stays whole.
     */
    private fun setupNameProductText(): String {
        var description = product.name
        if (description.length > 94) {
            val cutPos = description.indexOf(" ", 75)
            if (cutPos >= 0) {
                description = description.substring(0, cutPos)
            }
        }
        return description
    }

    private fun setupPicture() {
        // When there is no image, the pending load and the old image are cleared, so the row does
        // not show the previous product's picture.
        if (product.productImg.isNotEmpty()) {
            Glide.with(view.findViewById<ImageView>(R.id.cart_item_image).context)
                .load(UrlUtils.getUrl(product.productImg))
                .placeholder(R.drawable.ic_placeholder)
                .into(view.findViewById<ImageView>(R.id.cart_item_image))
        } else {
            // no picture of a recycled row's earlier product
            Glide.with(view.context).clear(view.findViewById<ImageView>(R.id.cart_item_image))
        }
    }

    private fun setupProductSize() {
        productSize =
            if (product.featureType == "7") {
                product.featureValue
            } else {
                ""
            }
        if (productSize.isEmpty()){
            view.findViewById<TextView>(R.id.cart_item_size_label).visibility = View.GONE
            view.findViewById<TextView>(R.id.cart_item_size).visibility = View.GONE
        }else{
            view.findViewById<TextView>(R.id.cart_item_size_label).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.cart_item_size).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.cart_item_size).text = productSize
        }
    }

    private fun updateView(){
        setAvailableItemsWarning()
        setTotalPrice()
    }

    private fun setAvailableItemsWarning(){
        return
    }

    private fun setTotalPrice(){
        val price =
            if(product.promoPrice.isNotEmpty() && product.promoPrice != "0") {
                product.promoPrice
            } else {
                product.price
            }.toDouble()
        val priceText = formatPrice(price)
        view.findViewById<TextView>(R.id.cart_item_price).text = priceText
    }

    private fun formatPrice(price: Double): String {
        // This needs the listener, which bind assigns before updateView runs.
        return get_Formatted_Price_On_Currency(price, listener.getCurrentCountry())
    }

    private fun setupSettingAmountItems(){
        setAmountItemTextHidden()

        view.findViewById<FrameLayout>(R.id.cart_item_button_plus).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if(clearFocus()) {
                    // Plus sends the product id and the current size. Minus, below, sends only the
                    // product id.
                    listener.addProductToCart(product.productId, productSize)
                    analyticsEvents?.basketAddEvent(product.productId)
                }
            }
        })
        view.findViewById<FrameLayout>(R.id.cart_item_button_minus).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if(clearFocus() ) {
                    listener.removeProductFromCart(product.productId)
                    analyticsEvents?.basketRemoveEvent(product.productId)
                }
            }
        })
    }

    // Returns true only if the amount field was not focused, i.e. the click may proceed
    private fun clearFocus(): Boolean{
        val editText = view.findViewById<EditText>(R.id.cart_item_number_items_text)
        // The focus state must be read before clearFocus. Reading it afterwards would always
        // report unfocused, so every click would go through.
        val wasUnfocused = !editText.isFocused
        // The keyboard is hidden and focus is cleared whether or not the click goes through.
        activity.hideHardKeyboard()
        view.findViewById<EditText>(R.id.cart_item_number_items_text).clearFocus()
        LogUtils.dFile("UI", "focusIndex: -1")

        return wasUnfocused
    }
    private fun setAmountItemTextHidden() {
    }

    private fun parseAmountItemsText(amountItemsString: String): Int {
        var value = 1
        try {
            value = amountItemsString.toInt()
        } catch (ignored: NumberFormatException) {
        }
        return if (value != 0) value else 1
    }

    private fun updateAmountItems(amountItems: Int) {
    }

    /**
     * The adapter calls this from onViewDetachedFromWindow to stop any card animation on a row
     * that leaves the screen.
     */
    fun clearAnimation() {
        itemView.findViewById<CustomClickableCard>(R.id.my_order_item_card_container).clearAnimation()
    }
}
