package ru.lornera.android.viewmodels

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.domain.models.categories.CategoriesResult
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.usecase.GetCategories

/**
 * Exposes categories and the settings country as LiveData; curPage has no initial value, so it
 * reads null until a caller sets one.
 */
class CatalogViewModel(
    private val appSettingsRepository: AppSettingsRepository,
    private val getCategories: GetCategories
) : CoroutineViewModel() {

    /**
     * Coroutines Job
     */
    private val viewModelJob = SupervisorJob()

    /**
     * Coroutines Scope
     */
    private val viewModelScope = CoroutineScope(viewModelJob + Dispatchers.Main)

    /**
     * LiveData from [CategoriesResult]
     */
    private val categories = MutableLiveData<List<CategoriesResult.Category>>()

    /**
     * LiveData Error
     */
    private val categoriesError = MutableLiveData<Failure>()

    /**
     * Returns [categories]
     */
    fun getCategories(): MutableLiveData<List<CategoriesResult.Category>> = categories

    /**
     * Country loaded from the app settings
     */
    private val country = MutableLiveData<CountriesResult.Country>()

    /**
     * Currently selected page
     */
    private val curPage = MutableLiveData<Int>()

    /**
     * Fetches the country from the app settings and the categories
     */
    fun init() {
        // The two loads run independently, so either LiveData may be filled first regardless of
        // call order.
        fetchCurrency()
        fetchCategories()
    }

    private fun fetchCategories() {
        startJob {
            getCategories(true) {
                // Each success replaces the whole categories value; a failure only touches
                // categoriesError.
                it.result(::getCategoriesSuccess, ::getCategoriesFailure)
            }
        }
    }

    /**
     * Success function for [getCategories]
     */
    private fun getCategoriesSuccess(categoriesResult: CategoriesResult) {
        categories.value = categoriesResult
    }

    /**
     * Failure function for [getCategories]
     */
    private fun getCategoriesFailure(failure: Failure) {
        categoriesError.value = failure
    }


    /**
     * Returns [country]
     */
    fun getCountry(): MutableLiveData<CountriesResult.Country> = country

    /**
     * Loads the country from the app settings
     */
    private fun fetchCurrency() {
        // This private scope, not the one behind startJob, runs the settings load; Main dispatch
        // keeps the LiveData assignment on the main thread as setValue requires.
        viewModelScope.launch {
            getCountry().value = appSettingsRepository.fetchAppSettings()
        }
    }

    /**
     * Returns [curPage]
     */
    fun getCurPage(): MutableLiveData<Int> = curPage
}
