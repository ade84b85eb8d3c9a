/*
 * Loads the user's favourite products and lets one of them be added to the cart with a chosen
 * size. init fetches the app settings into country, and every product request needs its iso code,
 * so fetchProducts sends no requests for a non-empty favourites list until country holds a value.
 * fetchProducts reads the favourite ids from preference storage and requests each product. Every
 * success or failure is appended to loadedProducts, and favouriteProducts is published once that
 * list reaches the stored favourites count. A size saved through saveSelectedProductSize is kept
 * until addSelectedProductToCart hands selectedProduct to ordersManager.
 */
package ru.lornera.android.viewmodels

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.data.remote.helpers.Keys
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.products.ProductInfoByIdParams
import ru.lornera.android.domain.models.products.ProductParam
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.managers.order.OrdersManager
import ru.lornera.android.usecase.GetProductFullInfoById

class FavouriteProductsViewModel(
    private val appSettingsRepository: AppSettingsRepository,
    private val getProductFullInfoById: GetProductFullInfoById,
    private val preferenceStorage: PreferenceStorage,
    val ordersManager: OrdersManager,
) : CoroutineViewModel() {

    private val viewModelJob = SupervisorJob()
    /**
     * This class's own scope on the main dispatcher, so LiveData values can be set directly from
     * it; the supervisor job keeps one failing coroutine from cancelling the others.
     */
    private val viewModelScope = CoroutineScope(viewModelJob + Dispatchers.Main)

    val country = MutableLiveData<CountriesResult.Country>()
    val selectedProduct = MutableLiveData<ProductResult>()

    // Holds null for each product that failed to load, so the count still matches the favourites
    private var loadedProducts = mutableListOf<ProductResult?>()

    private var selectedProductSize: ProductParam? = null

    private var addToCartModeActivated = false
    private var productIsAddedToCart = false

    val favouriteProducts = MutableLiveData<MutableList<ProductResult>>()

    private val getProductError = MutableLiveData<Failure>()

    fun init() {
        fetchCurrency()
    }

    /**
     * Refetches only the app settings; products are reloaded only through fetchProducts.
     */
    fun refreshData() {
        init()
    }

    // region fetching
    private fun fetchCurrency() {
        viewModelScope.launch {
            country.value = appSettingsRepository.fetchAppSettings()
        }
    }

    fun fetchProducts() {
        loadedProducts.clear()
        val products = preferenceStorage.getFavouriteProducts()

        // With no favourites no request would ever complete, so the empty list is published here
        // directly.
        if (products.isEmpty()) {
            favouriteProducts.value = mutableListOf()
            return
        }

        products.forEach {
            getProductInfoById(it)
        }
    }
    // endregion

    // region favorite
    fun setValueToAddToCartModeActivated(value: Boolean) {
        addToCartModeActivated = value
    }

    fun setValueToProductIsAddedToCart(value: Boolean) {
        productIsAddedToCart = value
    }

    fun addSelectedProductToCart() {
        selectedProduct.value?.apply {

            // With no size saved, the product is added with an empty size id.
            val sizeId = selectedProductSize?.value ?: ""
            val productPrice = if (promoPrice > 0) promoPrice else price
            ordersManager.addProductToCart(
                    productId = id,
                    productSize = sizeId
            )
        }
        // the size chosen belongs to this product; the next one added starts without
        selectedProductSize = null
    }

    /**
     * Returns null and starts nothing while country has no value.
     */
    private fun getProductInfoById(productId: String) =
            country.value?.let {
                startJob {
                    getProductFullInfoById(
                            ProductInfoByIdParams(
                                    productId,
                                    it.iso
                            )
                    ) { it.result(::getProductSuccess, ::getProductFailure) }
                }
            }

    private fun getProductSuccess(res: ProductResult) {
        loadedProducts.add(res)
        publishIfAllLoaded()
    }

    fun removeFromFavourites(productId: String) {
        // Filters only the published list; the ids in preference storage are not changed here.
        favouriteProducts.value = favouriteProducts.value?.filter {
            it.id != productId
        }?.toMutableList()
    }

    private fun getProductFailure(failure: Failure) {
        loadedProducts.add(null)
        getProductError.value = failure
        publishIfAllLoaded()
    }

    private fun publishIfAllLoaded() {
        // Compares against the count read from storage at this moment; e.g. three favourites with
        // two successes and one failure give size 3, publishing the two loaded products.
        if (loadedProducts.size == preferenceStorage.getFavouriteProducts().size) {
            favouriteProducts.value = loadedProducts.filterNotNull().toMutableList()
        }
    }
    // endregion

    // region select size
    private fun getSelectedProductSizeList(): MutableList<ProductParam> {
        val sizeParams = mutableListOf<ProductParam>()
        selectedProduct.value?.let { product ->
            product.size.forEach {
                // One ProductParam per size string, in the product's order, with 0 as the first
                // argument and the size key's title.
                sizeParams.add(ProductParam(0, product.id, Keys.ProductParam_Size.title, it))
            }
        }
        return sizeParams
    }

    fun saveSelectedProductSize(selectedProductSizePosition: Int) {
        // The position indexes the selected product's sizes; a position outside them, or any
        // position when no product is selected, throws IndexOutOfBoundsException.
        selectedProductSize = getSelectedProductSizeList()[selectedProductSizePosition]
    }


    // endregion
}
