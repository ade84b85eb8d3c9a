/*
 * Identifies whose cart to fetch: userId may be null, while externalUserId must be given.
 */
package ru.lornera.android.domain.models.cart

data class GetCartInfoParams(
    val userId: Int?,
    val externalUserId: String
)
