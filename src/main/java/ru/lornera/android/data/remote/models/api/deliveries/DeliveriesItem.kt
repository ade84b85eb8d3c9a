package ru.lornera.android.data.remote.models.api.deliveries

import com.google.gson.annotations.SerializedName

/**
 * One delivery method; min is the least number of days until delivery.
 */
data class DeliveriesItem(
    @SerializedName("id")
    val id: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("timeLabel")
    val timeLabel: String?,
    @SerializedName("price")
    val price: Int?,
    @SerializedName("min")
    val min: Int?
)
