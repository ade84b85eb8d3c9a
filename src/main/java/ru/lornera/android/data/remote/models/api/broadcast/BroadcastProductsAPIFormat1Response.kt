/*
 * Wraps a list of ProductResponseV2 items that the JSON carries as an array under the "products"
 * key.
 */
package ru.lornera.android.data.remote.models.api.broadcast

import com.google.gson.annotations.SerializedName
import ru.lornera.android.data.remote.models.api.products.ProductResponseV2

data class BroadcastProductsAPIFormat1Response(
    @SerializedName("products")
    val products: List<ProductResponseV2>
)
