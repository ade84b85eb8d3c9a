/*
 * Holds city, carrier and user identifiers that Gson maps to the JSON keys named in each
 * annotation; only userId may be null.
 */
package ru.lornera.android.data.remote.models.api.cart.delivery

import com.google.gson.annotations.SerializedName

data class AddDeliveryData(
    @SerializedName("city_id")
    val cityId: String,
    @SerializedName("carrier_id")
    val carrierId: String,
    @SerializedName("userId")
    val userId: Int?,
    @SerializedName("externalUserId")
    val externalUserId: String
)
