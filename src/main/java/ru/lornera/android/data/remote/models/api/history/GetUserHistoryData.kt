/*
 * Gson request body that sends one user id under the JSON key user_id.
 */
package ru.lornera.android.data.remote.models.api.history

import com.google.gson.annotations.SerializedName

data class GetUserHistoryData(
    @SerializedName("user_id") val userId: String,
)
