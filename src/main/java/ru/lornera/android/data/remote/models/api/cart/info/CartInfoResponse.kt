/*
 * Holds the cart-info JSON reply as Gson-mapped data classes with no logic of their own. The top
 * level carries line items, money totals and status fields. The same set of totals can also sit in
 * a nested object under the key "0". Items are read into CartItem records keyed by string inside
 * LinkedHashMap, so iterating them follows the order of the keys in the JSON. Gson fills
 * properties by reflection instead of running the Kotlin constructor, so a property typed non-null
 * can still hold null when its key is missing.
 */
package ru.lornera.android.data.remote.models.api.cart.info

import com.google.gson.annotations.SerializedName
import ru.lornera.android.data.remote.models.api.cart.add.AddToCartResponse

/**
 * Every property is nullable, so an absent key leaves null rather than failing the parse. Each
 * money total comes twice, as a Double for arithmetic and as a formatted String for display. Here
 * kurs is a Double, while CartItem receives it as a String. The delivery charge is parsed into the
 * same CartItem shape as the products. shopcartIdArr is a list of flat string-to-string maps with
 * no fixed keys.
 */
data class CartInfoResponse(
    @SerializedName("shopcart_id_arr") val shopcartIdArr: List<LinkedHashMap<String, String>>?,
    @SerializedName("0") val cartItem0: CartItem0?,
    @SerializedName("inner") val inner: LinkedHashMap<String, CartItem>?,
    @SerializedName("total") val total: Double?,
    @SerializedName("formatted_total") val formattedTotal: String?,
    @SerializedName("discount_total") val discountTotal: Double?,
    @SerializedName("formatted_discount_total") val formattedDiscountTotal: String?,
    @SerializedName("delivery_total") val deliveryTotal: Double?,
    @SerializedName("formatted_delivery_total") val formattedDeliveryTotal: String?,
    @SerializedName("all_total") val allTotal: Double?,
    @SerializedName("formatted_all_total") val formattedAllTotal: String?,
    @SerializedName("kurs") val kurs: Double?,
    @SerializedName("products_counter") val productsCounter: Int?,
    @SerializedName("shipping_type_id") val shippingTypeId: String?,
    @SerializedName("shipping_type") val shippingType: Int?,
    @SerializedName("delivery") val delivery: CartItem?,
    @SerializedName("total_RUB") val totalRub: Double?,
    @SerializedName("csac_message") val csacMessage: String?,
    @SerializedName("session_id") val sessionId: String?,
    @SerializedName("error") val error: String?,
) {
    /**
     * Maps the object under the JSON key "0". It has the same fields as the outer class except
     * shopcartIdArr and cartItem0. A reader can therefore find the inner map, the totals, error
     * and sessionId at either level, depending on which object the payload fills.
     */
    data class CartItem0(
        @SerializedName("inner") val inner: LinkedHashMap<String, CartItem>?,
        @SerializedName("total") val total: Double?,
        @SerializedName("formatted_total") val formattedTotal: String?,
        @SerializedName("discount_total") val discountTotal: Double?,
        @SerializedName("formatted_discount_total") val formattedDiscountTotal: String?,
        @SerializedName("delivery_total") val deliveryTotal: Double?,
        @SerializedName("formatted_delivery_total") val formattedDeliveryTotal: String?,
        @SerializedName("all_total") val allTotal: Double?,
        @SerializedName("formatted_all_total") val formattedAllTotal: String?,
        @SerializedName("kurs") val kurs: Double?,
        @SerializedName("products_counter") val productsCounter: Int?,
        @SerializedName("shipping_type_id") val shippingTypeId: String?,
        @SerializedName("shipping_type") val shippingType: Int?,
        @SerializedName("delivery") val delivery: CartItem?,
        @SerializedName("total_RUB") val totalRub: Double?,
        @SerializedName("csac_message") val csacMessage: String?,
        @SerializedName("session_id") val sessionId: String?,
        @SerializedName("error") val error: String?,
    )

    /**
     * Most numbers and flags arrive as strings and must be parsed before use, including
     * productQuantity, price, promoPrice, kurs, active and isBounty. Only priceRub and
     * promoPriceRub come as Double. The property for "1c_feature_id" starts with an underscore
     * because a Kotlin identifier cannot begin with a digit. csacData reuses the AppliedPromocode
     * type from AddToCartResponse, so a change to that class also changes how this field is
     * parsed.
     */
    data class CartItem(
        @SerializedName("id") val id: String,
        @SerializedName("created_at") val createdAt: String,
        @SerializedName("product_img") val productImg: String,
        @SerializedName("product_id") val productId: String,
        @SerializedName("sku_id") val skuId: String,
        @SerializedName("likvid") val likvid: String?,
        @SerializedName("product_quantity") val productQuantity: String,
        @SerializedName("product_name") val name: String,
        @SerializedName("product_price") val price: String,
        @SerializedName("product_promo_price") val promoPrice: String,
        @SerializedName("set_id") val setId: String,
        @SerializedName("possible_set_id") val possibleSetId: String?,
        @SerializedName("possible_set_percent") val possibleSetPercent: String?,
        @SerializedName("possible_set_product_ids") val possibleSetProductIds: String?,
        @SerializedName("possible_set_price") val possibleSetPrice: String?,
        @SerializedName("possible_set_promo_price") val possibleSetPromoPrice: String?,
        @SerializedName("feature_id") val featureId: String,
        @SerializedName("feature_type") val featureType: String,
        @SerializedName("feature_value") val featureValue: String,
        @SerializedName("1c_feature_id") val _1cFeatureId: String,
        @SerializedName("order_id") val orderId: String,
        @SerializedName("active") val active: String,
        @SerializedName("user_id") val userId: String,
        @SerializedName("session_id") val sessionId: String,
        @SerializedName("is_bounty") val isBounty: String,
        @SerializedName("is_bounty_shopcart") val isBountyShopcart: String,
        @SerializedName("promo_name") val promoName: String?,
        @SerializedName("promo_bin_id") val promoBinId: String?,
        @SerializedName("kurs") val kurs: String,
        @SerializedName("is_notified_as_dropped") val isNotifiedAsDropped: String?,
        @SerializedName("country") val country: String?,
        @SerializedName("currency") val currency: String,
        @SerializedName("external_key") val externalKey: String?,
        @SerializedName("token") val token: String?,
        @SerializedName("csac_data") val csacData: List<AddToCartResponse.CartItem.AppliedPromocode>?,
        @SerializedName("shipping_type") val shippingType: String?,
        @SerializedName("formatted_product_price") val formattedProductPrice: String?,
        @SerializedName("formatted_product_promo_price") val formattedProductPromoPrice: String?,
        @SerializedName("url") val url: String?,
        @SerializedName("categories_ids") val categoriesIds: List<String>?,
        @SerializedName("priceRUB") val priceRub: Double,
        @SerializedName("promo_priceRUB") val promoPriceRub: Double?,
    )
}
