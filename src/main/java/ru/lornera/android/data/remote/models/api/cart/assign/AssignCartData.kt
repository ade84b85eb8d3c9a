/*
 * Gson request body naming a user by nullable numeric id and required external id.
 */
package ru.lornera.android.data.remote.models.api.cart.assign

import com.google.gson.annotations.SerializedName

data class AssignCartData(
    @SerializedName("userId")
    val userId: Int?,

    @SerializedName("externalUserId")
    val externalUserId: String
)
