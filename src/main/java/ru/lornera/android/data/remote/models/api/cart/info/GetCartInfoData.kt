/*
 * Gson-serialized request body that identifies whose cart to read, by a nullable userId plus an
 * externalUserId.
 */
package ru.lornera.android.data.remote.models.api.cart.info

import com.google.gson.annotations.SerializedName

data class GetCartInfoData(
    @SerializedName("userId")
    val userId: Int?,
    @SerializedName("externalUserId")
    val externalUserId: String
)
