/*
 * Models a JSON array of collections for Gson. Each element gives a url, name, description,
 * optional banner image and a nested slider that carries feature and category ids, sort field and
 * direction, and paging values.
 */
package ru.lornera.android.data.remote.models.api.collections

import com.google.gson.annotations.SerializedName

/**
 * Subclassing ArrayList lets Gson read a top-level JSON array straight into this type, taking the
 * element type from the generic superclass.
 */
class CollectionsResponse : ArrayList<CollectionsResponse.Collection>() {
    data class Collection(
        @SerializedName("url")
        val url: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("description")
        val description: String,
        @SerializedName("banner_img")
        val bannerImg: String?,
        @SerializedName("slider")
        val slider: Slider
    ) {
        data class Slider(
            @SerializedName("url")
            val url: String?,
            @SerializedName("feature_ids")
            val featureIds: List<Int>,
            @SerializedName("category_ids")
            val categoryIds: List<Int>,
            @SerializedName("order_by")
            val orderBy: String,
            @SerializedName("order_by_type")
            val orderByType: String,
            @SerializedName("page")
            val page: Int,
            @SerializedName("limit")
            val limit: Int
        )
    }
}
