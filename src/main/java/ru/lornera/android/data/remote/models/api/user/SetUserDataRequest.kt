/*
 * Gson request body for saving user data: userIdentifier is always required, while name, phone,
 * email and birthday are nullable strings.
 */
package ru.lornera.android.data.remote.models.api.user

import com.google.gson.annotations.SerializedName

data class SetUserDataRequest(
    @SerializedName("userIdentifier") val userIdentifier: String,
    @SerializedName("name") val name: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("birthday") val birthday: String?,
)
