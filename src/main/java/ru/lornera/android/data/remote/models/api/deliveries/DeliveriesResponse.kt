/*
 * Delivery methods reply; the list and its entries may be null.
 */
package ru.lornera.android.data.remote.models.api.deliveries

import com.google.gson.annotations.SerializedName

data class DeliveriesResponse(
    @SerializedName("deliveries")
    val deliveries: List<DeliveriesItem?>?
)
