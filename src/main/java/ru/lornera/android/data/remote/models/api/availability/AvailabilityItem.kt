/*
 * Gson model of one availability entry; all fields are nullable, so absent JSON keys leave them
 * null.
 */
package ru.lornera.android.data.remote.models.api.availability

import com.google.gson.annotations.SerializedName

data class AvailabilityItem(
    @field:SerializedName("quantity")
    val quantity: Int? = null,

    @field:SerializedName("warehouseId")
	val warehouseId: String? = null,

    @field:SerializedName("id")
	val id: String? = null
)
