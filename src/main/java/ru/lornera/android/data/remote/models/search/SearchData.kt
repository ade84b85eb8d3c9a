/*
 * Gson body for a paged search: query text plus offset and limit, sent under the same JSON names.
 */
package ru.lornera.android.data.remote.models.search

import com.google.gson.annotations.SerializedName

data class SearchData(
    @SerializedName("query") val query: String,
    @SerializedName("offset") val offset: Int,
    @SerializedName("limit") val limit: Int,
)
