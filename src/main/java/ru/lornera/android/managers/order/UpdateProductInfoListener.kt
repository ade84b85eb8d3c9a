/*
 * Callback for cart and availability loads: each delivers a nullable list of Int-keyed pairs, and
 * the cart load also passes its raw response.
 */
package ru.lornera.android.managers.order

import ru.lornera.android.data.remote.models.api.cart.CartItem
import ru.lornera.android.data.remote.models.api.cart.CartResponse

interface UpdateProductInfoListener {
    fun cartLoaded(indexOfProductAndCart: List<Pair<Int, CartItem>>?, response : CartResponse?)
    fun availableAmountLoaded(indexOfProductAndAvailable: List<Pair<Int, Int>>?)
}
