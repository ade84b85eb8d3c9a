/*
 * Value holder pairing an optional userId with a required externalUserId.
 */
package ru.lornera.android.domain.models.cart

data class AssignCartParams(
    val userId: Int?,
    val externalUserId: String
)
