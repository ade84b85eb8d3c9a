/*
 * Holds nullable page and limit values, bound by Gson to their JSON keys.
 */
package ru.lornera.android.data.remote.models.api.collections

import com.google.gson.annotations.SerializedName

data class CollectionsData(
    @SerializedName("page")
    val page: Int?,
    @SerializedName("limit")
    val limit: Int?
)
