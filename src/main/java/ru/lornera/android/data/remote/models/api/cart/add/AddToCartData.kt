/*
 * Holds the JSON request body that Gson builds to add items to a cart: the user identifiers plus
 * the line items, which go under the add_items key.
 */
package ru.lornera.android.data.remote.models.api.cart.add

import com.google.gson.annotations.SerializedName

data class AddToCartData(
    @SerializedName("userId")
    val userId: Int?,
    @SerializedName("add_items")
    val items: List<AddToCartData.CartItem>,
    @SerializedName("externalUserId")
    val externalUserId: String,
) {
    /**
     * One line item to add; only name and promo_price may be null, while the ids, price and
     * quantity are always set.
     */
    data class CartItem(
        @SerializedName("name")
        val name: String?,
        @SerializedName("id")
        val id: String,
        @SerializedName("privateId")
        val privateId: String,
        @SerializedName("configurationId")
        val configurationId: String,
        @SerializedName("price")
        val price: Double,
        @SerializedName("promo_price")
        val promoPrice: Double?,
        @SerializedName("quantity")
        val quantity: Int,
    )
}
