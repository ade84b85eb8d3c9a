/*
 * Gson model for the assign call's reply, carrying one result string.
 */
package ru.lornera.android.data.remote.models.api.cart.assign

import com.google.gson.annotations.SerializedName

data class AssignCartResponse(
    @SerializedName("result")
    val result: String
)
