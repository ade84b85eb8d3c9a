/*
 * Declares the app's HTTP endpoints as a Retrofit interface that Retrofit turns into a client at
 * runtime. Each method maps to one path relative to the base URL. No path starts with a slash, so
 * Retrofit appends each one to the base URL's path, which therefore has to end with "/". Two
 * methods use GET with a query parameter and one uses PATCH. Every other method is a POST, and any
 * argument it takes is serialized as the request body by the converter the Retrofit instance was
 * built with. Returning Deferred needs a call adapter that produces Deferred, and callers await it
 * to get the parsed response or an exception.
 */
package ru.lornera.android.data.remote.apis

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query

import ru.lornera.android.data.remote.models.api.availability.AvailabilityData
import ru.lornera.android.data.remote.models.api.availability.AvailabilityResponse
import ru.lornera.android.data.remote.models.api.banner.GetVideoBannerResponse
import ru.lornera.android.data.remote.models.api.broadcast.BroadcastProductsAPIFormat1Response
import ru.lornera.android.data.remote.models.api.broadcast.BroadcastProductsAPIFormat2Response
import ru.lornera.android.data.remote.models.api.cart.add.AddToCartData
import ru.lornera.android.data.remote.models.api.cart.assign.AssignCartData
import ru.lornera.android.data.remote.models.api.cart.assign.AssignCartResponse
import ru.lornera.android.data.remote.models.api.cart.confirm.ConfirmCartData
import ru.lornera.android.data.remote.models.api.cart.confirm.ConfirmCartResponse
import ru.lornera.android.data.remote.models.api.cart.delivery.AddDeliveryData
import ru.lornera.android.data.remote.models.api.cart.delivery.AddDeliveryResponse
import ru.lornera.android.data.remote.models.api.cart.info.CartInfoResponse
import ru.lornera.android.data.remote.models.api.cart.info.GetCartInfoData
import ru.lornera.android.data.remote.models.api.cart.promo.SetPromocodeData
import ru.lornera.android.data.remote.models.api.cart.remove.RemoveFromCartData
import ru.lornera.android.data.remote.models.api.categories.CategoriesResponse
import ru.lornera.android.data.remote.models.api.collections.CollectionsData
import ru.lornera.android.data.remote.models.api.collections.CollectionsResponse
import ru.lornera.android.data.remote.models.api.countries.CountriesResponse
import ru.lornera.android.data.remote.models.api.deliveries.DeliveriesData
import ru.lornera.android.data.remote.models.api.deliveries.DeliveriesResponse
import ru.lornera.android.data.remote.models.api.delivery.GetDeliveryStateData
import ru.lornera.android.data.remote.models.api.delivery.GetDeliveryStateResponse
import ru.lornera.android.data.remote.models.api.features.FeaturesResponse
import ru.lornera.android.data.remote.models.api.history.GetUserHistoryData
import ru.lornera.android.data.remote.models.api.history.GetUserHistoryResponse
import ru.lornera.android.data.remote.models.api.kladr.KladrData
import ru.lornera.android.data.remote.models.api.kladr.KladrResponse
import ru.lornera.android.data.remote.models.api.login.LoginEmailData
import ru.lornera.android.data.remote.models.api.login.LoginPhoneData
import ru.lornera.android.data.remote.models.api.login.LoginPhoneStep1Data
import ru.lornera.android.data.remote.models.api.login.LoginPhoneStep2Data
import ru.lornera.android.data.remote.models.api.login.LoginResponse
import ru.lornera.android.data.remote.models.api.products.PopularProductsResponse
import ru.lornera.android.data.remote.models.api.products.ProductInfoByIdData
import ru.lornera.android.data.remote.models.api.products.ProductInfoBySkuIdData
import ru.lornera.android.data.remote.models.api.products.ProductListData
import ru.lornera.android.data.remote.models.api.products.ProductListResponse
import ru.lornera.android.data.remote.models.api.products.ProductResponse
import ru.lornera.android.data.remote.models.api.review.GetProductReviewData
import ru.lornera.android.data.remote.models.api.review.GetProductReviewResponse
import ru.lornera.android.data.remote.models.api.rules.GetRulesData
import ru.lornera.android.data.remote.models.api.rules.GetRulesResponse
import ru.lornera.android.data.remote.models.api.user.SetUserDataRequest
import ru.lornera.android.data.remote.models.api.user.UserDataRequest
import ru.lornera.android.data.remote.models.api.video.GetProductVideoData
import ru.lornera.android.data.remote.models.api.video.GetProductVideoResponse
import ru.lornera.android.data.remote.models.search.SearchData
import ru.lornera.android.data.remote.models.search.SearchResponse

interface LorneraApi {

    /**
     * Both broadcast methods request the same "api/efir/" path with the same country query, so
     * country = "x" gives "api/efir/?country=x". They differ only in the response type the body is
     * parsed into, so the caller chooses which of the two JSON layouts to expect.
     */
    @GET("api/efir/")
    fun getBroadcastProductsFormat1Async(@Query("country") country: String) : Deferred<BroadcastProductsAPIFormat1Response>

    @GET("api/efir/")
    fun getBroadcastProductsFormat2Async(@Query("country") country: String) : Deferred<BroadcastProductsAPIFormat2Response>

    @POST("api/get-countries-list")
    fun getCountriesAsync(): Deferred<CountriesResponse>

    @POST("api/get_rules")
    fun getRulesAsync(@Body data : GetRulesData) : Deferred<GetRulesResponse>

    @POST("api/__get_index_banner_video")
    fun getVideoBannerAsync() : Deferred<GetVideoBannerResponse>

    @POST("api/get_product_video")
    fun getProductVideoAsync(@Body data: GetProductVideoData) : Deferred<GetProductVideoResponse>

    @POST("api/get_product_review")
    fun getProductReviewAsync(@Body data: GetProductReviewData): Deferred<GetProductReviewResponse>


    /**
     * This path ends with "/", and Retrofit keeps it exactly as written, so the request goes to
     * that path with the trailing slash.
     */
    @POST("api/kladr/")
    fun getKladrAsync(@Body data : KladrData): Deferred<KladrResponse>

    @POST("api/deliveries/")
    fun getDeliveriesAsync(@Body data: DeliveriesData): Deferred<DeliveriesResponse>

    @POST("api/adddelivery")
    fun addDeliveryAsync(@Body data: AddDeliveryData): Deferred<AddDeliveryResponse>

    @POST("api/get_delivery_state")
    fun getDeliveryStateAsync(@Body data: GetDeliveryStateData): Deferred<GetDeliveryStateResponse>

    /**
     * The promocode, add, info and remove calls all parse into CartInfoResponse, so each result
     * has the same shape as a plain cart-info read.
     */
    @POST("api/promocode")
    fun setPromocodeAsync(@Body data: SetPromocodeData): Deferred<CartInfoResponse>

    @POST("api/shopcartadd")
    fun addToCartAsync(@Body data: AddToCartData): Deferred<CartInfoResponse>

    @POST("api/shopcartinfo")
    fun getCartInfoAsync(@Body data: GetCartInfoData): Deferred<CartInfoResponse>

    @POST("api/shopcartremove")
    fun removeFromCartAsync(@Body data: RemoveFromCartData): Deferred<CartInfoResponse>

    @POST("api/availability/")
    fun getAvailableItemsAsync(@Body data: AvailabilityData): Deferred<AvailabilityResponse>

    /**
     * Confirming and assigning the cart each use their own request and response types, unlike the
     * four cart calls above.
     */
    @POST("api/shopcartconfirm")
    fun confirmCartAsync(@Body data: ConfirmCartData): Deferred<ConfirmCartResponse>

    @POST("api/shopcartassign")
    fun assignCartAsync(@Body data: AssignCartData): Deferred<AssignCartResponse>

    @POST("api/get_user_history")
    fun getUserHistoryAsync(@Body data: GetUserHistoryData): Deferred<GetUserHistoryResponse>

    @POST("api/__get_kollektsii")
    fun getCollectionsAsync(@Body data: CollectionsData): Deferred<CollectionsResponse>

    @POST("api/__get_all_features")
    fun getFeaturesAsync(): Deferred<FeaturesResponse>

    @POST("api/__search")
    fun searchAsync(@Body data: SearchData): Deferred<SearchResponse>

    // Вход по телефону. Шаг 1.
    @POST("api/otpAPI/")
    fun loginPhoneAsync(@Body data: LoginPhoneStep1Data): Deferred<LoginResponse>

    // Вход по телефону. Шаг 2.
    @POST("api/otpAPI/")
    fun loginPhoneAsync(@Body data: LoginPhoneStep2Data): Deferred<LoginResponse>

    /**
     * Three loginPhoneAsync overloads share the "api/otpAPI/" path. Kotlin picks one by the
     * argument's static type, and the requests differ only in which data class is serialized into
     * the body.
     */
    @POST("api/otpAPI/")
    fun loginPhoneAsync(@Body data: LoginPhoneData): Deferred<LoginResponse>

    @POST("api/email-auth/")
    fun loginEmailAsync(@Body data: LoginEmailData): Deferred<LoginResponse>

    @POST("api/_get_product_info_by_sku_id")
    fun getProductInfoBySkuIdAsync(@Body data: ProductInfoBySkuIdData): Deferred<ProductResponse>

    /**
     * Reading and updating the user share the "api/user/" path and are told apart only by the HTTP
     * method, POST here and PATCH below. Both parse into LoginResponse, like the login calls.
     */
    @POST("api/user/")
    fun getUserDataAsync(@Body data: UserDataRequest): Deferred<LoginResponse>

    @PATCH("api/user/")
    fun setUserDataAsync(@Body data: SetUserDataRequest): Deferred<LoginResponse>

    /**
     * The full and short product-info calls take the same ProductInfoByIdData and return
     * ProductResponse, so switching between them changes only the endpoint. The SKU lookup above
     * returns the same type.
     */
    @POST("api/__get_product_full_info_by_id")
    fun getProductFullInfoByIdAsync(@Body data: ProductInfoByIdData): Deferred<ProductResponse>

    @POST("api/__get_product_info_by_id")
    fun getProductInfoByIdAsync(@Body data: ProductInfoByIdData): Deferred<ProductResponse>

    @POST("api/__get_all_categories")
    fun getCategoriesAsync(): Deferred<CategoriesResponse>

    @POST("api/_get_30_popular_products")
    fun get30PopularProductsAsync(): Deferred<PopularProductsResponse>

    /**
     * The whole filter request travels as the ProductListData body, with no query parameters.
     */
    @POST("api/__filter")
    fun getProductListAsync(@Body data: ProductListData): Deferred<ProductListResponse>


}
