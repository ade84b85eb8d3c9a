/*
 * Holds the input for removing cart items; here userId is non-null and shopcartId takes a list of
 * ids.
 */
package ru.lornera.android.domain.models.cart

data class RemoveFromCartParams(
    val deleteSameProductId: Int,
    val userId: Int,
    val externalUserId: String,
    val shopcartId: List<Int>
)
