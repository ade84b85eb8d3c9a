package ru.lornera.android.viewmodels

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.domain.models.collections.CollectionsParams
import ru.lornera.android.domain.models.collections.CollectionsResult
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.usecase.GetCollections

/**
 * Follows the same settings-country pattern as CatalogViewModel, plus page-based loading of
 * collections driven by curPage.
 */
class CollectionsViewModel(
    private val appSettingsRepository: AppSettingsRepository,
    private val getCollections: GetCollections
) : CoroutineViewModel() {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others in this scope.
     */
    private val viewModelJob = SupervisorJob()
    private val viewModelScope = CoroutineScope(viewModelJob + Dispatchers.Main)

    /**
     * Currently selected page
     */
    private val curPage = MutableLiveData(1)

    /**
     * Returns [curPage]
     */
    fun getCurPage(): MutableLiveData<Int> = curPage

    /**
     * LiveData from [CollectionsResult]
     */
    private val collections = MutableLiveData<List<CollectionsResult.Collection>>()

    /**
     * LiveData error
     */
    private val collectionsError = MutableLiveData<Failure>()

    /**
     * Returns [collections]
     */
    fun getCollections(): MutableLiveData<List<CollectionsResult.Collection>> = collections

    /**
     * Country loaded from the app settings
     */
    private val country = MutableLiveData<CountriesResult.Country>()

    /**
     * Returns [country]
     */
    fun getCountry(): MutableLiveData<CountriesResult.Country> = country

    /**
     * Fetches the country from the app settings and the collections
     */
    fun init() {
        // Both loads start at once; the call order does not decide which finishes first.
        fetchCurrency()
        fetchCollections()
    }

    /**
     * Fetches Collections
     */
    fun fetchCollections() {
        val page = getCurPage().value
        startJob {
            // Page number comes from curPage, which starts at 1, with a fixed size of 10; with
            // curPage at 3 the request is CollectionsParams(3, 10). It is read once, so the
            // request and the placing of its answer go by the same page.
            getCollections(
                CollectionsParams(page, 10)
            ) {
                it.result({ result -> getCollectionsSuccess(result, page) }, ::getCollectionsFailure)
            }
        }
    }

    /**
     * Success function for [getCollections]
     */
    private fun getCollectionsSuccess(result: CollectionsResult, page: Int?) {
        // Page 1 replaces the list, a later page adds to it, by the page that was asked for: a
        // page 1 that answers after the next page was asked for still replaces.
        collections.value = if (page == 1) result else collections.value.orEmpty() + result
    }

    /**
     * Failure function for [getCollections]
     */
    private fun getCollectionsFailure(failure: Failure) {
        collectionsError.value = failure
    }


    /**
     * Loads the country from the app settings
     */
    private fun fetchCurrency() {
        // Runs on Main, so assigning the LiveData value directly is allowed.
        viewModelScope.launch {
            getCountry().value = appSettingsRepository.fetchAppSettings()
        }
    }
}
