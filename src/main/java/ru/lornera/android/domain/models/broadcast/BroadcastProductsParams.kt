/*
 * Request parameters for broadcast products, carrying only a country value.
 */
package ru.lornera.android.domain.models.broadcast

data class BroadcastProductsParams(
    val country: String
)
