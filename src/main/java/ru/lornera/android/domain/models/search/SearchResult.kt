/*
 * Builds a domain search result from the network response, keeping its total and a map of products
 * keyed by id in response order.
 */
package ru.lornera.android.domain.models.search

import ru.lornera.android.data.remote.models.search.SearchResponse
import ru.lornera.android.domain.models.products.ProductResult

/**
 * модель ответа товара для поиска
 */
class SearchResult (
    var total: Int,
    var products: LinkedHashMap<String, ProductResult>

) {
    companion object {
        fun fromNetwork (searchResponse: SearchResponse): SearchResult {
            val linkedHashMap = linkedMapOf<String, ProductResult>()

            for (product in searchResponse.products) {
                // An empty product map here would throw NoSuchElementException.
                val currentProduct = product.values.first()
                // Products priced zero or below are dropped, though total still counts them.
                if (currentProduct.price > 0)
                    linkedHashMap[currentProduct.id] = ProductResult.fromNetwork(currentProduct)
            }

            return SearchResult(searchResponse.total, linkedHashMap)
        }
    }
}
