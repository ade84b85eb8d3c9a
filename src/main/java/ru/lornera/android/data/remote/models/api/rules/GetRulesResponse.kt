/*
 * Gson maps a top-level JSON array into this list, one Rule per element.
 */
package ru.lornera.android.data.remote.models.api.rules

import com.google.gson.annotations.SerializedName

class GetRulesResponse : ArrayList<GetRulesResponse.Rule>() {
    /**
     * start_at and stop_at stay raw strings; no date parsing happens here.
     */
    data class Rule(
        @SerializedName("title")
        val title: String,
        @SerializedName("link")
        val link: String,
        @SerializedName("geo")
        val geo: String,
        @SerializedName("start_at")
        val startAt: String,
        @SerializedName("stop_at")
        val stopAt: String,
    )
}
