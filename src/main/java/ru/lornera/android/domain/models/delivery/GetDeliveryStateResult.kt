/*
 * Converts an optional delivery-state response into a domain result, copying each field directly.
 * Only ttn and deliveryStatus may be null.
 */
package ru.lornera.android.domain.models.delivery

import ru.lornera.android.data.remote.models.api.delivery.GetDeliveryStateResponse

class GetDeliveryStateResult(
    val orderStatus: String,
    val orderNumber: String,
    val total: String,
    val post: String,
    val address: String,
    val ttn: String?,
    val deliveryStatus: String?,
    val inner: List<String>
) {
    companion object{
        fun fromNetwork(response: GetDeliveryStateResponse?): GetDeliveryStateResult?{
            // The elvis return exits fromNetwork with null when there is no response, so the with
            // block only runs on a non-null value.
            return with(response ?: return null){
                GetDeliveryStateResult(
                    this.orderStatus,
                    this.orderNumber,
                    this.total,
                    this.post,
                    this.address,
                    this.ttn,
                    this.deliveryStatus,
                    this.inner
                )
            }

        }
    }
}
