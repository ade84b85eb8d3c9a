/*
 * Gson parses a JSON reply into AddDeliveryResponse: cart totals, counters, shipping fields, a
 * delivery entry that reuses CartInfoResponse.CartItem, a session id and an error string. Every
 * field is nullable, so any key the server leaves out reaches callers as null and must be checked
 * before use.
 */
package ru.lornera.android.data.remote.models.api.cart.delivery

import com.google.gson.annotations.SerializedName

import java.util.LinkedHashMap

import ru.lornera.android.data.remote.models.api.cart.info.CartInfoResponse

/**
 * Each total comes both as a Double and as a preformatted String under a formatted_ key, and Gson
 * fills the two fields independently. shopcartIdArr is a list of LinkedHashMap entries, which keep
 * their keys in the order Gson reads them.
 */
data class AddDeliveryResponse(
    @SerializedName("shopcart_id_arr")
    val shopcartIdArr: List<LinkedHashMap<String, String>>?,
    @SerializedName("total")
    val total: Double?,
    @SerializedName("formatted_total")
    val formattedTotal: String?,
    @SerializedName("discount_total")
    val discountTotal: Double?,
    @SerializedName("formatted_discount_total")
    val formattedDiscountTotal: String?,
    @SerializedName("delivery_total")
    val deliveryTotal: Double?,
    @SerializedName("formatted_delivery_total")
    val formattedDeliveryTotal: String?,
    @SerializedName("all_total")
    val allTotal: Double?,
    @SerializedName("formatted_all_total")
    val formattedAllTotal: String?,
    @SerializedName("kurs")
    val kurs: Double?,
    @SerializedName("products_counter")
    val productsCounter: Int?,
    @SerializedName("shipping_type_id")
    val shippingTypeId: String?,
    @SerializedName("shipping_type")
    val shippingType: Int?,
    @SerializedName("delivery")
    val delivery: CartInfoResponse.CartItem?,
    @SerializedName("total_RUB")
    val totalRub: Double?,
    @SerializedName("csac_message")
    val csacMessage: String?,
    @SerializedName("session_id")
    val sessionId: String?,
    @SerializedName("error")
    val error: String?
)
