/*
 * Models a lookup response whose JSON body is a bare array, and Gson decodes each element into one
 * item of address attributes.
 */
package ru.lornera.android.data.remote.models.api.kladr

import com.google.gson.annotations.SerializedName

/**
 * Extending ArrayList with a fixed element type lets Gson read the top-level array straight into
 * this class.
 */
class KladrResponse : ArrayList<KladrResponse.KladrItem>() {
    /**
     * Only okato is declared nullable, but Gson can still leave other fields null when a key is
     * missing.
     */
    data class KladrItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("zip")
        val zip: String,
        @SerializedName("type")
        val type: String,
        @SerializedName("typeShort")
        val typeShort: String,
        @SerializedName("okato")
        val okato: String?,
        @SerializedName("contentType")
        val contentType: String,
        @SerializedName("guid")
        val guid: String,
        @SerializedName("ifnsfl")
        val ifnsfl: String,
        @SerializedName("ifnsul")
        val ifnsul: String,
        @SerializedName("oktmo")
        val oktmo: String,
        @SerializedName("parentGuid")
        val parentGuid: String,
        @SerializedName("cadnum")
        val cadnum: String,
    )
}
