/*
 * Deprecated model that exposes the "canSpend" amount as a nullable Int, null by default.
 */
package ru.lornera.android.data.remote.models.api.cart

import com.google.gson.annotations.SerializedName

@Deprecated("old class")
data class Bonuses(
    @SerializedName("canSpend")
    val canSpend: Int?  = null
)
