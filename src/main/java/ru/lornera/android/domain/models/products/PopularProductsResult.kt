/*
 * Turns the popular-products network response into a mutable list of strings. Its elements are
 * added to a fresh result list.
 */
package ru.lornera.android.domain.models.products

import ru.lornera.android.data.remote.models.api.products.PopularProductsResponse

class PopularProductsResult : ArrayList<String>() {


    companion object {
        fun fromNetwork(popularProductsResponse: PopularProductsResponse): PopularProductsResult {
            val result = PopularProductsResult()
            // Adds the response's elements in iteration order.
            result.addAll(popularProductsResponse)
            return result
        }
    }
}
