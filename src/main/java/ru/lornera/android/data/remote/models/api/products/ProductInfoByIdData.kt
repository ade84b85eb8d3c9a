/*
 * Gson-mapped pair of a product id and a country that may be null.
 */
package ru.lornera.android.data.remote.models.api.products

import com.google.gson.annotations.SerializedName

data class ProductInfoByIdData(
    @SerializedName("id")
    val id: String,
    @SerializedName("country")
    val country: String?
)
