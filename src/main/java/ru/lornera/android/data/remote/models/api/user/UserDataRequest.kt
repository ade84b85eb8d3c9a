/*
 * Gson request body carrying only the user identifier, serialized under the userIdentifier key.
 */
package ru.lornera.android.data.remote.models.api.user

import com.google.gson.annotations.SerializedName

data class UserDataRequest(
    @SerializedName("userIdentifier") val userIdentifier: String,
)
