/*
 * Bundles the one userId value into an immutable data class with value equality.
 */
package ru.lornera.android.domain.models.history

data class GetUserHistoryParams(
    val userId: String,
)
