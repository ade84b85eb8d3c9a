/*
 * Uses the same "products" key as the Format1 response, but expects a JSON object keyed by string,
 * which LinkedHashMap keeps in insertion order.
 */
package ru.lornera.android.data.remote.models.api.broadcast

import com.google.gson.annotations.SerializedName
import ru.lornera.android.data.remote.models.api.products.ProductResponseV2

data class BroadcastProductsAPIFormat2Response(
    @SerializedName("products")
    val products: LinkedHashMap<String, ProductResponseV2>
)
