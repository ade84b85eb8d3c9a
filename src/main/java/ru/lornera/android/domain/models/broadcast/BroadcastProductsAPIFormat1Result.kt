/*
 * Converts a broadcast product list response into domain ProductResult objects, one per response
 * entry, keeping their order.
 */
package ru.lornera.android.domain.models.broadcast

import ru.lornera.android.data.remote.models.api.broadcast.BroadcastProductsAPIFormat1Response
import ru.lornera.android.domain.models.products.ProductResult

class BroadcastProductsAPIFormat1Result(
    val products: List<ProductResult>
) {
    companion object {
        fun fromNetwork(response: BroadcastProductsAPIFormat1Response): BroadcastProductsAPIFormat1Result {
            val products = mutableListOf<ProductResult>()
            // Each response product is mapped by ProductResult.fromNetwork, and an empty response
            // gives an empty list.
            response.products.forEach {
                products.add(ProductResult.fromNetwork(it))
            }

            return BroadcastProductsAPIFormat1Result(
                products = products
            )
        }
    }
}
