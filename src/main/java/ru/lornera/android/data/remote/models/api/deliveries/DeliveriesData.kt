/*
 * Gson maps this request body field by field through the @SerializedName keys, so renaming a
 * Kotlin property leaves the JSON unchanged, while editing a key changes what the server receives.
 * The outer class holds the buyer, the street address and the cart's place codes. pickupData is
 * typed Any?, so Gson serialises whatever object is put there.
 */
package ru.lornera.android.data.remote.models.api.deliveries

import com.google.gson.annotations.SerializedName

/**
 * Body of the delivery methods request: the buyer, the city (location) and the cart's products.
 */
data class DeliveriesData(
    @SerializedName("partnerId")
    val partnerId: Int?,
    @SerializedName("countryCode")
    val countryCode: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("street")
    val street: String,
    @SerializedName("house")
    val house: String,
    @SerializedName("location")
    val location: AddressData,
    @SerializedName("pickupData")
    val pickupData: Any?,
    @SerializedName("placeCodes")
    val placeCodes: List<String>
) {
    /**
     * The nested location, where only countryCode and the building details after street may be
     * null.
     */
    data class AddressData(
        @SerializedName("countryCode")
        val countryCode: String?,
        @SerializedName("id")
        val id: String,
        @SerializedName("regionDistrictId")
        val regionDistrictId: String,
        @SerializedName("street")
        val street: String,
        @SerializedName("house")
        val house: String?,
        @SerializedName("housing")
        val housing: String?,
        @SerializedName("apartment")
        val apartment: String?,
        @SerializedName("entrance")
        val entrance: String?,
        @SerializedName("floor")
        val floor: String?
    )
}
