/*
 * Backs a product details screen: init loads app settings into country, and getProductInfoById
 * needs both productId and country before it requests the product. A fetched product is marked
 * favourite from preference storage, then its reviews are requested. selectedProduct is published
 * only when that review request ends, whether it succeeds or fails. Later calls read
 * selectedProduct to build the parameter header and footer lists, the size choices, the price and
 * discount texts and the cart entry. The size choice, cart mode and added-to-cart flag are plain
 * fields kept here between calls.
 */
package ru.lornera.android.viewmodels

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.coroutines.launch

import ru.lornera.android.R
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.data.remote.helpers.Keys
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.products.ProductInfoByIdParams
import ru.lornera.android.domain.models.products.ProductParam
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.models.review.GetProductReviewParams
import ru.lornera.android.domain.models.review.GetProductReviewResult
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.helpers.ui.get_Formatted_Price_On_Currency
import ru.lornera.android.managers.order.OrdersManager
import ru.lornera.android.usecase.GetProductFullInfoById
import ru.lornera.android.usecase.GetProductReview

/**
 * ordersManager and getProductReview are public, so callers can reach the cart state and the
 * review use case directly.
 */
class ProductDetailsViewModel(
    private val appSettingsRepository: AppSettingsRepository,
    private val getProductFullInfoById: GetProductFullInfoById,
    private val preferenceStorage: PreferenceStorage,
    val ordersManager: OrdersManager,
    val getProductReview: GetProductReview,
) : CoroutineViewModel() {

    val productId: MutableLiveData<String> = MutableLiveData()
    val country = MutableLiveData<CountriesResult.Country>()
    val selectedProduct = MutableLiveData<ProductResult>()
    val selectedProductReview = MutableLiveData<GetProductReviewResult>()
    /**
     * Holds the count from the last ReviewCount entry of a review result and keeps its old value
     * when a result has none.
     */
    var selectedProductReviewCount: Int = 0

    private val getProductError = MutableLiveData<Failure>()
    private val getProductReviewError = MutableLiveData<Failure>()
    /**
     * setupParamList fills allParamsList and then splits it into the header and footer lists
     * exposed by the getters below.
     */
    private val allParamsList: ArrayList<ProductParam> = ArrayList<ProductParam>()
    private val paramListHeader: ArrayList<ProductParam> = ArrayList<ProductParam>()
    private val paramListFooter: ArrayList<ProductParam> = ArrayList<ProductParam>()

    private var addToCartModeActivated: Boolean = false
    private var productIsAddedToCart: Boolean = false
    private var selectedProductSize: ProductParam? = null
    /**
     * Stays -1 until saveSelectedProductSize stores a position, which also sets
     * selectedProductSize.
     */
    var selectedProductSizePosition: Int = -1

    private fun getProductSuccess(res: ProductResult) {
        // isFavourite comes from the stored favourites for the current productId, not from the
        // server response.
        res.isFavourite = isProductInFavourites()
        getReview(res)
    }

    /**
     * Returns null and starts nothing when productId is unset, and then the fetched product is
     * never published.
     */
    private fun getReview(product: ProductResult) = productId.value?.let { productID ->
        startJob {
            getProductReview(params = GetProductReviewParams(productId = productID)) { either ->
                either.result({ getReviewSuccess(it, product) }, { getReviewFailure(it, product) })
            }
        }
    }

    private fun getReviewSuccess(result: GetProductReviewResult, product: ProductResult) {
        selectedProductReview.value = result
        selectedProductReview.value?.forEach {
            if (it is GetProductReviewResult.ReviewCount) {
                // If the result holds more than one ReviewCount entry, the last one wins.
                selectedProductReviewCount = it.count
            }
        }
        // The product is set after the review data, so an observer of selectedProduct finds the
        // review result and count already filled in.
        selectedProduct.value = product
    }

    private fun getReviewFailure(failure: Failure, product: ProductResult) {
        // A failed review request still publishes the product so the screen can show it, and the
        // failure goes to getProductReviewError.
        selectedProduct.value = product
        getProductReviewError.value = failure
    }

    private fun getProductFailure(failure: Failure) {
        getProductError.value = failure
    }

    /**
     * Does nothing and returns null unless both productId and country hold values, and the request
     * uses the country's iso code.
     */
    fun getProductInfoById() =
        productId.value?.let { id ->
            country.value?.let { country ->
                startJob {
                    getProductFullInfoById(
                        ProductInfoByIdParams(
                            id,
                            country.iso
                        )
                    ) { either ->
                        either.result(::getProductSuccess, ::getProductFailure)
                    }
                }
            }
        }

    fun init() {
        viewModelScope.launch {
            // postValue hands the value to the main thread later, so a getProductInfoById call
            // made right after init may still see country as null.
            country.postValue(appSettingsRepository.fetchAppSettings())
        }
    }

    fun setupParamList() {
        // Built anew on each call, so a second one does not repeat the parameters.
        allParamsList.clear()
        paramListHeader.clear()
        paramListFooter.clear()
        // With no selectedProduct, all three lists stay empty after the clears above.
        selectedProduct.value?.apply {
            this.metal?.apply {
                allParamsList.add(
                    ProductParam(
                        productId = id,
                        name = "\u041c\u0430\u0442\u0435\u0440\u0438\u0430\u043b",
                        value = joinToString(", "),
                    )
                )
            }
            // Each list-valued field becomes one parameter whose values are joined with a comma
            // and a space, for example two entries give "a, b".
            vstavka?.apply {
                allParamsList.add(
                    ProductParam(
                        productId = id,
                        name = "\u0412\u0441\u0442\u0430\u0432\u043a\u0430",
                        value = joinToString(", "),
                    )
                )
            }
            // Only the first weight entry is shown, and an empty weight list adds nothing.
            weight.firstOrNull()?.apply {
                allParamsList.add(
                    ProductParam(
                        productId = id,
                        name = "\u0412\u0435\u0441",
                        value = this,
                    )
                )
            }
        }
        if (allParamsList.isNotEmpty()) {
            // The first five parameters go to the header and the rest to the footer. This method
            // adds at most three (material, insert, first weight), so the footer stays empty.
            val isListSize5Items: Boolean = allParamsList.size >= 5
            if (isListSize5Items) {
                paramListHeader.addAll(allParamsList.subList(0, 5))
                paramListFooter.addAll(allParamsList.subList(5, allParamsList.size))
            } else if (!isListSize5Items) paramListHeader.addAll(allParamsList)
        }
    }

    /**
     * Both getters return the live lists, so a later setupParamList call changes what an earlier
     * caller holds.
     */
    val productDetailsParamListHeader: ArrayList<ProductParam>
        get() = paramListHeader
    val productDetailsParamListFooter: ArrayList<ProductParam>
        get() = paramListFooter


    fun setValueToAddToCartModeActivated(value: Boolean) {
        addToCartModeActivated = value
    }

    fun setValueToProductIsAddedToCart(value: Boolean) {
        productIsAddedToCart = value
    }

    fun isAddToCartModeActivated(): Boolean = addToCartModeActivated

    /**
     * Both favourite getters read preference storage for productId rather than the isFavourite
     * flag on selectedProduct.
     */
    fun getAddToFavoritesLabelResId(): Int =
        when (isProductInFavourites()) {
            true -> R.string.label_in_favorites
            false -> R.string.label_add_to_favorites
        }

    fun getAddToFavoritesImageResId(): Int =
        when (isProductInFavourites()) {
            true -> R.drawable.ic_favourites_selected
            false -> R.drawable.ic_favourites_not_selected
        }

    fun toggleAndSaveFavoriteInSelectedProduct() {
        if (selectedProduct.value != null) {
            // Flips the isFavourite flag on the current product object and leaves a null product
            // alone.
            selectedProduct.value!!.isFavourite = !selectedProduct.value!!.isFavourite
        }
    }

    fun getChooseSizeButtonLabel(context: Context): String =
        when (productSizeIsSelected()) {
            true -> context.getString(
                R.string.label_show_chosen_size,
                getSelectedProductSize()
            )
            false -> context.getString(R.string.label_choose_size)
        }

    /**
     * Rebuilt from selectedProduct.size on every call in the same order, so positions here match
     * the array from getSelectedProductSizeArray.
     */
    private fun getSelectedProductSizeList(): List<ProductParam>  {
        val paramList = ArrayList<ProductParam>()
        selectedProduct.value?.apply {
            this.size.forEach {
                paramList.add(
                    ProductParam(
                        productId = id, name = Keys.ProductParam_Size.title, value = it,
                    )
                )
            }
        }
        return paramList
    }
    fun hasItemsInSizeList(): Boolean = getSelectedProductSizeList().isNotEmpty()

    /**
     * Returns the size values as strings in list order, or an empty array when the product has no
     * sizes or none is loaded.
     */
    fun getSelectedProductSizeArray(): Array<String> = when (hasItemsInSizeList()){
        true -> {
            val sizeList = ArrayList<String>()
            getSelectedProductSizeList().forEach {
                sizeList.add(it.value)
            }
            sizeList.toTypedArray()
        }
        false -> emptyArray()
    }

    /**
     * True when the product offers sizes but none has been chosen yet.
     */
    fun haveToSelectProductSize(): Boolean = (hasItemsInSizeList() && !productSizeIsSelected())

    /**
     * Falls back to 0 when nothing is chosen, but getChooseSizeButtonLabel calls it only after
     * checking that a size is set.
     */
    private fun getSelectedProductSize(): Any = selectedProductSize?.value ?: 0

    private fun productSizeIsSelected(): Boolean = (selectedProductSize != null)

    fun saveSelectedProductSize(selectedItemPosition: Int) {
        // Negative positions and products without sizes are ignored, and the position must also be
        // below the size count because it indexes the rebuilt list.
        if ((selectedItemPosition >= 0) && hasItemsInSizeList()) {
            selectedProductSizePosition = selectedItemPosition
            selectedProductSize = getSelectedProductSizeList()[selectedItemPosition]
        }
    }

    fun addSelectedProductToCart() {
        if (selectedProduct.value != null) {
            val productId = selectedProduct.value!!.id
            // Without a chosen size, an empty string is sent as the size.
            val productSize = if (productSizeIsSelected()) {
                selectedProductSize!!.value
            } else {
                ""
            }
            val productPrice = if (selectedProduct.value!!.promoPrice > 0.0) {
                selectedProduct.value!!.promoPrice
            } else {
                selectedProduct.value!!.price
            }
            // Only the id and size reach the orders manager, and nothing happens when no product
            // is loaded.
            ordersManager.addProductToCart(productId, productSize)
        }
    }

    /**
     * Formats the regular price for the current country, which may still be null, and returns an
     * empty string when no product is loaded.
     */
    fun getOldPriceOfSelectedProduct(): String = selectedProduct.value?.let {
        get_Formatted_Price_On_Currency(
            product_Price = it.price,
            country = country.value,
        )
    } ?: ""

    /**
     * True only for a loaded product whose promoPrice is above zero.
     */
    fun hasDiscountOfSelectedProduct(): Boolean =
         (selectedProduct.value != null) && (selectedProduct.value!!.promoPrice)?.let { it > 0 } == true

    /**
     * Gives the percentage off, rounded down. For example, price 999 and promoPrice 666 give
     * 333*100/999 = 33.3, shown as "33%". The result is empty when there is no promo price or it
     * is not below price.
     */
    fun getDiscountOfSelectedProduct(): String = if ((selectedProduct.value != null) && (selectedProduct.value!!.promoPrice > 0)){
        val discount = (selectedProduct.value!!.price) - (selectedProduct.value!!.promoPrice)
        if(discount > 0){
            BigDecimal((discount*100)/(selectedProduct.value!!.price)).setScale(0, RoundingMode.DOWN).toString() + "%"
        }
        else ""
    } else ""

    /**
     * Matches cart entries against productId, not against selectedProduct's id; a null cartInfo
     * counts as not in the cart.
     */
    fun isProductInCart(): Boolean = ordersManager.cartInfo.value?.inner?.any { (_, product) ->
        product.productId == productId.value
    } == true

    /**
     * Matches the stored favourite ids against productId.value, so the result follows the id
     * rather than the loaded product.
     */
    fun isProductInFavourites(): Boolean =
        preferenceStorage.getFavouriteProducts().any {
            it == productId.value
        }
}
