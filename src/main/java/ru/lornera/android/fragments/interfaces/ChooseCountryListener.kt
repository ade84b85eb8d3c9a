package ru.lornera.android.fragments.interfaces

import ru.lornera.android.domain.models.countries.CountriesResult

/**
 * Receives the country the user picked from the countries list.
 */
interface ChooseCountryListener {

    fun onChooseCountry(chosenCountry: CountriesResult.Country)

}
