/*
 * Immutable value holder of city, carrier and user ids; userId is nullable.
 */
package ru.lornera.android.domain.models.cart

data class AddDeliveryParams(
    val cityId: String,
    val carrierId: String,
    val userId: Int?,
    val externalUserId: String
)
