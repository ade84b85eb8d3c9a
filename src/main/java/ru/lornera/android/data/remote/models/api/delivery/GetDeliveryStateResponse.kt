/*
 * Gson model of a delivery state reply, mapping each snake_case JSON key onto a Kotlin property.
 */
package ru.lornera.android.data.remote.models.api.delivery

import com.google.gson.annotations.SerializedName

data class GetDeliveryStateResponse(
    @SerializedName("order_status") val orderStatus: String,
    @SerializedName("order_number") val orderNumber: String,
    @SerializedName("total") val total: String,
    @SerializedName("post") val post: String,
    @SerializedName("address") val address: String,
    @SerializedName("TTN") val ttn: String?,
    @SerializedName("delivery_status") val deliveryStatus: String?,
    @SerializedName("inner") val inner: List<String>,
)
