/*
 * Gson request body that sends one order id under the JSON key order_id.
 */
package ru.lornera.android.data.remote.models.api.delivery

import com.google.gson.annotations.SerializedName

data class GetDeliveryStateData(
    @SerializedName("order_id") val orderId: String,
)
