package ru.lornera.android.domain.models.cart

import ru.lornera.android.data.remote.models.api.cart.delivery.AddDeliveryResponse
import ru.lornera.android.data.remote.models.api.cart.info.CartInfoResponse

/**
 * Cart state built from either a cart info response or an add-delivery response. Every field is
 * nullable because either source may omit it.
 */
class CartInfoResult(
    val shopcartIdArr: List<LinkedHashMap<String, String>>?,
    val inner: LinkedHashMap<String, CartItem?>?,
    val total: Double?,
    val formattedTotal: String?,
    val discountTotal: Double?,
    val formattedDiscountTotal: String?,
    val deliveryTotal: Double?,
    val formattedDeliveryTotal: String?,
    val allTotal: Double?,
    val formattedAllTotal: String?,
    val kurs: Double?,
    val productsCounter: Int?,
    val shippingTypeId: String?,
    val shippingType: Int?,
    val delivery: CartItem?,
    val totalRub: Double?,
    val csacMessage: String?,
    val sessionId: String?,
    val error: String?
) {

    companion object {
        /**
         * shopcartIdArr always comes from the top level, whichever branch is taken.
         */
        fun fromNetwork(response: CartInfoResponse): CartInfoResult {
            // Without a cartItem0 wrapper, every field is read from the top level of the response.
            if (response.cartItem0 == null) {
                return CartInfoResult(
                    shopcartIdArr = response.shopcartIdArr,
                    inner = response.inner?.mapValuesTo(LinkedHashMap<String, CartItem?>()) {
                        CartItem.fromNetwork(it.value)
                    },
                    total = response.total,
                    formattedTotal = response.formattedTotal,
                    discountTotal = response.discountTotal,
                    formattedDiscountTotal = response.formattedDiscountTotal,
                    deliveryTotal = response.deliveryTotal,
                    formattedDeliveryTotal = response.formattedDeliveryTotal,
                    allTotal = response.allTotal,
                    formattedAllTotal = response.formattedAllTotal,
                    kurs = response.kurs,
                    productsCounter = response.productsCounter,
                    shippingTypeId = response.shippingTypeId,
                    shippingType = response.shippingType,
                    delivery = CartItem.fromNetwork(response.delivery),
                    totalRub = response.totalRub,
                    csacMessage = response.csacMessage,
                    sessionId = response.sessionId,
                    error = response.error
                )
            }
            // The cart is wrapped in cartItem0: take everything but shopcartIdArr from there
            return response.run {
                CartInfoResult(
                    shopcartIdArr = shopcartIdArr,
                    inner = cartItem0?.inner?.mapValuesTo(
                        LinkedHashMap<String, CartItem?>()
                    ) { CartItem.fromNetwork(it.value) },
                    total = cartItem0?.total,
                    formattedTotal = cartItem0?.formattedTotal,
                    discountTotal = cartItem0?.discountTotal,
                    formattedDiscountTotal = cartItem0?.formattedDiscountTotal,
                    deliveryTotal = cartItem0?.deliveryTotal,
                    formattedDeliveryTotal = cartItem0?.formattedDeliveryTotal,
                    allTotal = cartItem0?.allTotal,
                    formattedAllTotal = cartItem0?.formattedAllTotal,
                    kurs = cartItem0?.kurs,
                    productsCounter = cartItem0?.productsCounter,
                    shippingTypeId = cartItem0?.shippingTypeId,
                    shippingType = cartItem0?.shippingType,
                    delivery = CartItem.fromNetwork(cartItem0?.delivery),
                    totalRub = cartItem0?.totalRub,
                    csacMessage = cartItem0?.csacMessage,
                    sessionId = cartItem0?.sessionId,
                    error = cartItem0?.error
                )
            }
        }

        /**
         * This response carries no item list, so inner is always null here. The totals and
         * delivery come from the response's top level.
         */
        fun fromNetwork(response: AddDeliveryResponse): CartInfoResult {
            return response.run {
                CartInfoResult(
                    shopcartIdArr = shopcartIdArr,
                    inner = null,
                    total = total,
                    formattedTotal = formattedTotal,
                    discountTotal = discountTotal,
                    formattedDiscountTotal = formattedDiscountTotal,
                    deliveryTotal = deliveryTotal,
                    formattedDeliveryTotal = formattedDeliveryTotal,
                    allTotal = allTotal,
                    formattedAllTotal = formattedAllTotal,
                    kurs = kurs,
                    productsCounter = productsCounter,
                    shippingTypeId = shippingTypeId,
                    shippingType = shippingType,
                    delivery = CartItem.fromNetwork(delivery),
                    totalRub = totalRub,
                    csacMessage = csacMessage,
                    sessionId = sessionId,
                    error = error
                )
            }
        }

    }

    /**
     * One cart line, copied field for field from CartInfoResponse.CartItem. Only priceRub and
     * promoPriceRub are numbers; the other prices and quantities stay as the strings the response
     * gave.
     */
    class CartItem(
        val id: String,
        val createdAt: String,
        val productImg: String,
        val productId: String,
        val skuId: String,
        val likvid: String?,
        val productQuantity: String,
        val name: String,
        val price: String,
        val promoPrice: String,
        val setId: String,
        val possibleSetId: String?,
        val possibleSetPercent: String?,
        val possibleSetProductIds: String?,
        val possibleSetPrice: String?,
        val possibleSetPromoPrice: String?,
        val featureId: String,
        val featureType: String,
        val featureValue: String,
        val _1cFeatureId: String,
        val orderId: String,
        val active: String,
        val sessionId: String,
        val isBounty: String,
        val isBountyShopcart: String,
        val promoName: String?,
        val promoBinId: String?,
        val kurs: String,
        val isNotifiedAsDropped: String?,
        val country: String?,
        val currency: String,
        val externalKey: String?,
        val token: String?,
        val csacData: MutableList<AddToCartResult.CartItemResult.AppliedPromocodeResult>?,
        val shippingType: String?,
        val formattedProductPrice: String?,
        val formattedProductPromoPrice: String?,
        val url: String?,
        val categoriesIds: List<String>?,
        val priceRub: Double,
        val promoPriceRub: Double?,
    ) {
        /**
         * Converts the response item into the domain model.
         */
        companion object {
            /**
             * A null response gives null, so the nullable delivery field and null map entries can
             * be passed straight in.
             */
            fun fromNetwork(response: CartInfoResponse.CartItem?): CartItem? {
                response ?: return null
                return response.run {
                    // Arguments are positional and most are String, so they must follow the
                    // constructor order exactly; swapping two of them still compiles and silently
                    // moves values into the wrong fields.
                    CartItem(
                        id,
                        createdAt,
                        productImg,
                        productId,
                        skuId,
                        likvid,
                        productQuantity,
                        name,
                        price,
                        promoPrice,
                        setId,
                        possibleSetId,
                        possibleSetPercent,
                        possibleSetProductIds,
                        possibleSetPrice,
                        possibleSetPromoPrice,
                        featureId,
                        featureType,
                        featureValue,
                        _1cFeatureId,
                        orderId,
                        active,
                        sessionId,
                        isBounty,
                        isBountyShopcart,
                        promoName,
                        promoBinId,
                        kurs,
                        isNotifiedAsDropped,
                        country,
                        currency,
                        externalKey,
                        token,
                        csacData?.map {
                            // A null csacData stays null and an empty one becomes an empty mutable
                            // list, so callers can tell the two apart.
                            AddToCartResult.CartItemResult.AppliedPromocodeResult.fromNetwork(
                                it
                            )
                        }?.toMutableList(),
                        shippingType,
                        formattedProductPrice,
                        formattedProductPromoPrice,
                        url,
                        categoriesIds,
                        priceRub,
                        promoPriceRub,
                    )
                }
            }
        }
    }

}
