/*
 * Holds a single product id that Gson serializes under the key product_id.
 */
package ru.lornera.android.data.remote.models.api.review

import com.google.gson.annotations.SerializedName

data class GetProductReviewData(
    @SerializedName("product_id")
    val productId: String,
)
