/*
 * Loads the country list through the GetCountries use case and publishes it as LiveData. Calling
 * getCountries starts a job in which the use case's result is split: success sets countries, and
 * failure sets countriesError.
 */
package ru.lornera.android.viewmodels

import androidx.lifecycle.MutableLiveData
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.usecase.GetCountries

class ChooseCountryViewModel(
    private val getCountries: GetCountries
) : CoroutineViewModel() {

    /**
     * LiveData from [CountriesResult]
     */
    val countries = MutableLiveData<CountriesResult>()

    /**
     * LiveData Error
     */
    private val countriesError = MutableLiveData<Failure>()

    /**
     * Fetches Countries
     */
    fun getCountries() {
        startJob {
            // With an argument and a trailing lambda, this calls the use case property, not the
            // no-argument method it sits in.
            getCountries(true) {
                it.result(::getCountriesSuccess, ::getCountriesFailure)
            }
        }
    }

    /**
     * Success function for [getCountries]
     */
    private fun getCountriesSuccess(countriesResult: CountriesResult) {
        // Each success replaces the whole value.
        countries.value = countriesResult
    }

    /**
     * Failure function for [getCountries]
     */
    private fun getCountriesFailure(failure: Failure) {
        countriesError.value = failure
    }
}
