/*
 * Gson model holding the warehouse and availability lists, whose items both carry a warehouseId;
 * either list stays null when absent.
 */
package ru.lornera.android.data.remote.models.api.availability

import com.google.gson.annotations.SerializedName

data class AvailabilityResponse(
    @field:SerializedName("warehouses")
	val warehouses: List<WarehousesItem>? = null,

    @field:SerializedName("availability")
	val availability: List<AvailabilityItem>? = null
)
