/*
 * Bundles the input for confirming a cart: an optional numeric userId, a required externalUserId,
 * and the order form fields grouped in the nested PostData.
 */
package ru.lornera.android.domain.models.cart

data class ConfirmCartParams(
    val userId: Int?,
    val externalUserId: String,
    val postData: PostData
) {
    /**
     * Every PostData field is non-null; feedback is the only Int, and all the other fields are
     * strings.
     */
    data class PostData(
        val feedback: Int, val fio: String,
        val country: String, val city: String,
        val street: String, val building: String,
        val flat: String, val korpus: String,
        val zipCode: String, val kladr: String,
        val email: String, val comment: String,
        val dialCode: String, val phone: String,
        val payment: String
    )
}
