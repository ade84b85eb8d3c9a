/*
 * Gson-mapped wrapper for one product SKU id, which goes to JSON as sku_id.
 */
package ru.lornera.android.data.remote.models.api.products

import com.google.gson.annotations.SerializedName

data class ProductInfoBySkuIdData(
    @SerializedName("sku_id")
    val id: String
)
