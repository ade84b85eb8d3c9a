/*
 * Confirm-cart reply parsed by Gson: a nullable order id plus a url.
 */
package ru.lornera.android.data.remote.models.api.cart.confirm

import com.google.gson.annotations.SerializedName

data class ConfirmCartResponse(
    @SerializedName("order_id")
    val orderId: Int?,

    @SerializedName("url")
    val url: String
)
