/*
 * Callbacks that a delivery list uses to price items for the current country and to report a
 * tapped item.
 */
package ru.lornera.android.adapters.order

import ru.lornera.android.data.remote.models.api.deliveries.DeliveriesItem
import ru.lornera.android.domain.models.countries.CountriesResult

interface DeliveryMethodAdapterListener {
    fun getCurrentCountry(): CountriesResult.Country?
    fun clicked(deliveryItem: DeliveriesItem)
}
