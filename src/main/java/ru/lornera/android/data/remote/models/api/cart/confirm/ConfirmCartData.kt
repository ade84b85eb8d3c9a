/*
 * Gson request body for confirming a cart. It identifies the user the same way as AssignCartData
 * and adds a list of PostData entries. Each entry carries delivery, contact and payment fields,
 * declared as non-null strings except feedback, which is an Int.
 */
package ru.lornera.android.data.remote.models.api.cart.confirm

import com.google.gson.annotations.SerializedName

data class ConfirmCartData(
    @SerializedName("userId")
    val userId: Int?,

    @SerializedName("externalUserId")
    val externalUserId: String,

    @SerializedName("post_data")
    val postData: List<PostData>
) {
    /**
     * One post_data element. Gson writes each property under its SerializedName key, so renaming a
     * Kotlin property leaves the JSON keys unchanged.
     */
    data class PostData(
        @SerializedName("feedback")
        val feedback: Int,

        @SerializedName("fio")
        val fio: String,

        @SerializedName("country")
        val country: String,

        @SerializedName("city")
        val city: String,

        @SerializedName("street")
        val street: String,

        @SerializedName("building")
        val building: String,

        @SerializedName("flat")
        val flat: String,

        @SerializedName("korpus")
        val korpus: String,

        @SerializedName("zip_code")
        val zipCode: String,

        @SerializedName("kladr")
        val kladr: String,

        @SerializedName("email")
        val email: String,

        @SerializedName("comment")
        val comment: String,

        @SerializedName("dial_code")
        val dialCode: String,

        @SerializedName("phone")
        val phone: String,

        @SerializedName("payment")
        val payment: String
    )
}
