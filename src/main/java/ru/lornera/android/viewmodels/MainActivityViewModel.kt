/*
 * Exposes main-screen state as LiveData: the selected country from stored settings, the countries
 * list from GetCountries, a login flag from the stored profile and the available store version
 * from Play's update API. Nothing loads on its own; the screen triggers each step, with init
 * filling country and updateCountry saving it back to settings.
 */
package ru.lornera.android.viewmodels

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.android.play.core.appupdate.AppUpdateManagerFactory

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.usecase.GetCountries

class MainActivityViewModel(
    private val appSettingsRepository: AppSettingsRepository,
    private val getCountries: GetCountries,
    private val preferenceStorage: PreferenceStorage
) : CoroutineViewModel() {

    val country = MutableLiveData<CountriesResult.Country>()
    /**
     * Posted true once the countries call ends, whether it succeeded or failed, so it marks
     * completion rather than success.
     */
    val loadCacheSuccess = MutableLiveData<Boolean>()
    val isLogonned = MutableLiveData<Boolean>()
    val marketVersion = MutableLiveData<Int>()
    val countries = MutableLiveData<CountriesResult>()
    private val countriesError = MutableLiveData<Failure>()

    fun init() {
        fetchCurrency()
    }

    fun getCountries() {
        startJob {
            getCountries(true) {
                it.result(::getCountriesSuccess, ::getCountriesFailure)
            }
        }
    }

    private fun getCountriesSuccess(countriesResult: CountriesResult) {
        countries.value = countriesResult
        loadCacheSuccess.postValue(true)
    }

    private fun getCountriesFailure(failure: Failure) {
        countriesError.value = failure
        loadCacheSuccess.postValue(true)
    }

    private fun fetchCurrency() {
        // With no saved settings, falls back to a country whose iso is "ru", with the other text
        // fields empty and a rate of 0.0.
        country.postValue(appSettingsRepository.fetchAppSettings() ?: CountriesResult.Country("", "ru", "", "", "", "", 0.0))
    }

    /**
     * Returns null and saves nothing while country is still empty, for example before the value
     * posted by init has arrived.
     */
    fun updateCountry() = country.value?.let {
        appSettingsRepository.setAppSettings(
            it.name, it.iso, it.currencyIso, it.currencyHtmlEntity, it.phone, it.phoneFormatted, it.kurs)
    }

    fun checkLogonned() {
        // Counts the user as logged in when the stored profile has a non-empty phone number.
        isLogonned.postValue(preferenceStorage.getProfile().phoneNumber.length > 0)
    }

    fun checkUpdate(context: Context) {
        var appUpdateManager = AppUpdateManagerFactory.create(context)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask
            .addOnSuccessListener { appUpdateInfo ->
                marketVersion.value = appUpdateInfo.availableVersionCode()
            }
    }
}
