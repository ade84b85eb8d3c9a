/*
 * Gson maps a JSON array of review objects straight into this list, one ReviewObj per element.
 */
package ru.lornera.android.data.remote.models.api.review

import com.google.gson.annotations.SerializedName

/**
 * Extending ArrayList with a concrete element type lets Gson read ReviewObj from the superclass,
 * so a top-level JSON array deserializes without a TypeToken.
 */
class GetProductReviewResponse : ArrayList<GetProductReviewResponse.ReviewObj>() {
    /**
     * Every field is nullable, so a key absent from a review object simply leaves that property
     * null.
     */
    data class ReviewObj(
        @SerializedName("review_img")
        val reviewImg: List<String>?,
        @SerializedName("preview_img")
        val previewImg: List<String>?,
        @SerializedName("rating")
        val rating: Int?,
        @SerializedName("review_text_only")
        val reviewTextOnly: String?,
        @SerializedName("first_name")
        val firstName: String?,
        @SerializedName("last_name")
        val lastName: String?,
        @SerializedName("is_verified")
        val isVerified: Int?,
        @SerializedName("created_at")
        val createdAt: String?,
        @SerializedName("updated_at")
        val updatedAt: String?,
        @SerializedName("count")
        val count: Int?
    )
}
