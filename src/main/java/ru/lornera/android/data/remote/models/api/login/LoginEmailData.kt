/*
 * Gson maps this login and password pair to JSON keys of the same names.
 */
package ru.lornera.android.data.remote.models.api.login

import com.google.gson.annotations.SerializedName

data class LoginEmailData(
    @SerializedName("login")
    val login: String,
    @SerializedName("password")
    val password: String,
)
