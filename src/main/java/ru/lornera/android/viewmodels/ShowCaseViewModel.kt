/*
 * Holds the showcase screen's observable state: the country, popular products loaded page by page,
 * collections, video banners and load errors. Each public fetch method passes a use-case call to
 * startJob from CoroutineViewModel, and the call's result goes to a success or failure handler
 * that sets one of these LiveData fields. init starts the flow: it reads stored app settings, may
 * load the country list, and asks the orders manager for cart info. A country found in that list
 * is stored and posted through saveChosenCountry. onCleared cancels the class's own coroutine
 * scope.
 */
package ru.lornera.android.viewmodels

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.lornera.android.adapters.showcase.viewholders.ShowCaseViewHolderType
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.domain.models.banner.GetVideoBannerResult
import ru.lornera.android.domain.models.collections.CollectionsParams
import ru.lornera.android.domain.models.collections.CollectionsResult
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.products.ProductListParams
import ru.lornera.android.domain.models.products.ProductListResult
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.managers.order.OrdersManager
import ru.lornera.android.usecase.GetCollections
import ru.lornera.android.usecase.GetCountries
import ru.lornera.android.usecase.GetProductList
import ru.lornera.android.usecase.GetVideoBanner

class ShowCaseViewModel(
    private val appSettingsRepository: AppSettingsRepository,
    private val getProductList: GetProductList,
    private val getCollections: GetCollections,
    private val getCountries: GetCountries,
    private val getVideoBanner: GetVideoBanner,
    val preferenceStorage: PreferenceStorage,
    val ordersManager: OrdersManager
) : CoroutineViewModel() {

    /**
     * A SupervisorJob keeps one failed launch from cancelling the other launches in this scope.
     */
    private val viewModelJob = SupervisorJob()
    /**
     * Launches run on the main dispatcher, and onCleared cancels them through viewModelJob.
     */
    private val viewModelScope = CoroutineScope(viewModelJob + Dispatchers.Main)

    val productsSortedByPopularity = MutableLiveData<List<ProductResult>>()

    val country = MutableLiveData<CountriesResult.Country>()
    /**
     * Starts true and becomes false only when a countries result with entries arrives; a failed
     * lookup sets it back to true.
     */
    var isCountryListEmpty = true

    /**
     * Read by getProducts and getProductsSuccess but written by no method in this class; an unset
     * value counts as page 1.
     */
    val curPage = MutableLiveData<Int>()
    /**
     * Insertion order is the display order; if a later page repeats a key, its value replaces the
     * old one but the entry keeps its first position.
     */
    val productListResult = MutableLiveData<LinkedHashMap<String, ProductResult>>()
    val videoBanners = MutableLiveData<GetVideoBannerResult>()
    val productListError = MutableLiveData<Failure>()
    val collectionsResult = MutableLiveData<CollectionsResult>()
    val collectionsError = MutableLiveData<Failure>()

    fun init() {
        fetchAppSettings()
        ordersManager.getCartInfo()
    }

    override fun onCleared() {
        viewModelJob.cancel()
        super.onCleared()
    }

    fun fetchAppSettings() {
        viewModelScope.launch {
            val appSettings = appSettingsRepository.fetchAppSettings()
            // A country lookup runs when nothing is stored or the stored ISO differs from the
            // current country.
            if (appSettings == null || appSettings.iso != this@ShowCaseViewModel.country.value?.iso) {
                // With no stored settings the lookup looks for "ru"; the success handler then
                // picks the country with that ISO.
                getCountries(appSettings?.iso ?: "ru")
            }
        }
    }

    /**
     * Returns a new empty list on every call.
     */
    fun getListHeaderItems(): List<ShowCaseViewHolderType> = mutableListOf()

    /**
     * Returns a new list so callers can change it without touching the LiveData's list, or an
     * empty list before anything is loaded.
     */
    fun getProductsPortion(): List<ProductResult> = productsSortedByPopularity.value?.toMutableList()
        ?: mutableListOf()

    fun saveChosenCountry(newCountry: CountriesResult.Country) {
        viewModelScope.launch {
            // Storing runs in a launched coroutine, so the postValue below can reach observers
            // before the settings are saved.
            appSettingsRepository.setAppSettings(
                newCountry.name,
                newCountry.iso,
                newCountry.currencyIso,
                newCountry.currencyHtmlEntity,
                newCountry.phone,
                newCountry.phoneFormatted,
                newCountry.kurs
            )
        }
        country.postValue(newCountry)
    }

    fun getProducts() {
        super.startJob({
            // Asks for up to 100 products in descending popularity for the current page and
            // country, with "ru" as the fallback country.
            getProductList.invoke(
                ProductListParams(
                    categoryIds = mutableListOf(),
                    featureIds = mutableListOf(),
                    orderBy = "popularity",
                    orderByType = "desc",
                    limit = 100,
                    page = curPage.value ?: 1,
                    country = country.value?.iso ?: "ru",
                    price = null,
                )
            ) {
                it.result(::getProductsSuccess, ::getProductsFailure)
            }
        })
    }

    private fun getProductsSuccess(result: ProductListResult) {
        // pages after the first are appended to the already loaded products
        val tempProductListResult = LinkedHashMap<String, ProductResult>()
        // Pages after the first keep what is already loaded. Page 1, the page of an unset curPage
        // too, replaces the map.
        if ((curPage.value ?: 1) > 1) {
            productListResult.value?.let { tempProductListResult.putAll(it) }
        }
        // Example: page 2 with 100 loaded keys and 100 new ones, 5 of them shared, leaves 195
        // entries.
        tempProductListResult.putAll(result.products)

        productListResult.value = tempProductListResult
    }

    private fun getProductsFailure(failure: Failure) {
        // The loaded products stay as they were, so a failed later page does not clear earlier
        // pages.
        productListError.value = failure
    }

    fun getCollections() {
        super.startJob({
            getCollections.invoke(
                CollectionsParams(
                    page = 1,
                    limit = 10
                )
            ) { it.result(::getCollectionsSuccess, ::getCollectionsFailure) }
        })
    }

    private fun getCollectionsSuccess(res: CollectionsResult) {
        collectionsResult.value = res
    }

    private fun getCollectionsFailure(failure: Failure) {
        collectionsError.value = failure
    }

    private fun getCountries(selectedCountry: String) {
        super.startJob({
            // The lambda captures selectedCountry, so the success handler can match it against the
            // returned list.
            getCountries.invoke(true) {
                it.result(
                { countriesResult -> getCountriesSuccess(countriesResult, selectedCountry) }, ::getCountriesFailure
                )
            }
        })
    }

    private fun getCountriesSuccess(countriesResult: CountriesResult, selectedCountry: String) {

        isCountryListEmpty = countriesResult.isEmpty()

        // The first country whose ISO equals the requested one wins; e.g. requesting "ru" picks
        // the "ru" entry even when other entries follow it.
        val existedCountry = countriesResult.find { it.iso == selectedCountry }
        if (existedCountry != null) {
            // Stores the match as the app settings and posts it as the country.
            saveChosenCountry(existedCountry)
            this.country.postValue(existedCountry)
        } else {
            // A requested ISO that is not in the list, or an empty list, leaves observers with a
            // null country.
            this.country.postValue(null)
        }
    }

    private fun getCountriesFailure(failure: Failure) {
        // A failed lookup is treated like an empty list.
        isCountryListEmpty = true
        this.country.postValue(null)
    }

    fun getVideoBanner() {
        super.startJob({ getVideoBanner.invoke(true) {
            it.result(
                ::getVideoBannerSuccess,
                ::getVideoBannerFailure
            )
        }
        })
    }

    private fun getVideoBannerSuccess(result: GetVideoBannerResult) {
        videoBanners.value = result
    }

    private fun getVideoBannerFailure(failure: Failure) {
        // Banner failures have no error field; observers get a result built from the default
        // constructor.
        videoBanners.value = GetVideoBannerResult()
    }
}
