/*
 * Gson request body naming one product by its identifier, sent as product_id.
 */
package ru.lornera.android.data.remote.models.api.video

import com.google.gson.annotations.SerializedName

data class GetProductVideoData(
    @SerializedName("product_id") val productId: String,
)
