/*
 * Models a JSON array of countries for Gson, each with a name, ISO code, currency code and HTML
 * entity, phone in raw and formatted forms, and a numeric kurs.
 */
package ru.lornera.android.data.remote.models.api.countries

import com.google.gson.annotations.SerializedName

class CountriesResponse : ArrayList<CountriesResponse.Country>() {
    data class Country(
        @SerializedName("name")
        val name: String,
        @SerializedName("iso")
        val iso: String,
        @SerializedName("currency_iso")
        val currencyIso: String,
        @SerializedName("currency_html_entity")
        val currencyHtmlEntity: String,
        @SerializedName("phone")
        val phone: String,
        @SerializedName("phone_formatted")
        val phoneFormatted: String,
        @SerializedName("kurs")
        val kurs: Double
    )
}
