/*
 * Defines the app's server contract as suspend functions, with a nested implementation that
 * fulfils each one through a single call to the LorneraApi it builds at construction. Most methods
 * follow one path: copy fields from a domain params object into a request model, call the matching
 * service method, await the reply, and pass it to a fromNetwork factory on the domain result type.
 * getAvailableItemsAsync and getDeliveriesAsync skip both conversions and pass the API models
 * straight through. No method retries, caches or catches, so any exception from a service call or
 * its await reaches the caller.
 */
package ru.lornera.android.domain.repositories

import ru.lornera.android.data.remote.apis.LorneraApi
import ru.lornera.android.data.remote.models.api.availability.AvailabilityData
import ru.lornera.android.data.remote.models.api.availability.AvailabilityResponse
import ru.lornera.android.data.remote.models.api.cart.add.AddToCartData
import ru.lornera.android.data.remote.models.api.cart.assign.AssignCartData
import ru.lornera.android.data.remote.models.api.cart.confirm.ConfirmCartData
import ru.lornera.android.data.remote.models.api.cart.delivery.AddDeliveryData
import ru.lornera.android.data.remote.models.api.cart.info.GetCartInfoData
import ru.lornera.android.data.remote.models.api.cart.promo.SetPromocodeData
import ru.lornera.android.data.remote.models.api.cart.remove.RemoveFromCartData
import ru.lornera.android.data.remote.models.api.collections.CollectionsData
import ru.lornera.android.data.remote.models.api.deliveries.DeliveriesData
import ru.lornera.android.data.remote.models.api.deliveries.DeliveriesResponse
import ru.lornera.android.data.remote.models.api.delivery.GetDeliveryStateData
import ru.lornera.android.data.remote.models.api.history.GetUserHistoryData
import ru.lornera.android.data.remote.models.api.kladr.KladrData
import ru.lornera.android.data.remote.models.api.login.LoginEmailData
import ru.lornera.android.data.remote.models.api.login.LoginPhoneData
import ru.lornera.android.data.remote.models.api.login.LoginPhoneStep1Data
import ru.lornera.android.data.remote.models.api.login.LoginPhoneStep2Data
import ru.lornera.android.data.remote.models.api.products.ProductInfoByIdData
import ru.lornera.android.data.remote.models.api.products.ProductInfoBySkuIdData
import ru.lornera.android.data.remote.models.api.products.ProductListData
import ru.lornera.android.data.remote.models.api.review.GetProductReviewData
import ru.lornera.android.data.remote.models.api.rules.GetRulesData
import ru.lornera.android.data.remote.models.api.user.SetUserDataRequest
import ru.lornera.android.data.remote.models.api.user.UserDataRequest
import ru.lornera.android.data.remote.models.api.video.GetProductVideoData
import ru.lornera.android.data.remote.models.search.SearchData
import ru.lornera.android.data.remote.services.LorneraService
import ru.lornera.android.domain.models.banner.GetVideoBannerResult
import ru.lornera.android.domain.models.broadcast.BroadcastProductsAPIFormat1Result
import ru.lornera.android.domain.models.broadcast.BroadcastProductsAPIFormat2Result
import ru.lornera.android.domain.models.broadcast.BroadcastProductsParams
import ru.lornera.android.domain.models.cart.AddDeliveryParams
import ru.lornera.android.domain.models.cart.AddToCartParams
import ru.lornera.android.domain.models.cart.AssignCartParams
import ru.lornera.android.domain.models.cart.AssignCartResult
import ru.lornera.android.domain.models.cart.CartInfoResult
import ru.lornera.android.domain.models.cart.ConfirmCartParams
import ru.lornera.android.domain.models.cart.ConfirmCartResult
import ru.lornera.android.domain.models.cart.GetCartInfoParams
import ru.lornera.android.domain.models.cart.RemoveFromCartParams
import ru.lornera.android.domain.models.cart.SetPromocodeParams
import ru.lornera.android.domain.models.categories.CategoriesResult
import ru.lornera.android.domain.models.collections.CollectionsParams
import ru.lornera.android.domain.models.collections.CollectionsResult
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.delivery.GetDeliveryStateParams
import ru.lornera.android.domain.models.delivery.GetDeliveryStateResult
import ru.lornera.android.domain.models.features.FeaturesResult
import ru.lornera.android.domain.models.history.GetUserHistoryParams
import ru.lornera.android.domain.models.history.GetUserHistoryResult
import ru.lornera.android.domain.models.kladr.KladrParams
import ru.lornera.android.domain.models.kladr.KladrResult
import ru.lornera.android.domain.models.login.LoginEmailParams
import ru.lornera.android.domain.models.login.LoginPhoneParams
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.domain.models.products.PopularProductsResult
import ru.lornera.android.domain.models.products.ProductInfoByIdParams
import ru.lornera.android.domain.models.products.ProductInfoBySkuIdParams
import ru.lornera.android.domain.models.products.ProductListParams
import ru.lornera.android.domain.models.products.ProductListResult
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.models.review.GetProductReviewParams
import ru.lornera.android.domain.models.review.GetProductReviewResult
import ru.lornera.android.domain.models.rules.GetRulesParams
import ru.lornera.android.domain.models.rules.GetRulesResult
import ru.lornera.android.domain.models.search.SearchParams
import ru.lornera.android.domain.models.search.SearchResult
import ru.lornera.android.domain.models.user.SetUserDataParams
import ru.lornera.android.domain.models.user.UserDataParams
import ru.lornera.android.domain.models.video.GetProductVideoParams
import ru.lornera.android.domain.models.video.GetProductVideoResult

/**
 * Every member is a suspend function covering one server request and returning either a domain
 * result or, in two cases, a raw API response. Implementation below supplies each one.
 */
interface RestApiRepository {
    /**
     * The step field inside loginPhoneParams picks which request body is sent. The implementation
     * handles step 1, step 2 and every other value separately.
     */
    suspend fun loginPhoneAsync(loginPhoneParams: LoginPhoneParams): LoginResult

    suspend fun loginEmailAsync(loginEmailParams: LoginEmailParams): LoginResult

    /**
     * Both user-data calls return LoginResult, the same type the login calls produce, so profile
     * reads and writes are parsed by the same factory as a login reply.
     */
    suspend fun getUserDataAsync(userDataParams: UserDataParams): LoginResult

    suspend fun setUserDataAsync(userDataParams: SetUserDataParams): LoginResult

    /**
     * Unlike the rest, this method and getDeliveriesAsync take and return API-layer models.
     * Callers must build AvailabilityData and DeliveriesData themselves, and they get the response
     * back without any domain mapping.
     */
    suspend fun getAvailableItemsAsync(data: AvailabilityData): AvailabilityResponse

    suspend fun getDeliveriesAsync(data: DeliveriesData): DeliveriesResponse

    suspend fun getKladrAsync(params: KladrParams): KladrResult

    suspend fun getProductListAsync(params: ProductListParams): ProductListResult

    suspend fun getCollectionsAsync(params: CollectionsParams): CollectionsResult

    /**
     * Categories, features, popular products, countries and the video banner take no arguments,
     * and the implementation calls their service methods with no request object.
     */
    suspend fun getCategoriesAsync(): CategoriesResult

    suspend fun getFeaturesAsync(): FeaturesResult

    suspend fun getProductInfoByIdAsync(params: ProductInfoByIdParams): ProductResult

    suspend fun getProductInfoBySkuIdAsync(params: ProductInfoBySkuIdParams): ProductResult

    /**
     * Takes the same params type as getProductInfoByIdAsync and builds the same request, but calls
     * a different service method.
     */
    suspend fun getProductFullInfoByIdAsync(params: ProductInfoByIdParams): ProductResult

    suspend fun get30PopularProductsAsync(): PopularProductsResult

    suspend fun searchAsync(params: SearchParams): SearchResult

    suspend fun getCountriesAsync(): CountriesResult

    /**
     * The two broadcast methods share BroadcastProductsParams but return different result types,
     * one per response format.
     */
    suspend fun getBroadcastProductsFormat1(params: BroadcastProductsParams): BroadcastProductsAPIFormat1Result

    suspend fun getBroadcastProductsFormat2(params: BroadcastProductsParams): BroadcastProductsAPIFormat2Result

    suspend fun getDeliveryStateAsync(params: GetDeliveryStateParams): GetDeliveryStateResult

    suspend fun getProductVideoAsync(params: GetProductVideoParams): GetProductVideoResult

    suspend fun getProductReviewAsync(params: GetProductReviewParams): GetProductReviewResult

    /**
     * The cart mutations, getCartInfoAsync and addDeliveryAsync all return CartInfoResult, so a
     * caller can update its cart state from any of them. confirmCartAsync and assignCartAsync
     * return their own types.
     */
    suspend fun addToCartAsync(params: AddToCartParams): CartInfoResult

    suspend fun setPromocodeAsync(params: SetPromocodeParams): CartInfoResult

    suspend fun removeFromCartAsync(params: RemoveFromCartParams): CartInfoResult

    suspend fun confirmCartAsync(params: ConfirmCartParams): ConfirmCartResult

    suspend fun getCartInfoAsync(params: GetCartInfoParams): CartInfoResult

    suspend fun addDeliveryAsync(params: AddDeliveryParams): CartInfoResult

    suspend fun getUserHistoryAsync(params: GetUserHistoryParams): GetUserHistoryResult

    suspend fun assignCartAsync(params: AssignCartParams): AssignCartResult

    suspend fun getRulesAsync(params: GetRulesParams): GetRulesResult

    suspend fun getVideoBannerAsync(): GetVideoBannerResult

    /**
     * Holds no state beyond the service handle. Each override is a thin adapter, so the request
     * models' constructor argument order is the main thing to keep right when changing it.
     */
    class Implementation : RestApiRepository {
        /**
         * Built once when an Implementation is created and shared by every call on that instance.
         * A second Implementation builds its own service through another LorneraService().build().
         */
        private val lorneraService: LorneraApi = LorneraService().build()

        override suspend fun loginPhoneAsync(loginPhoneParams: LoginPhoneParams): LoginResult {
            // Chooses the request body by step. Step 1 sends only the phone. Step 2 sends the
            // phone plus the otp. Any other value, such as 0 or 3, sends the full set of phone,
            // fullName, email, otp and subscribe. All three branches call a service method with
            // the same name, with a different argument type in each.
            return when (loginPhoneParams.step) {
                1 -> LoginResult.fromNetwork(
                    lorneraService.loginPhoneAsync(
                        LoginPhoneStep1Data(
                            loginPhoneParams.phone
                        )
                    ).await()
                )

                // A null otp is replaced by an empty string, so the step-2 request always carries
                // a non-null value. The fallback branch below passes otp through unchanged,
                // including null.
                2 -> LoginResult.fromNetwork(
                    lorneraService.loginPhoneAsync(
                        LoginPhoneStep2Data(
                            loginPhoneParams.phone,
                            loginPhoneParams.otp ?: ""
                        )
                    ).await()
                )

                else -> LoginResult.fromNetwork(
                    lorneraService.loginPhoneAsync(
                        LoginPhoneData(
                            loginPhoneParams.phone,
                            loginPhoneParams.fullName,
                            loginPhoneParams.email,
                            loginPhoneParams.otp,
                            loginPhoneParams.subscribe
                        )
                    ).await()
                )
            }
        }

        /**
         * Sends username and password exactly as given. Any trimming or validation has to happen
         * before this call.
         */
        override suspend fun loginEmailAsync(loginEmailParams: LoginEmailParams): LoginResult {
            return LoginResult.fromNetwork(
                lorneraService.loginEmailAsync(
                    LoginEmailData(
                        loginEmailParams.username,
                        loginEmailParams.password
                    )
                ).await()
            )
        }

        /**
         * Sends only userId, and the reply is parsed by LoginResult.fromNetwork just like a login
         * response.
         */
        override suspend fun getUserDataAsync(userDataParams: UserDataParams): LoginResult {
            return LoginResult.fromNetwork(
                lorneraService.getUserDataAsync(
                    UserDataRequest(
                        userDataParams.userId
                    )
                ).await()
            )
        }

        /**
         * SetUserDataRequest is built positionally. Reordering name, phone or email here would
         * assign those values to the wrong request fields without a compile error wherever the
         * types match.
         */
        override suspend fun setUserDataAsync(userDataParams: SetUserDataParams): LoginResult {
            return LoginResult.fromNetwork(
                lorneraService.setUserDataAsync(
                    SetUserDataRequest(
                        userDataParams.userId,
                        userDataParams.name,
                        userDataParams.phone,
                        userDataParams.email,
                        userDataParams.birthday
                    )
                ).await()
            )
        }

        /**
         * Pure pass-through: the request object is sent as given, and the awaited response is
         * returned unmapped.
         */
        override suspend fun getAvailableItemsAsync(data: AvailabilityData): AvailabilityResponse {
            return lorneraService.getAvailableItemsAsync(data).await()
        }

        /**
         * Same pass-through pattern as getAvailableItemsAsync, with no domain conversion in either
         * direction.
         */
        override suspend fun getDeliveriesAsync(data: DeliveriesData): DeliveriesResponse {
            return lorneraService.getDeliveriesAsync(data).await()
        }

        /**
         * Copies all six params fields in order. No defaults are applied to offset or limit here,
         * so paging values come entirely from the caller.
         */
        override suspend fun getKladrAsync(params: KladrParams): KladrResult {
            return KladrResult.fromNetwork(
                lorneraService.getKladrAsync(
                    KladrData(
                        params.query,
                        params.cityId,
                        params.streetId,
                        params.contentType,
                        params.offset,
                        params.limit
                    )
                ).await()
            )
        }

        /**
         * The literal "ru" is always passed as the seventh constructor argument, so callers cannot
         * choose that value through ProductListParams. The other seven values come from params in
         * the order shown.
         */
        override suspend fun getProductListAsync(params: ProductListParams): ProductListResult {
            return ProductListResult.fromNetwork(
                lorneraService.getProductListAsync(
                    ProductListData(
                        params.categoryIds,
                        params.featureIds,
                        params.orderBy,
                        params.orderByType,
                        params.limit,
                        params.page,
                        "ru",
                        params.price
                    )
                ).await()
            )
        }

        /**
         * Only page and limit are forwarded, and they are sent unchanged.
         */
        override suspend fun getCollectionsAsync(params: CollectionsParams): CollectionsResult {
            return CollectionsResult.fromNetwork(
                lorneraService.getCollectionsAsync(
                    CollectionsData(
                        params.page,
                        params.limit
                    )
                ).await()
            )
        }

        /**
         * The awaited reply goes directly to CategoriesResult.fromNetwork, with no input from the
         * caller.
         */
        override suspend fun getCategoriesAsync(): CategoriesResult {
            return CategoriesResult.fromNetwork(lorneraService.getCategoriesAsync().await())
        }

        override suspend fun getFeaturesAsync(): FeaturesResult {
            return FeaturesResult.fromNetwork(lorneraService.getFeaturesAsync().await())
        }

        /**
         * Pairs the id with the fixed literal "ru". getProductFullInfoByIdAsync builds the
         * identical request but calls another endpoint.
         */
        override suspend fun getProductInfoByIdAsync(params: ProductInfoByIdParams): ProductResult {
            return ProductResult.fromNetwork(
                lorneraService.getProductInfoByIdAsync(
                    ProductInfoByIdData(
                        params.id,
                        "ru"
                    )
                ).await()
            )
        }

        /**
         * Unlike the by-id lookups, the SKU request carries only the id, with no "ru" literal. Its
         * reply is still parsed into the same ProductResult type.
         */
        override suspend fun getProductInfoBySkuIdAsync(params: ProductInfoBySkuIdParams): ProductResult {
            return ProductResult.fromNetwork(
                lorneraService.getProductInfoBySkuIdAsync(
                    ProductInfoBySkuIdData(
                        params.id
                    )
                ).await()
            )
        }

        /**
         * Identical request to getProductInfoByIdAsync. Only the service method differs, and both
         * replies are parsed by ProductResult.fromNetwork.
         */
        override suspend fun getProductFullInfoByIdAsync(params: ProductInfoByIdParams): ProductResult {
            return ProductResult.fromNetwork(
                lorneraService.getProductFullInfoByIdAsync(
                    ProductInfoByIdData(
                        params.id,
                        "ru"
                    )
                ).await()
            )
        }

        /**
         * Takes no input, and the awaited reply goes straight to
         * PopularProductsResult.fromNetwork.
         */
        override suspend fun get30PopularProductsAsync(): PopularProductsResult {
            return PopularProductsResult.fromNetwork(
                lorneraService.get30PopularProductsAsync().await()
            )
        }

        /**
         * Forwards query, offset and limit unchanged. Any empty-query handling depends on the
         * caller or the server, since nothing here checks it.
         */
        override suspend fun searchAsync(params: SearchParams): SearchResult {
            return SearchResult.fromNetwork(
                lorneraService.searchAsync(
                    SearchData(
                        params.query,
                        params.offset,
                        params.limit
                    )
                ).await()
            )
        }

        /**
         * Takes no input and returns the parsed list from CountriesResult.fromNetwork.
         */
        override suspend fun getCountriesAsync(): CountriesResult {
            return CountriesResult.fromNetwork(
                lorneraService.getCountriesAsync().await(),
            )
        }

        /**
         * The service call receives only the literal "ru". Format 2 below follows the same shape
         * with a different service method and result type.
         */
        override suspend fun getBroadcastProductsFormat1(params: BroadcastProductsParams): BroadcastProductsAPIFormat1Result {
            return BroadcastProductsAPIFormat1Result.fromNetwork(
                lorneraService.getBroadcastProductsFormat1Async(
                    "ru"
                ).await()
            )
        }

        /**
         * Mirrors getBroadcastProductsFormat1: the same literal "ru" argument, parsed by the
         * format-2 result factory instead.
         */
        override suspend fun getBroadcastProductsFormat2(params: BroadcastProductsParams): BroadcastProductsAPIFormat2Result {
            return BroadcastProductsAPIFormat2Result.fromNetwork(
                lorneraService.getBroadcastProductsFormat2Async(
                    "ru"
                ).await()
            )
        }

        /**
         * GetDeliveryStateResult.fromNetwork yields a nullable value here. The !! turns a null
         * into a NullPointerException thrown to the caller, which keeps the declared non-null
         * return type true.
         */
        override suspend fun getDeliveryStateAsync(params: GetDeliveryStateParams): GetDeliveryStateResult {
            return GetDeliveryStateResult.fromNetwork(
                lorneraService.getDeliveryStateAsync(
                    GetDeliveryStateData(
                        params.orderId
                    )
                ).await()
            )!!
        }

        /**
         * Sends only productId and returns whatever GetProductVideoResult.fromNetwork builds from
         * the reply.
         */
        override suspend fun getProductVideoAsync(params: GetProductVideoParams): GetProductVideoResult {
            return GetProductVideoResult.fromNetwork(
                lorneraService.getProductVideoAsync(
                    GetProductVideoData(
                        params.productId
                    )
                ).await()
            )
        }

        /**
         * Same single-field request shape as getProductVideoAsync, but aimed at the review
         * endpoint.
         */
        override suspend fun getProductReviewAsync(params: GetProductReviewParams): GetProductReviewResult {
            return GetProductReviewResult.fromNetwork(
                lorneraService.getProductReviewAsync(
                    GetProductReviewData(
                        params.productId
                    )
                ).await()
            )
        }

        /**
         * Each domain item is mapped to one AddToCartData.CartItem by copying seven fields
         * positionally, so a list of 3 items sends 3 entries and an empty list sends an empty one.
         * userId and externalUserId travel alongside the items.
         */
        override suspend fun addToCartAsync(params: AddToCartParams): CartInfoResult {
            return CartInfoResult.fromNetwork(
                lorneraService.addToCartAsync(
                    AddToCartData(
                        params.userId,
                        params.items.map { AddToCartData.CartItem(it.name, it.id, it.privateId, it.configurationId, it.price, it.promoPrice, it.quantity) },
                        params.externalUserId,
                    )
                ).await()
            )
        }

        /**
         * The promocode travels in the certificate field of the params and is sent with both user
         * identifiers. The reply is the updated cart, parsed by CartInfoResult.fromNetwork.
         */
        override suspend fun setPromocodeAsync(params: SetPromocodeParams): CartInfoResult {
            return CartInfoResult.fromNetwork(
                lorneraService.setPromocodeAsync(
                    SetPromocodeData(
                        params.userId,
                        params.certificate,
                        params.externalUserId,
                    )
                ).await()
            )
        }

        /**
         * deleteSameProductId comes first in the constructor, ahead of the user ids and
         * shopcartId, and the order must stay aligned with RemoveFromCartData.
         */
        override suspend fun removeFromCartAsync(params: RemoveFromCartParams): CartInfoResult {
            return CartInfoResult.fromNetwork(
                lorneraService.removeFromCartAsync(
                    RemoveFromCartData(
                        params.deleteSameProductId,
                        params.userId,
                        params.externalUserId,
                        params.shopcartId,
                    )
                ).await()
            )
        }

        /**
         * params.postData is copied field by field into exactly one PostData, and that entry is
         * wrapped in a new list. The list sent therefore always holds a single element.
         */
        override suspend fun confirmCartAsync(params: ConfirmCartParams): ConfirmCartResult {
            return ConfirmCartResult.fromNetwork(
                lorneraService.confirmCartAsync(
                    ConfirmCartData(
                        params.userId,
                        params.externalUserId,
                        arrayListOf(
                            ConfirmCartData.PostData(
                                params.postData.feedback,
                                params.postData.fio,
                                params.postData.country,
                                params.postData.city,
                                params.postData.street,
                                params.postData.building,
                                params.postData.flat,
                                params.postData.korpus,
                                params.postData.zipCode,
                                params.postData.kladr,
                                params.postData.email,
                                params.postData.comment,
                                params.postData.dialCode,
                                params.postData.phone,
                                params.postData.payment
                            )
                        )
                    )
                ).await()
            )
        }

        /**
         * Reads the cart for a pair of identifiers, userId and externalUserId. It returns the same
         * type as the cart mutations, so callers can use one code path to display the result.
         */
        override suspend fun getCartInfoAsync(params: GetCartInfoParams): CartInfoResult {
            return CartInfoResult.fromNetwork(
                lorneraService.getCartInfoAsync(
                    GetCartInfoData(
                        params.userId,
                        params.externalUserId,
                    )
                ).await()
            )
        }

        /**
         * Sends cityId and carrierId together with both user identifiers, and returns the updated
         * cart through CartInfoResult.fromNetwork.
         */
        override suspend fun addDeliveryAsync(params: AddDeliveryParams): CartInfoResult {
            return CartInfoResult.fromNetwork(
                lorneraService.addDeliveryAsync(
                    AddDeliveryData(
                        params.cityId,
                        params.carrierId,
                        params.userId,
                        params.externalUserId,
                    )
                ).await()
            )
        }

        /**
         * Sends only userId, so the result reflects whatever the server links to that id.
         */
        override suspend fun getUserHistoryAsync(params: GetUserHistoryParams): GetUserHistoryResult {
            return GetUserHistoryResult.fromNetwork(
                lorneraService.getUserHistoryAsync(
                    GetUserHistoryData(
                        params.userId
                    )
                ).await()
            )
        }

        /**
         * Sends userId and externalUserId together and parses the reply with
         * AssignCartResult.fromNetwork.
         */
        override suspend fun assignCartAsync(params: AssignCartParams): AssignCartResult {
            return AssignCartResult.fromNetwork(
                lorneraService.assignCartAsync(
                    AssignCartData(
                        params.userId,
                        params.externalUserId,
                    )
                ).await()
            )
        }

        /**
         * Only the country field of the params is sent.
         */
        override suspend fun getRulesAsync(params: GetRulesParams): GetRulesResult {
            return GetRulesResult.fromNetwork(
                lorneraService.getRulesAsync(
                    GetRulesData(
                        params.country
                    )
                ).await()
            )
        }

        /**
         * Takes no input, and the banner reply is parsed by GetVideoBannerResult.fromNetwork, the
         * last of the no-argument calls.
         */
        override suspend fun getVideoBannerAsync(): GetVideoBannerResult {
            return GetVideoBannerResult.fromNetwork(
                lorneraService.getVideoBannerAsync().await()
            )
        }
    }
}
