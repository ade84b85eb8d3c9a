/*
 * Converts a broadcast response whose products are keyed by string into a LinkedHashMap of domain
 * ProductResult objects.
 */
package ru.lornera.android.domain.models.broadcast

import ru.lornera.android.data.remote.models.api.broadcast.BroadcastProductsAPIFormat2Response
import ru.lornera.android.domain.models.products.ProductResult

class BroadcastProductsAPIFormat2Result(
    val products: LinkedHashMap<String, ProductResult>
) {
    companion object {
        fun fromNetwork(response: BroadcastProductsAPIFormat2Response): BroadcastProductsAPIFormat2Result {
            // linkedMapOf keeps insertion order, so consumers see products in the order the
            // response yields them.
            val products = linkedMapOf<String, ProductResult>()
            response.products.forEach {
                products[it.key] = ProductResult.fromNetwork(it.value)
            }

            return BroadcastProductsAPIFormat2Result(
                products = products
            )
        }
    }
}
