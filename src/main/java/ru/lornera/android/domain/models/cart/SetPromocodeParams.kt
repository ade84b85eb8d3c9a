/*
 * Carries a certificate code to apply to a cart, along with a nullable userId and a required
 * externalUserId.
 */
package ru.lornera.android.domain.models.cart

data class SetPromocodeParams(
    val userId: Int?,
    val certificate: String,
    val externalUserId: String
)
