/*
 * Gson model of one warehouse record with address, location and status fields, each nullable with
 * a null default.
 */
package ru.lornera.android.data.remote.models.api.availability

import com.google.gson.annotations.SerializedName

/**
 * The JSON key public is read into jsonMemberPublic through SerializedName, so the mapping follows
 * the annotation, not the property name.
 */
data class WarehousesItem(
    @field:SerializedName("address")
    val address: String? = null,

    @field:SerializedName("subway")
	val subway: String? = null,

    @field:SerializedName("public")
	val jsonMemberPublic: Boolean? = null,

    @field:SerializedName("warehouseId")
	val warehouseId: String? = null,

    @field:SerializedName("city")
	val city: String? = null,

    @field:SerializedName("mall")
	val mall: String? = null,

    @field:SerializedName("name")
	val name: String? = null,

    @field:SerializedName("online")
	val online: Boolean? = null,

    @field:SerializedName("lon")
	val lon: Double? = null,

    @field:SerializedName("lat")
	val lat: Double? = null
)
