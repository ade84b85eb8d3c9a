/*
 * Gson-mapped product list result. It carries the products, the total count, price bounds for
 * everything and for the current selection, feature names and the sort that was applied.
 */
package ru.lornera.android.data.remote.models.api.products

import com.google.gson.annotations.SerializedName

data class ProductListResponse (
    @SerializedName("products")
    val products: List<LinkedHashMap<String, Any>>,
    @SerializedName("all_count")
    val allCount: String,
    @SerializedName("min_price")
    val minPrice: Int,
    @SerializedName("max_price")
    val maxPrice: Int,
    @SerializedName("min_price_for_selected")
    val minPriceForSelected: Int,
    @SerializedName("max_price_for_selected")
    val maxPriceForSelected: Int,
    @SerializedName("all_features")
    val allFeatures: List<String>,
    @SerializedName("order_by")
    val orderBy: String,
    @SerializedName("order_by_type")
    val orderByType: String
)
