/*
 * Gson model holding a city string and a list of configuration ID strings.
 */
package ru.lornera.android.data.remote.models.api.availability

import com.google.gson.annotations.SerializedName

data class AvailabilityData(
    @field:SerializedName("city") val city: String,
    @field:SerializedName("configurationIds") val configurationIds: List<String>
)
