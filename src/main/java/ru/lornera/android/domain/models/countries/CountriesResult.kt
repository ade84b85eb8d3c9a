/*
 * Builds a domain list of countries from a network response or from stored settings, copying every
 * field one-to-one into a mutable Country. The list-level fromNetwork sends each response element
 * through Country.fromNetwork and keeps response order. Stored settings convert only to a single
 * Country.
 */
package ru.lornera.android.domain.models.countries

import ru.lornera.android.data.remote.models.api.countries.CountriesResponse
import ru.lornera.android.domain.models.app_settings.AppSettingsResult

class CountriesResult: ArrayList<CountriesResult.Country>() {
    data class Country(
        var name: String,
        var iso: String,
        var currencyIso: String,
        var currencyHtmlEntity: String,
        var phone: String,
        var phoneFormatted: String,
        var kurs: Double
    ) {
        companion object {
            fun fromNetwork(country: CountriesResponse.Country): Country {
                return Country(
                    country.name,
                    country.iso,
                    country.currencyIso,
                    country.currencyHtmlEntity,
                    country.phone,
                    country.phoneFormatted,
                    country.kurs
                )
            }

            fun fromDatabase(entity: AppSettingsResult): Country {
                // Inside with, the bare names resolve to the entity's properties. Several are
                // Strings, so swapping two positional arguments would still compile.
                return with(entity) {
                    Country(name, iso, currencyIso, currencyHtmlEntity, phone, phoneFormatted, kurs)
                }
            }
        }
    }

    companion object {
        fun fromNetwork(countriesResponse: CountriesResponse): CountriesResult {
            // An empty response yields an empty CountriesResult rather than null.
            return CountriesResult().apply {
                countriesResponse
                    .map { Country.fromNetwork(it) }
                    .let { addAll(it) }
            }
        }
    }
}
