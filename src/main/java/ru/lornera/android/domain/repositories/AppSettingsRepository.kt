/*
 * Reads and writes the app's country and currency settings through PreferenceStorage.
 * setAppSettings packs its seven arguments into an AppSettingsResult for the storage to save.
 * fetchAppSettings reads that record back and turns it into a CountriesResult.Country, or returns
 * null when nothing usable is stored.
 */
package ru.lornera.android.domain.repositories

import ru.lornera.android.domain.models.app_settings.AppSettingsResult
import ru.lornera.android.domain.models.countries.CountriesResult

interface AppSettingsRepository {
    fun fetchAppSettings(): CountriesResult.Country?

    fun setAppSettings(
        name: String,
        iso: String,
        currencyIso: String,
        currencyHtmlEntity: String,
        phone: String,
        phoneFormatted: String,
        kurs: Double
    )

    class AppSettingsRepositoryImpl(private val preferenceStorage: PreferenceStorage) :
        AppSettingsRepository {

        override fun fetchAppSettings(): CountriesResult.Country? {
            val countryDatabase = preferenceStorage.fetchAppSettings()
            // The default record that PreferenceStorage returns when nothing is saved has an empty
            // currencyIso, so any record with an empty currencyIso is reported as null instead of
            // being converted.
            return if (countryDatabase.currencyIso.isNotEmpty()) {
                CountriesResult.Country.fromDatabase(countryDatabase)
            } else {
                null
            }
        }

        override fun setAppSettings(
            name: String,
            iso: String,
            currencyIso: String,
            currencyHtmlEntity: String,
            phone: String,
            phoneFormatted: String,
            kurs: Double
        ) {
            // Arguments are passed to AppSettingsResult by position, so their order must match its
            // constructor.
            preferenceStorage.setAppSettings(
                AppSettingsResult(
                    name,
                    iso,
                    currencyIso,
                    currencyHtmlEntity,
                    phone,
                    phoneFormatted,
                    kurs
                )
            )
        }
    }
}
