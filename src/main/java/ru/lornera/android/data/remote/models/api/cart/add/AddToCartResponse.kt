/*
 * Holds the JSON reply that Gson reads after items are added to a cart: the cart id, applied
 * promocodes, totals and the resulting items, each of which may carry nested promo data.
 */
package ru.lornera.android.data.remote.models.api.cart.add

import com.google.gson.annotations.SerializedName

/**
 * Among the top-level fields, only totalPrice is non-null.
 */
data class AddToCartResponse(
    @SerializedName("shopcartId")
    val shopcartId: String?,
    @SerializedName("appliedPromocode")
    val appliedPromocode: List<String>?,
    @SerializedName("totalPrice")
    val totalPrice: Double,
    @SerializedName("discount")
    val discount: Double?,
    @SerializedName("items")
    val items: List<CartItem>?
) {
    data class CartItem(
        @SerializedName("name")
        val name: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("shopcart_id")
        val shopcartId: List<Int>,
        @SerializedName("price")
        val price: Double,
        @SerializedName("quantity")
        val quantity: Int,
        @SerializedName("csac_data")
        val csacData: List<AppliedPromocode>?,
    ) {
        /**
         * The promo price and the is_hidden and is_auto_exec flags are typed as String, so callers
         * must convert them.
         */
        data class AppliedPromocode(
            @SerializedName("id")
            val id: Int,
            @SerializedName("type")
            val type: String,
            @SerializedName("name")
            val name: String,
            @SerializedName("code")
            val code: String,
            @SerializedName("href")
            val href: String,
            @SerializedName("product_promo_price")
            val productPromoPrice: String,
            @SerializedName("is_hidden")
            val isHidden: String,
            @SerializedName("is_auto_exec")
            val isAutoExec: String
        )
    }
}
