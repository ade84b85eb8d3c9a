/*
 * Carries the outcome of a cart confirmation, built from the network ConfirmCartResponse through
 * fromNetwork.
 */
package ru.lornera.android.domain.models.cart

import ru.lornera.android.data.remote.models.api.cart.confirm.ConfirmCartResponse

class ConfirmCartResult(
    val orderId: Int?,
    val url: String?,
) {
    companion object {
        /**
         * Copies orderId and url straight from the response; both fields here are nullable.
         */
        fun fromNetwork(response: ConfirmCartResponse): ConfirmCartResult {
            return ConfirmCartResult(
                orderId = response.orderId,
                url = response.url
            )
        }
    }
}
