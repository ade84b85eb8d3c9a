/*
 * Gson request body for removing cart entries: shopcart_id carries a list of cart row ids, and
 * userId here is non-nullable, unlike the other cart requests.
 */
package ru.lornera.android.data.remote.models.api.cart.remove

import com.google.gson.annotations.SerializedName

data class RemoveFromCartData(
    @SerializedName("delete_same_product_id")
    val deleteSameProductId: Int,
    @SerializedName("userId")
    val userId: Int,
    @SerializedName("externalUserId")
    val externalUserId: String,
    @SerializedName("shopcart_id")
    val shopcartId: List<Int>
)
