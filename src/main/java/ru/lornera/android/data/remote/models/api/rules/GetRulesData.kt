/*
 * Holds one country string that Gson serializes under the key country.
 */
package ru.lornera.android.data.remote.models.api.rules

import com.google.gson.annotations.SerializedName

data class GetRulesData(
    @SerializedName("country")
    val country: String
)
