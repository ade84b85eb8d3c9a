/*
 * Mutable settings record: name, ISO codes, currency entity, phone in two forms, and kurs.
 */
package ru.lornera.android.domain.models.app_settings

data class AppSettingsResult(
    var name : String,
    var iso : String,
    var currencyIso : String,
    var currencyHtmlEntity : String,
    var phone : String,
    var phoneFormatted : String,
    var kurs : Double
)
