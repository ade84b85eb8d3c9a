/*
 * Holds the app's cart and order state and publishes it through the LiveData fields below. Each
 * public request builds its parameters from the current user id and the cart session id kept in
 * preference storage. Most requests run a use case on the IO coroutine scope and hand the result
 * to a matching success or failure handler, which writes LiveData. A new session id is created and
 * stored only when products are added and none is stored yet. Adding or removing a product clears
 * the promo code state, and a successful setPromocode sets it.
 */
package ru.lornera.android.managers.order

import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.apache.commons.lang3.RandomStringUtils

import androidx.lifecycle.MutableLiveData

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.data.remote.models.api.cart.CartItem
import ru.lornera.android.data.remote.models.api.cart.CartResponse
import ru.lornera.android.domain.models.cart.AddDeliveryParams
import ru.lornera.android.domain.models.cart.AddToCartParams
import ru.lornera.android.domain.models.cart.CartInfoResult
import ru.lornera.android.domain.models.cart.ConfirmCartParams
import ru.lornera.android.domain.models.cart.ConfirmCartResult
import ru.lornera.android.domain.models.cart.GetCartInfoParams
import ru.lornera.android.domain.models.cart.RemoveFromCartParams
import ru.lornera.android.domain.models.cart.SetPromocodeParams
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.history.GetUserHistoryParams
import ru.lornera.android.domain.models.history.GetUserHistoryResult
import ru.lornera.android.domain.models.products.ProductInfoByIdParams
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.models.profile.ProfileResult
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.domain.repositories.RestApiRepository
import ru.lornera.android.usecase.AddDelivery
import ru.lornera.android.usecase.AddToCart
import ru.lornera.android.usecase.ConfirmCart
import ru.lornera.android.usecase.GetCartInfo
import ru.lornera.android.usecase.GetUserHistory
import ru.lornera.android.usecase.RemoveFromCart
import ru.lornera.android.usecase.SetPromocode
import ru.lornera.android.utils.logging.LogUtils

class OrdersManager(
    private val repository: RestApiRepository,
    val preferenceStorage: PreferenceStorage,
    private val addToCart: AddToCart,
    private val confirmCart: ConfirmCart,
    private val getCartInfo: GetCartInfo,
    private val addDelivery: AddDelivery,
    private val removeFromCart: RemoveFromCart,
    private val setPromocode: SetPromocode,
    private val getUserHistory: GetUserHistory
) : UpdateProductInfoListener {

    /**
     * Only assigned when appSettingsLiveData emits, so reading it before the first emission throws
     * UninitializedPropertyAccessException.
     */
    lateinit var country: CountriesResult.Country

    init {
        // observeForever has to be called on the main thread, so this manager must be constructed
        // there.
        preferenceStorage.appSettingsLiveData.observeForever {
            country =
                CountriesResult.Country.fromDatabase(preferenceStorage.fetchAppSettings())
        }
    }

    /**
     * Every request except getUserHistory is launched here, on IO threads, and the scope can be
     * swapped because it is a var.
     */
    var coroutineScope = CoroutineScope(Dispatchers.IO)

    val deliveryInfo = MutableLiveData<CartInfoResult>()
    val deliveryTotal = MutableLiveData<Double>()
    val failure = MutableLiveData<Failure>()
    val cartInfo = MutableLiveData<CartInfoResult>()
    val currentUser = MutableLiveData<ProfileResult>()
    /**
     * Set by availableAmountLoaded, and checkPostValue acts only once this and cartLoaded are both
     * true.
     */
    private var availableLoaded: Boolean = false
    private var cartLoaded: Boolean = false
    private var cartIsLoading: Boolean = false
    val promocodeApplied = MutableLiveData<Boolean>()
    val confirmCartResult = MutableLiveData<ConfirmCartResult>()
    val userHistoryResult = MutableLiveData<GetUserHistoryResult>()
    val userHistoryFailure = MutableLiveData<Failure>()
    /**
     * Holds the message from the last promo code attempt: the server's csacMessage on success, the
     * error text otherwise, and empty after any add or remove.
     */
    var promocodeText: String = ""

    /**
     * Indexed by the positions that availableAmountLoaded receives, so its order must match the
     * order those indices were computed from.
     */
    private var productsInCartToSend: ArrayList<ProductInfo> = ArrayList<ProductInfo>()

    /**
     * Fetches product info once per order item, in sequence, then sends a single add-to-cart
     * request and publishes the cart it answers.
     */
    suspend fun addAllProductsInCart(products:List<GetUserHistoryResult.HistoryItem.OrderItem>) {
        var tempProducts = kotlin.collections.ArrayList<AddToCartParams.CartItemParam>()
        var cartSessionId = getCurrentCartSessionId()
        // Reuses the stored session id, or creates one and persists it, so later requests use the
        // same cart.
        cartSessionId = if (cartSessionId.isEmpty()) createCurrentCartSessionId() else cartSessionId
        // The "Доставка" line of the history has no product
        products.filter { it.skuId.isNotEmpty() }.forEach {
            // Runs one suspending request per order item, one after another, so the total time
            // grows with the number of items.
            val product = repository.getProductFullInfoByIdAsync(ProductInfoByIdParams(it.skuId ,"ru"))
            // For example, skuId "123" with size "M" gives "123#M", while a null or empty size
            // leaves "123".
            val sku = if (!it.size.isNullOrEmpty()) it.skuId + "#" + it.size else it.skuId
            tempProducts.add(
                AddToCartParams.CartItemParam(
                    product.name,
                    product.id,
                    product.id,
                    sku,
                    product.price,
                    product.promoPrice,
                    it.productQuantity.toInt()
                )
            )
        }
        // Calls the repository directly instead of the AddToCart use case, so no success handler
        // runs and the promo code state stays as it was; postValue is used because this runs in a
        // coroutine.
        cartInfo.postValue(repository.addToCartAsync(
            AddToCartParams(
                tempProducts,
                cartSessionId,
                getUserId()
            )
        ))
    }

    /**
     * Each pair is (index in productsInCartToSend, available amount). With 3 items, (1, 4) sets
     * item 1 to 4, and (5, 2) is skipped because 5 is past the last index. A null list empties the
     * whole list instead.
     */
    override fun availableAmountLoaded(indexOfProductAndAvailable: List<Pair<Int, Int>>?) {
        if (indexOfProductAndAvailable != null) {
            for (indexAndAmount in indexOfProductAndAvailable) {
                if (productsInCartToSend.size - 1 >= indexAndAmount.first) {
                    productsInCartToSend[indexAndAmount.first].availableAmount =
                        indexAndAmount.second
                }
            }
        } else {
            productsInCartToSend.clear()
        }
        availableLoaded = true
        checkPostValue()
    }

    /**
     * Both loaded callbacks end here, so it locks on this instance to keep the two-flag check to
     * one thread at a time; any exception from addPresentsToCart is discarded.
     */
    @Synchronized
    private fun checkPostValue() {
        if (availableLoaded && cartLoaded) {
            try {
                addPresentsToCart()
            } catch (ex: Exception) {
            }
        }
    }

    override fun cartLoaded(
        indexOfProductAndCart: List<Pair<Int, CartItem>>?,
        response: CartResponse?
    ) {
    }

    private fun addPresentsToCart() {
    }

    private fun getCurrentCartSessionId(): String {
        return this.preferenceStorage.getCurrentCartSessionId()
    }

    /**
     * Produces a 26-character id: 14 digits of local date and time (Locale.ROOT keeps them ASCII)
     * followed by 12 random letters or digits from SecureRandom, and stores it as the current
     * session.
     */
    fun createCurrentCartSessionId(): String {
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT)
        val dateSessionId = dateFormat.format(Date())
        val randomSessionId = RandomStringUtils.random(12, 0, 0, true, true, null, SecureRandom())
        val cartSessionId = dateSessionId + randomSessionId
        this.preferenceStorage.setCurrentCartSessionId(cartSessionId)
        return cartSessionId
    }

    // Falls back to the stored profile while no user has been loaded yet
    private fun getUserId(): Int {
        // Stays 0 when neither the loaded user nor the stored profile has an external id.
        var currentUserId = 0
        if (currentUser.value == null) {
            if (preferenceStorage.getProfile().externalId != null) {
                currentUserId = preferenceStorage.getProfile().externalId!!.toInt()
            }
        } else {
            if (currentUser.value?.externalId != null) {
                currentUserId = currentUser.value!!.externalId!!.toInt()
            }
        }
        return currentUserId
    }

    /**
     * Sends whatever session id is stored, even an empty one, because it never creates one;
     * failures are ignored and cartInfo keeps its old value.
     */
    fun getCartInfo() {
        coroutineScope.launch {
            jobs.add(
                Job(
                    getCartInfo(GetCartInfoParams(getUserId(), getCurrentCartSessionId())) {
                        it.result(
                            ::getCartInfoSuccess,
                            ::getCartInfoFailure
                        )
                    }
                )
            )
        }
    }

    private fun getCartInfoSuccess(cartInfoResult: CartInfoResult) {
        cartInfo.value = cartInfoResult
    }

    private fun getCartInfoFailure(failure: Failure) {}

    /**
     * On success this updates deliveryInfo and deliveryTotal, not cartInfo, and failures go to the
     * shared failure LiveData.
     */
    fun addDelivery(cityId: String, deliveryId: String) {
        coroutineScope.launch {
            jobs.add(
                Job(
                    addDelivery(AddDeliveryParams(cityId, deliveryId, getUserId(), getCurrentCartSessionId())) {
                        it.result(
                            ::addDeliverySuccess,
                            ::addDeliveryFailure
                        )
                    }
                )
            )
        }
    }

    private fun addDeliverySuccess(cartInfoResult: CartInfoResult) {
        deliveryTotal.value = cartInfoResult.deliveryTotal
        deliveryInfo.value = cartInfoResult
    }

    private fun addDeliveryFailure(failure: Failure) {
        this.failure.value = failure
    }

    /**
     * Always adds a quantity of 1. The sku is built from the fetched product's id, not productId,
     * plus "#size" when productSize is not empty, and the session id is created if missing.
     */
    fun addProductToCart(productId: String, productSize: String) {
        LogUtils.dFile("UI", "addProductToCart: " + productId)
        coroutineScope.launch {
            val product = repository.getProductFullInfoByIdAsync(ProductInfoByIdParams(productId ,"ru"))
            var tempProducts = kotlin.collections.ArrayList<AddToCartParams.CartItemParam>()
            val sku = if (productSize.isNotEmpty()) product.id + "#" + productSize else product.id
            var cartSessionId = getCurrentCartSessionId()
            cartSessionId = if (cartSessionId.isEmpty()) createCurrentCartSessionId() else cartSessionId
            tempProducts.add(
                AddToCartParams.CartItemParam(
                    product.name,
                    product.id,
                    product.id,
                    sku,
                    product.price,
                    product.promoPrice,
                    1
                )
            )
            jobs.add(
                Job(
                    addToCart(AddToCartParams(tempProducts, cartSessionId, getUserId())) {
                        it.result(
                            ::addToCartSuccess,
                            ::addToCartFailure
                        )
                    }
                )
            )
        }
    }

    /**
     * A changed cart drops any applied promo code: the stored flag, the text and the LiveData all
     * go back to false or empty before the new cart is published.
     */
    private fun addToCartSuccess(cartInfoResult: CartInfoResult) {
        preferenceStorage.setPromocodeApplied(false)
        this@OrdersManager.promocodeText = ""
        this@OrdersManager.promocodeApplied.value = false
        cartInfo.value = cartInfoResult
    }

    private fun addToCartFailure(failure: Failure) {}

    /**
     * Needs cartInfo to be loaded already: if it is null or nothing matches, no request is sent.
     */
    fun removeFromCart(productId: String) {
        coroutineScope.launch {
            // Cart entries map a cart line id to the product id, optionally suffixed with "#size"
            val productToRemove =
                cartInfo.value?.shopcartIdArr?.find {
                    // For productId "123", the value "123" or "123#M" matches but "1234" does not;
                    // only the first matching line is removed, using its key as the cart line id.
                    it.values.toMutableList()[0] == productId || it.values.toMutableList()[0].startsWith(
                        "${productId}#"
                    )
                }

            if (productToRemove != null) {
                jobs.add(
                    Job(
                        removeFromCart(
                                RemoveFromCartParams(
                                    0,
                                    getUserId(),
                                    getCurrentCartSessionId(),
                                    mutableListOf(productToRemove.keys.first().toInt())
                                )
                            ) {
                                it.result(
                                    ::removeFromSuccess,
                                    ::removeFromFailure
                                )
                            }
                    )
                )
            }
        }
    }

    /**
     * Clears the promo code state exactly as addToCartSuccess does.
     */
    private fun removeFromSuccess(cartInfoResult: CartInfoResult) {
        preferenceStorage.setPromocodeApplied(false)
        this@OrdersManager.promocodeText = ""
        this@OrdersManager.promocodeApplied.value = false
        cartInfo.value = cartInfoResult
    }

    private fun removeFromFailure(failure: Failure) {}

    /**
     * Success and failure both come back through the handlers below, which set promocodeText
     * before promocodeApplied so observers of the flag read the matching text.
     */
    fun setPromocode(promo: String) {
        coroutineScope.launch {
            jobs.add(
                    Job(
                        setPromocode(
                                SetPromocodeParams(
                                    getUserId(),
                                    promo,
                                    getCurrentCartSessionId()
                                )
                            ) {
                                it.result(
                                    ::setPromocodeSuccess,
                                    ::setPromocodeFailure
                                )
                            }
                    )
                )
        }

    }

    private fun setPromocodeSuccess(cartInfoResult: CartInfoResult) {
        // A successful call can still carry an error, and in that case cartInfo keeps its previous
        // value and the promo code is marked not applied.
        if (cartInfoResult.error.isNullOrEmpty()) {
            cartInfo.value = cartInfoResult
            this@OrdersManager.promocodeText = cartInfoResult.csacMessage ?: ""
            this@OrdersManager.promocodeApplied.value = true
        } else {
            this@OrdersManager.promocodeText = cartInfoResult.error ?: "Ошибка применения промокода"
            this@OrdersManager.promocodeApplied.value = false
        }
    }

    private fun setPromocodeFailure(failure: Failure) {
        this@OrdersManager.promocodeText = "Ошибка применения промокода"
        this@OrdersManager.promocodeApplied.value = false
    }

    /**
     * Clearing the result first lets observers tell a new answer from the last one; setting value
     * here requires the caller to be on the main thread.
     */
    fun confirmCart(data: ConfirmCartParams.PostData) {
        confirmCartResult.value = null
        coroutineScope.launch {
            jobs.add(
                Job(
                    confirmCart(
                        ConfirmCartParams(
                            getUserId(),
                            getCurrentCartSessionId(),
                            data
                        )
                    ) {
                        it.result(
                            ::confirmCartSuccess,
                            ::confirmCartFailure
                        )
                    }
                )
            )
        }
    }

    private fun confirmCartSuccess(confirmCartResult: ConfirmCartResult) {
        this@OrdersManager.confirmCartResult.value = confirmCartResult
    }

    // A request that failed is an order not created, which the order screens show as such.
    private fun confirmCartFailure(failure: Failure) {
        this@OrdersManager.confirmCartResult.value = ConfirmCartResult(null, null)
    }

    // Requests add to it from the IO threads they are launched on.
    private val jobs = Collections.synchronizedList(ArrayList<Job>())

    /**
     * Unlike the other requests, it calls the use case directly on the caller's thread and takes
     * the user id as given instead of using getUserId.
     */
    fun getUserHistory(userId: String) {
        jobs.add(
            Job(
                getUserHistory(
                    GetUserHistoryParams(userId)
                ) {
                    it.result(
                        ::getUserHistorySuccess,
                        ::getUserHistoryFailure
                    )
                }
            )
        )
    }

    /**
     * Success and failure are published to separate LiveData fields, so history screens can
     * observe userHistoryFailure apart from the cart's failure.
     */
    private fun getUserHistorySuccess(getUserHistoryResult: GetUserHistoryResult) {
        userHistoryResult.value = getUserHistoryResult
    }

    private fun getUserHistoryFailure(failure: Failure) {
        userHistoryFailure.value = failure
    }

    /**
     * Pairs a product with its cart line, its available amount (filled in by
     * availableAmountLoaded) and a gift flag. Because it is a data class, equality also compares
     * the ordersManager reference.
     */
    data class ProductInfo(
        val productXml: ProductResult,
        val ordersManager: OrdersManager,
        var cartItemResponse: CartItem = CartItem(),
        var availableAmount: Int = 0,
        var isGift: Boolean = false
    )
}
