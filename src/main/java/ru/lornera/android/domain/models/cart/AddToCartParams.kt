/*
 * Value holder for a batch of cart items plus the user ids they belong to.
 */
package ru.lornera.android.domain.models.cart

data class AddToCartParams(
    val items: List<CartItemParam>,
    val externalUserId: String,
    val userId: Int?
) {

    /**
     * Per-item data, where name and promoPrice may be null but price and quantity are always set.
     */
    data class CartItemParam(
        val name: String?,
        val id: String,
        val privateId: String,
        val configurationId: String,
        val price: Double,
        val promoPrice: Double?,
        val quantity: Int,
    )
}
