/*
 * Gson-mapped query for a product list that combines id filters, sorting, paging and country;
 * price is the only nullable field.
 */
package ru.lornera.android.data.remote.models.api.products

import com.google.gson.annotations.SerializedName

data class ProductListData(
    @SerializedName("category_ids")
    val categoryIds: List<Int>,
    @SerializedName("feature_ids")
    val featureIds: List<Int>,
    @SerializedName("order_by")
    val orderBy: String,
    @SerializedName("order_by_type")
    val orderByType: String,
    @SerializedName("limit")
    val limit: Int,
    @SerializedName("page")
    val page: Int,
    @SerializedName("country")
    val country: String,
    @SerializedName("price")
    val price: String?
)
