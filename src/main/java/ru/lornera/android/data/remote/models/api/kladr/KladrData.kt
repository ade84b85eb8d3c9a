/*
 * Holds the parameters of one address lookup request, which Gson maps to JSON keys named after
 * each field.
 */
package ru.lornera.android.data.remote.models.api.kladr

import com.google.gson.annotations.SerializedName

/**
 * Gson omits the nullable cityId and streetId when they are null, while offset and limit page the
 * results.
 */
data class KladrData(
    @SerializedName("query")
    val query: String,
    @SerializedName("cityId")
    val cityId: String?,
    @SerializedName("streetId")
    val streetId: String?,
    @SerializedName("contentType")
    val contentType: String,
    @SerializedName("offset")
    val offset: Int,
    @SerializedName("limit")
    val limit: Int
)
