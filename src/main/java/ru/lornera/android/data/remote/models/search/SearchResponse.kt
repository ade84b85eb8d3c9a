/*
 * Gson model of a search reply carrying a total count and a list of product entries.
 */
package ru.lornera.android.data.remote.models.search

import com.google.gson.annotations.SerializedName
import ru.lornera.android.data.remote.models.api.products.ProductResponse

/**
 * Each products entry maps string keys to ProductResponse objects, and LinkedHashMap keeps those
 * keys in their JSON order.
 */
data class SearchResponse(
    @SerializedName("total")
    val total: Int,
    @SerializedName("products")
    val products: List<LinkedHashMap<String, ProductResponse>>
)
