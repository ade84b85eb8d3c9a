/*
 * Maps a product list network response to a domain result. It keeps only priced products, keyed by
 * id and in response order. The totals, price bounds, feature list and ordering are copied through
 * unchanged.
 */
package ru.lornera.android.domain.models.products

import com.google.gson.Gson

import ru.lornera.android.data.remote.models.api.products.ProductListResponse
import ru.lornera.android.data.remote.models.api.products.ProductResponse

class ProductListResult(
    val products: LinkedHashMap<String, ProductResult>,
    val allCount: String,
    val minPrice: Int,
    val maxPrice: Int,
    val minPriceForSelected: Int,
    val maxPriceForSelected: Int,
    val allFeatures: List<String>,
    val orderBy: String,
    val orderByType: String,
) {
    companion object {
        fun fromNetwork(productListResponse: ProductListResponse): ProductListResult {

            // Insertion order follows the response. If an id repeats, the later product replaces
            // the earlier one but keeps the earlier position.
            val products = LinkedHashMap<String, ProductResult>()
            productListResponse.products.forEach {
                // Entries whose values are an ArrayList are skipped. Otherwise only the first
                // value is used.
                if (it.values !is ArrayList<*>) {
                    val value = it.values.firstOrNull()
                    if (value != null) {
                        // Serializing the untyped value back to JSON and parsing it again turns it
                        // into a typed ProductResponse.
                        val productResponse = Gson().fromJson(
                            Gson().toJson(value),
                            ProductResponse::class.java
                        )
                        // Products priced 0 or lower are dropped, so the map can hold fewer
                        // entries than allCount reports.
                        if (productResponse.price > 0) {
                            products[productResponse.id] = ProductResult.fromNetwork(productResponse)
                        }
                    }
                }
            }

            return ProductListResult(
                products,
                productListResponse.allCount,
                productListResponse.minPrice,
                productListResponse.maxPrice,
                productListResponse.minPriceForSelected,
                productListResponse.maxPriceForSelected,
                productListResponse.allFeatures,
                productListResponse.orderBy,
                productListResponse.orderByType,
            )
        }
    }
}
