/*
 * Converts an AddToCartResponse network model into a three-level domain result by copying fields
 * one-to-one. The top-level fromNetwork sends each response item through
 * CartItemResult.fromNetwork, which sends each applied promocode through
 * AppliedPromocodeResult.fromNetwork, so conversion runs from outer to inner. A null items or
 * csacData list stays null rather than becoming empty. No value is validated or reformatted along
 * the way.
 */
package ru.lornera.android.domain.models.cart

import ru.lornera.android.data.remote.models.api.cart.add.AddToCartResponse

/**
 * totalPrice is always present, while the cart id, promocodes, discount and items may each be
 * null.
 */
class AddToCartResult(
    val shopcartId: String?,
    val appliedPromocode: List<String>?,
    val totalPrice: Double,
    val discount: Double?,
    val items: List<CartItemResult>?
) {
    /**
     * shopcartId here is a non-null list of ints, unlike the nullable string at the top level.
     */
    class CartItemResult(
        val name: String,
        val id: String,
        val shopcartId: List<Int>,
        val price: Double,
        val quantity: Int,
        val csacData: List<AppliedPromocodeResult>?
    ) {
        /**
         * All promo fields, including flags such as isHidden and isAutoExec, are kept as the
         * strings received.
         */
        class AppliedPromocodeResult(
            val id: Int,
            val type: String,
            val name: String,
            val code: String,
            val href: String,
            val productPromoPrice: String,
            val isHidden: String,
            val isAutoExec: String
        ) {
            companion object {
                /**
                 * Inside run, the receiver's properties supply the constructor arguments, so each
                 * field is copied by name.
                 */
                fun fromNetwork(response: AddToCartResponse.CartItem.AppliedPromocode): AppliedPromocodeResult {
                    return response.run {
                        AppliedPromocodeResult(
                            id = id,
                            type = type,
                            name = name,
                            code = code,
                            href = href,
                            productPromoPrice = productPromoPrice,
                            isHidden = isHidden,
                            isAutoExec = isAutoExec
                        )
                    }
                }
            }
        }

        companion object {
            fun fromNetwork(response: AddToCartResponse.CartItem): CartItemResult {
                return response.run {
                    CartItemResult(
                        name = name,
                        id = id,
                        shopcartId = shopcartId,
                        price = price,
                        quantity = quantity,
                        csacData = csacData?.map { appliedPromocode -> AppliedPromocodeResult.fromNetwork(appliedPromocode) }
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Entry point for converting a whole response, where appliedPromocode is passed through
         * without mapping.
         */
        fun fromNetwork(response: AddToCartResponse): AddToCartResult {
            return response.run {
                AddToCartResult(
                    shopcartId = shopcartId,
                    appliedPromocode = appliedPromocode,
                    totalPrice = totalPrice,
                    discount = discount,
                    items = items?.map { cartItem -> CartItemResult.fromNetwork(cartItem) }
                )
            }
        }
    }
}
