/*
 * Callbacks that a cart list adapter hands back to its host: add or remove a product, read the
 * current country, ask for an update and report a clicked cart item.
 */
package ru.lornera.android.adapters.cart.interfaces

import ru.lornera.android.domain.models.cart.CartInfoResult
import ru.lornera.android.domain.models.countries.CountriesResult

interface CartListAdapterListener {
    fun addProductToCart(productId: String, productSize: String)
    fun removeProductFromCart(productId: String)
    fun getCurrentCountry(): CountriesResult.Country?
    fun sentUpdateRequest()

    fun cartItemClicked(product: CartInfoResult.CartItem)
}
