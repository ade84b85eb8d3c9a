/*
 * Loads paged product lists either by category, collection and filter selections or by free-text
 * search, merges each page into one map held in LiveData, and rebuilds the filter and sort options
 * from each response. init() fetches the country setting, sets up the sort options and requests
 * the feature catalogue once; getProducts() or search() then loads the page named by curPage. Each
 * successful list response replaces the set of available feature keys and may update the price
 * bounds, after which initFilter rebuilds filterParams from the catalogue and carries over earlier
 * selections. The sort and filter callbacks update orderBy, orderByType and features and set
 * curPage to 1; the next getProducts() call reads those fields.
 */
package ru.lornera.android.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.launch
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.domain.models.categories.CategoriesResult
import ru.lornera.android.domain.models.collections.CollectionsResult
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.features.FeaturesResult
import ru.lornera.android.domain.models.products.ProductListParams
import ru.lornera.android.domain.models.products.ProductListResult
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.models.search.SearchParams
import ru.lornera.android.domain.models.search.SearchResult
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.fragments.type.search_result.enums.FilterType
import ru.lornera.android.fragments.type.search_result.enums.SortType
import ru.lornera.android.fragments.type.search_result.models.FilterParam
import ru.lornera.android.fragments.type.search_result.models.FilterParamSourceValue
import ru.lornera.android.fragments.type.sort.models.SortParam
import ru.lornera.android.usecase.GetFeatures
import ru.lornera.android.usecase.GetProductList
import ru.lornera.android.usecase.Search
import ru.lornera.android.utils.logging.LogUtils

class SearchResultViewModel(
    private val appSettingsRepository: AppSettingsRepository,
    private val getProductList: GetProductList,
    val preferenceStorage: PreferenceStorage,
    private val getAllFeatures: GetFeatures,
    private val search: Search
) : CoroutineViewModel() {

    /**
     * Price bounds taken from the last response that reported positive values; both stay 0 until
     * then, and a zero or negative value in a response leaves the old bound in place.
     */
    private var maxPrice: Int = 0
    private var minPrice: Int = 0

    val collection = MutableLiveData<CollectionsResult.Collection>()
    val category = MutableLiveData<CategoriesResult.Category>()
    var searchString = MutableLiveData("")
    val country = MutableLiveData<CountriesResult.Country>()

    val showFiltersAndSort = MutableLiveData(true)
    val curPage = MutableLiveData<Int>()
    private val allFeatures = MutableLiveData<FeaturesResult>()

    val error = MutableLiveData<Failure>()

    /**
     * Feature ids sent by getProducts; the filter callback rebuilds them from selections, and
     * getProducts adds the collection slider's feature ids that are not yet present.
     */
    private val features = mutableListOf<Int>()

    /**
     * Feature keys reported by the last list response; addParam shows a catalogue value only if
     * its key is listed here, so after a search, whose result carries no features, only the price
     * filter is built.
     */
    private val actualProductListFeatures = mutableListOf<String>()

    val filterParams = MutableLiveData<List<FilterParam>>()

    val sortParams = MutableLiveData<MutableList<SortParam>>()
    /**
     * Sorting starts as popular with an empty direction until onSortParamValueChangeFinish sets
     * "ASC" or "DESC".
     */
    private var orderBy = SortType.POPULAR.xmlName
    private var orderByType = ""

    val filterItemCount = MutableLiveData("")

    private val productListResult = MutableLiveData<LinkedHashMap<String, ProductResult>>()
    private val productListError = MutableLiveData<Failure>()

    companion object {
        // Page size for both requests; search turns the page into an offset, so page 3 gives
        // offset (3 - 1) * 100 = 200.
        const val REC_LIMIT = 100
    }

    fun init() {
        fetchCurrency()
        initSort()
        if (allFeatures.value == null) getAllFeatures()
    }

    /**
     * Selected groups are captured before filterParams is replaced, because every FilterParam
     * built below starts with no selections.
     */
    private fun initFilter(count: String) {
        val selectedFilterParams = filterParams.value?.filter {
            it.selectedValues.isNotEmpty()
        }

        val result = mutableListOf<FilterParam>()

        filterItemCount.value = count

        // The price group is always first and is added even before the feature catalogue has
        // loaded.
        result.add(generatePriceFilter())

        // The order of these calls fixes the order of the filter groups; a type with no value
        // present in the last response is left out.
        if (allFeatures.value != null) {
            addParam(FilterType.CATEGORY, result)
            addParam(FilterType.MATERIAL, result)
            addParam(FilterType.METAL_COLOR, result)
            addParam(FilterType.INLAY, result)
            addParam(FilterType.INLAY_COLOR, result)
            addParam(FilterType.DISCOUNT, result)
            addParam(FilterType.SIZE, result)
            addParam(FilterType.INSET, result)
            addParam(FilterType.COLLECTION, result)
            addParam(FilterType.SEX, result)
            addParam(FilterType.HOROSCOPE, result)
        }

        // Each earlier selection is copied into the new group of the same type, and source values
        // whose id matches a selected value take over its isSelected flag; selected values with no
        // matching source value are still copied.
        selectedFilterParams?.forEach { selectedParam ->
            result.filter { resultParam -> resultParam.filterType == selectedParam.filterType }.forEach { resultParam ->
                resultParam.selectedValues.addAll(selectedParam.selectedValues)
                resultParam.sourceValues.forEach {
                    resultParam.selectedValues.find { selVal -> selVal.id == it.id }?.let { selectedVal ->
                        it.isSelected = selectedVal.isSelected
                    }
                }
            }
        }

        filterParams.value = result
    }

    /**
     * Reads the catalogue map stored under paramType.arrName, whose keys are feature ids; for
     * example, an entry "42" -> ["a", "Gold"] yields a value with id "42" and title "Gold",
     * provided "42" is in actualProductListFeatures.
     */
    private fun addParam(
        paramType: FilterType,
        list: MutableList<FilterParam>,
    ) {
        allFeatures.value?.let { feature ->
            val paramValues = mutableListOf<FilterParamSourceValue>()
            @Suppress("UNCHECKED_CAST")
            val source = feature[paramType.arrName] as LinkedHashMap<String, Any>?
            source?.entries?.forEach { entry ->
                if (actualProductListFeatures.contains(entry.key)) {
                    // The title is element 1 of a list or key "1" of a map; LinkedTreeMap is the
                    // map type Gson produces, and any other shape gets "???".
                    val title = when (entry.value) {
                        is List<*> ->  (entry.value as List<*>)[1].toString()
                        is LinkedHashMap<*, *> -> (entry.value as LinkedHashMap<*, *>)["1"].toString()
                        is LinkedTreeMap<*, *> -> (entry.value as LinkedTreeMap<*, *>)["1"].toString()
                        else -> "???"
                    }
                    paramValues.add(
                        FilterParamSourceValue(entry.key, title, false)
                    )
                }
            }
            if (paramValues.size > 0) {
                list.add(FilterParam(paramValues, filterType = paramType))
            }
        }
    }

    /**
     * Replaces the options with a new list in which popular is checked; it does not reset orderBy
     * or orderByType.
     */
    private fun initSort() {
        sortParams.value = mutableListOf()
        sortParams.value?.apply {
            add(SortParam(SortType.POPULAR, isChecked = true))
            add(SortParam(SortType.ACTIVATED_AT, isChecked = false))
            add(SortParam(SortType.CHEAP_FIRST, isChecked = false))
            add(SortParam(SortType.EXPENSIVE_FIRST, isChecked = false))
            add(SortParam(SortType.DISCOUNT_ASC, isChecked = false))
            add(SortParam(SortType.DISCOUNT_DESC, isChecked = false))
        }
    }

    fun getProducts() {
        startJob {
            showFiltersAndSort.value = true
            val categoryIds = mutableListOf<Int>()
            // Category ids are the collection slider's ids followed by the selected category's id,
            // if any.
            collection.value?.slider?.categoryIds?.let { categoryIds.addAll(it) }

            category.value?.id?.let {
                categoryIds.add(it)
            }

            // Ids are only added here and never removed, so the slider's features stay in the
            // request until the filter callback clears the list.
            collection.value?.slider?.featureIds?.let { ids -> features.addAll(ids.filter { it !in features }) }

            // The page defaults to 1, the country to "ru" until fetchCurrency delivers, and the
            // price to null unless two price values are selected.
            getProductList.invoke(
                ProductListParams(
                    categoryIds = categoryIds,
                    featureIds = features,
                    orderBy = orderBy,
                    orderByType = orderByType,
                    limit = REC_LIMIT,
                    page = curPage.value ?: 1,
                    country = country.value?.iso ?: "ru",
                    price = getPriceFilterStr()
                )
            ) { it.result(::getProductsSuccess, ::getProductsFailure) }
        }
    }

    fun search() {
        startJob {
            // Search results hide filters and sorting; both paths report failures through
            // getProductsFailure.
            showFiltersAndSort.value = false

            search.invoke(
                SearchParams(
                    query = searchString.value ?: "",
                    offset = ((curPage.value ?: 1) - 1) * REC_LIMIT,
                    limit = REC_LIMIT
                )
            ) { it.result(::searchSuccess, ::getProductsFailure) }
        }
    }

    /**
     * Exposes the mutable map so the view can observe it.
     */
    fun getProductListResult(): MutableLiveData<LinkedHashMap<String, ProductResult>> {
        return productListResult
    }

    /**
     * Exposes the mutable failure holder so the view can observe it.
     */
    fun getProductListError(): MutableLiveData<Failure> {
        return productListError
    }

    /**
     * Wraps a search result as a list result so paging and merging run through the same code;
     * passing the current bounds as the selected prices leaves minPrice and maxPrice unchanged,
     * and the empty feature list leaves only the price filter.
     */
    private fun searchSuccess(result: SearchResult) {
        getProductsSuccess(
            ProductListResult(
                products = result.products,
                allCount = result.total.toString(),
                minPrice = 0,
                maxPrice = 0,
                minPriceForSelected = minPrice,
                maxPriceForSelected = maxPrice,
                allFeatures = arrayListOf(),
                orderBy = "",
                orderByType = ""
            )
        )
    }

    /**
     * On page 2 or later, new products are appended to the items already shown; with page 1 or no
     * page the map starts empty. A repeated key keeps its first position but takes the new value.
     */
    private fun getProductsSuccess(result: ProductListResult) {
        val res = LinkedHashMap<String, ProductResult>()

        if (curPage.value != null && curPage.value!! > 1) {
            productListResult.value?.forEach{
                res[it.key] = it.value
            }
        }

        result.products.forEach {
            res[it.key] = it.value
        }

        actualProductListFeatures.clear()
        actualProductListFeatures.addAll(result.allFeatures)

        if (result.minPriceForSelected > 0) {
            minPrice = result.minPriceForSelected
        }
        if (result.maxPriceForSelected > 0) {
            maxPrice = result.maxPriceForSelected
        }

        // Filters are rebuilt after the features and price bounds are updated, since initFilter
        // reads both.
        initFilter(result.allCount)

        if (result.products.size > 0 && res.size == 0) {
            if (curPage.value != null && curPage.value == 1) {
                productListResult.value = LinkedHashMap()
            }
            curPage.value = curPage.value?.plus(1)
        } else {
            productListResult.value = res
        }
    }

    /**
     * A failure on the first page publishes an empty map so the list shows no stale items; on
     * later pages the loaded items stay.
     */
    private fun getProductsFailure(failure: Failure) {
        productListError.value = failure
        if (curPage.value != null && curPage.value == 1) {
            productListResult.value = LinkedHashMap()
        }
    }

    /**
     * Only the first checked option counts; if none is checked the order stays as it was, but the
     * page is still reset to 1.
     */
    fun onSortParamValueChangeFinish() {
        sortParams.value?.firstOrNull { it.isChecked }?.let { param ->
            if (param.sortType.name == SortType.CHEAP_FIRST.name ||
                param.sortType.name == SortType.DISCOUNT_ASC.name) {
                LogUtils.dFile("SORT", "sortBy ${param.sortType.name}")
                orderBy = param.sortType.xmlName
                orderByType = "ASC"
            }
            else if (param.sortType.name == SortType.POPULAR.name ||
                param.sortType.name == SortType.ACTIVATED_AT.name ||
                param.sortType.name == SortType.EXPENSIVE_FIRST.name ||
                param.sortType.name == SortType.DISCOUNT_DESC.name) {
                LogUtils.dFile("SORT", "sortByDescending ${param.sortType.name}")
                orderBy = param.sortType.xmlName
                orderByType = "DESC"
            }
            else {
                LogUtils.dFile("SORT", "unknown value")
            }
        }

        curPage.value = 1
    }

    /**
     * With changes, features becomes every selected non-price value id parsed as Int, and a
     * non-numeric id throws NumberFormatException; a discard or reset clears features; in any
     * other case nothing changes and curPage keeps its value.
     */
    fun onFilterParamValueChangeFinish(
        hasChanges: Boolean,
        filterParamsValuesDiscarded: Boolean,
        filterParamsValuesReturnedToDefaults: Boolean,
    ) {
        if (hasChanges) {
            features.clear()
            filterParams.value?.forEach { param ->
                if (param.filterType != FilterType.PRICE)  features.addAll(param.selectedValues.map { it.id.toInt() })
            }
            curPage.value = 1
        }
        else if (filterParamsValuesDiscarded || filterParamsValuesReturnedToDefaults) {
            features.clear()
            curPage.value = 1
        }
    }

    /**
     * Builds "min,max" from the two selected price titles, for example "1000,5000"; any other
     * count of selected values gives null.
     */
    private fun getPriceFilterStr() : String? {
        var result : String? = null
        filterParams.value?.firstOrNull { it.filterType == FilterType.PRICE }?.let { filter ->
            if (filter.selectedValues.size == 2) {
                result = filter.selectedValues[0].title + "," + filter.selectedValues[1].title
            }
        }
        return result
    }

    /**
     * The source values carry the current bounds as titles, so before any response both read "0".
     */
    private fun generatePriceFilter(): FilterParam {
        val values = mutableListOf<FilterParamSourceValue>()

        values.add(FilterParamSourceValue("minPrice", minPrice.toString(), false))
        values.add(FilterParamSourceValue("maxPrice", maxPrice.toString(), false))

        return FilterParam(
            sourceValues = values,
            selectedValues = mutableListOf(),
            filterType = FilterType.PRICE
        )
    }

    private fun getAllFeatures() {
        startJob {
            getAllFeatures.invoke(
                true
            ) { it.result(::getFeaturesSuccess, ::getFeaturesFailure) }
        }
    }

    private fun getFeaturesSuccess(res: FeaturesResult) {
        allFeatures.value = res
    }

    private fun getFeaturesFailure(failure: Failure) {
        error.value = failure
    }

    /**
     * postValue is used because the value is set from a coroutine; country stays null until
     * settings arrive.
     */
    fun fetchCurrency() {
        viewModelScope.launch {
            country.postValue(
                appSettingsRepository.fetchAppSettings()
            )
        }
    }

    /**
     * Sends the current selections as a one-item request for page 1 to refresh the available
     * filter values and the count; it leaves features untouched, and the slider's ids are added
     * here even if they repeat.
     */
    fun getActualFilterParams() {
        startJob {
            val selectedFeatures = mutableListOf<Int>()
            filterParams.value?.forEach { param ->
                if (param.filterType != FilterType.PRICE) selectedFeatures.addAll(param.selectedValues.map { it.id.toInt() })
            }

            val categoryIds = mutableListOf<Int>()
            collection.value?.slider?.categoryIds?.let { categoryIds.addAll(it) }

            category.value?.id?.let {
                categoryIds.add(it)
            }

            collection.value?.slider?.featureIds?.let { selectedFeatures.addAll(it) }

            getProductList.invoke(
                ProductListParams(
                    categoryIds = categoryIds,
                    featureIds = selectedFeatures,
                    orderBy = orderBy,
                    orderByType = orderByType,
                    limit = 1,
                    page = 1,
                    country = country.value?.iso ?: "ru",
                    price = getPriceFilterStr()
                )
            ) { it.result(::getActualFilterSuccess, ::getActualFilterFailure) }
        }
    }

    /**
     * Updates only the available features and the count; the product list and price bounds stay as
     * they are.
     */
    private fun getActualFilterSuccess(result: ProductListResult) {
        actualProductListFeatures.clear()
        actualProductListFeatures.addAll(result.allFeatures)

        initFilter(result.allCount)
    }

    /**
     * A failure leaves the filter options and count as they were.
     */
    private fun getActualFilterFailure(failure: Failure) {
    }
}
