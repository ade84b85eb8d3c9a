/*
 * Gson request body that sends a certificate code for a cart, identifying the owner with the same
 * nullable userId and externalUserId pair.
 */
package ru.lornera.android.data.remote.models.api.cart.promo

import com.google.gson.annotations.SerializedName

data class SetPromocodeData(
    @SerializedName("userId")
    val userId: Int?,
    @SerializedName("certificate")
    val certificate: String,
    @SerializedName("externalUserId")
    val externalUserId: String
)
