/*
 * Callbacks an order row uses to repeat an order and to get the current country.
 */
package ru.lornera.android.adapters.my_orders

import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.history.GetUserHistoryResult

interface MyOrdersAdapterListener {

    fun repeatOrder(order: GetUserHistoryResult.HistoryItem)

    fun getCurrentCountry(): CountriesResult.Country
}
