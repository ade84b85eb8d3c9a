/*
 * Wraps the single result string of an AssignCartResponse in a domain object.
 */
package ru.lornera.android.domain.models.cart

import ru.lornera.android.data.remote.models.api.cart.assign.AssignCartResponse

class AssignCartResult(val result: String) {
    companion object {
        /**
         * Copies result unchanged, with no parsing or checks.
         */
        fun fromNetwork(response: AssignCartResponse): AssignCartResult {
            return response.run {
                AssignCartResult(result)
            }
        }
    }
}
