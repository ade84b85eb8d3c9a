/*
 * Carries the order id used to request an order's delivery state.
 */
package ru.lornera.android.domain.models.delivery

data class GetDeliveryStateParams(
    val orderId: String
)
