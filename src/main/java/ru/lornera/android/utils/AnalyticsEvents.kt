/*
 * Reports user actions in the app to three analytics services at once. Most public methods build a
 * Firebase bundle with ITEM_ID and ITEM_NAME and send it through the private logEvent as a
 * select_item event, then send the same action to Yandex Metrica as a named event with a small
 * attribute map. Only the add-to-cart and purchase methods also write to the Facebook logger. The
 * two logger fields are created once per instance, and every method uses them. Methods do not
 * depend on each other and can be called in any order.
 */
package ru.lornera.android.utils

import android.content.Context
import android.os.Bundle

import androidx.core.os.bundleOf

import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.yandex.metrica.YandexMetrica

import java.math.BigDecimal
import java.util.Currency

/**
 * The context is used only to build the Facebook logger; the Firebase instance comes from the
 * Firebase ktx accessor, independent of it.
 */
class AnalyticsEvents(context: Context) {

    /**
     * Every method except orderFinishedEvent reaches this through logEvent, so those calls arrive
     * under the single select_item event name.
     */
    private var firebaseAnalytics: FirebaseAnalytics = Firebase.analytics
    /**
     * Used only by basketAddEvent and orderFinishedEvent; other actions never reach Facebook.
     */
    private var appEventsLogger: AppEventsLogger = AppEventsLogger.newLogger(context)

    // звонок по телефону
    fun phoneCallEvent() {
        // Actions without an entity id use a fixed ITEM_ID, so Firebase records the same id on
        // every call.
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-phone_call",
                FirebaseAnalytics.Param.ITEM_NAME to "phone_call"
            )
        )

        // The attribute value is empty, so this Yandex event carries only its name and a marker
        // key.
        YandexMetrica.reportEvent(
            "phone_call",
            mutableMapOf<String, Any>().apply {
                this["id-phone_call"] = ""
            },
        )
    }

    // нажатие на банер
    fun bannerClickEvent(bannerID: String) {
        // Firebase gets the banner id with an "id-" prefix while Yandex gets it bare, for example
        // "42" becomes "id-42" in Firebase and "42" in Yandex.
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-$bannerID",
                FirebaseAnalytics.Param.ITEM_NAME to "banner_clicked"
            )
        )

        YandexMetrica.reportEvent(
            "banner_clicked",
            mutableMapOf<String, Any>().apply {
                this["id"] = bannerID
            },
        )
    }

    // открытие страницы товара
    fun productInfoClickEvent(productID: String) {
        // The three product_view methods send the same ITEM_NAME and differ only in this VALUE
        // text; here both flags are false, meaning neither search nor recommendations.
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-$productID",
                FirebaseAnalytics.Param.ITEM_NAME to "product_view",
                FirebaseAnalytics.Param.VALUE to "from_search = false, from_recommended = false"
            )
        )

        YandexMetrica.reportEvent(
            "product_view",
            mutableMapOf<String, Any>().apply {
                // Yandex gets the id and flags joined into one string, for example "p7 from_search
                // = false, from_recommended = false", so reports must parse it to separate them.
                this["id"] = "$productID from_search = false, from_recommended = false"
            },
        )
    }

    // открытие окна просмотра галереи
    fun productInfoGalleryEvent(productID: String) {
        // Gallery views are a separate item name from product_view, so they are not counted as
        // page opens.
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-$productID",
                FirebaseAnalytics.Param.ITEM_NAME to "product_gallery_view"
            )
        )

        YandexMetrica.reportEvent(
            "product_gallery_view",
            mutableMapOf<String, Any>().apply {
                this["id"] = productID
            },
        )
    }

    // Открытие каталога
    fun categoryClickEvent(categoryID: String) {
        // Category ids follow the same pattern as products: prefixed for Firebase, bare for
        // Yandex.
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-$categoryID",
                FirebaseAnalytics.Param.ITEM_NAME to "category_view"
            )
        )

        YandexMetrica.reportEvent(
            "category_view",
            mutableMapOf<String, Any>().apply {
                this["id"] = categoryID
            },
        )
    }

    // товар добавлен в корзину
    fun basketAddEvent(productID: String) {
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-$productID",
                FirebaseAnalytics.Param.ITEM_NAME to "add_to_cart"
            )
        )
        // Same name and raw id as the Firebase item name, so both services group additions under
        // add_to_cart.
        YandexMetrica.reportEvent(
            "add_to_cart",
            mutableMapOf<String, Any>().apply {
                this["id"] = productID
            },
        )
        // Facebook receives only the standard added-to-cart event name, without the product id.
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART)
    }

    // товар убран из корзины
    fun basketRemoveEvent(productID: String) {
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-$productID",
                FirebaseAnalytics.Param.ITEM_NAME to "remove_from_cart"
            )
        )
        // Removal is not sent to Facebook, unlike the matching add.
        YandexMetrica.reportEvent(
            "remove_from_cart",
            mutableMapOf<String, Any>().apply {
                this["id"] = productID
            },
        )
    }

    // app open
    fun appStartEvent() {
        // Both services get a fixed id and name here; nothing about the launch itself is attached.
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-app_started",
                FirebaseAnalytics.Param.ITEM_NAME to "app_started"
            )
        )
        YandexMetrica.reportEvent(
            "app_started",
            mutableMapOf<String, Any>().apply {
                this["id-app_started"] = ""
            },
        )
    }

    // товар добавлен в избранное
    fun favoritesAddEvent(productID: String) {
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-$productID",
                FirebaseAnalytics.Param.ITEM_NAME to "add_favorite"
            )
        )
        YandexMetrica.reportEvent(
            "add_favorite",
            mutableMapOf<String, Any>().apply {
                this["id"] = productID
            },
        )
    }

    // применена сортировка
    fun sortEvent(value: String) {
        // The sort value is passed unchanged, to Firebase as VALUE and to Yandex under the key
        // id-sort_applied.
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-sort_applied",
                FirebaseAnalytics.Param.ITEM_NAME to "sort_applied",
                FirebaseAnalytics.Param.VALUE to value
            )
        )
        YandexMetrica.reportEvent(
            "sort_applied",
            mutableMapOf<String, Any>().apply {
                this["id-sort_applied"] = value
            },
        )
    }

    // открытие поиска.
    fun searchStartedEvent(searchString: String) {
        // The search text is written twice in the Firebase bundle, as VALUE and as SEARCH_TERM, so
        // either parameter can be queried.
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-search_started",
                FirebaseAnalytics.Param.ITEM_NAME to "search_started",
                FirebaseAnalytics.Param.VALUE to searchString,
                FirebaseAnalytics.Param.SEARCH_TERM to searchString
            )
        )
        YandexMetrica.reportEvent(
            "search_started",
            mutableMapOf<String, Any>().apply {
                this["id-search_started"] = searchString
            },
        )
    }

    // клик в поисковую строку
    fun searchClickEvent() {
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-search_clicked",
                FirebaseAnalytics.Param.ITEM_NAME to "search_clicked",
            )
        )
        // Here the Yandex event name itself carries the "id-" prefix and the plain name goes into
        // the "name" attribute, so Yandex reports list this action under id-search_clicked.
        YandexMetrica.reportEvent(
            "id-search_clicked",
            mutableMapOf<String, Any>().apply {
                this["name"] = "search_clicked"
            },
        )
    }

    // открытие страницы товара из поиска
    fun searchedProductClickEvent(productID: String) {
        // Same event as productInfoClickEvent but with from_search set to true.
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-$productID",
                FirebaseAnalytics.Param.ITEM_NAME to "product_view",
                FirebaseAnalytics.Param.VALUE to "from_search = true, from_recommended = false"
            )
        )

        YandexMetrica.reportEvent(
            "product_view",
            mutableMapOf<String, Any>().apply {
                this["id"] = "$productID from_search = true, from_recommended = false"
            },
        )
    }

    // открытие страницы товара из рекомендуемых товаров
    fun recommendedProductClickEvent(productID: String) {
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-$productID",
                FirebaseAnalytics.Param.ITEM_NAME to "product_view",
                FirebaseAnalytics.Param.VALUE to "from_search = false, from_recommended = true"
            )
        )
        YandexMetrica.reportEvent(
            "product_view",
            mutableMapOf<String, Any>().apply {
                // The combined id and flags string is stored under "value" here, while the other
                // two product_view methods use "id", so a Yandex filter on "id" does not include
                // this call.
                this["value"] = "$productID from_search = false, from_recommended = true"
            },
        )
    }

    // выбран способ оплаты при оформлении
    fun selectPaymentMethodEvent(paymentMethodID: String) {
        // Firebase gets the payment method id with an "id-" prefix and Yandex gets it bare.
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-$paymentMethodID",
                FirebaseAnalytics.Param.ITEM_NAME to "select_paysystem",
            )
        )

        YandexMetrica.reportEvent(
            "select_paysystem",
            mutableMapOf<String, Any>().apply {
                this["id"] = paymentMethodID
            },
        )
    }

    // начало создания закзаза
    fun orderReadyToSendEvent(orderID: String) {
        // Marks the start of checkout; orderFinishedEvent reports completion separately.
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-$orderID",
                FirebaseAnalytics.Param.ITEM_NAME to "order_start"
            )
        )
        YandexMetrica.reportEvent(
            "order_start",
            mutableMapOf<String, Any>().apply {
                this["id"] = orderID
            },
        )
    }

    // заказ оформлен
    fun orderFinishedEvent(orderData: Bundle) {
        // The caller's bundle goes to Firebase unchanged as the standard purchase event, so it
        // must already use Firebase parameter names. It must also hold a currency code under
        // CURRENCY, because the Facebook call below builds a java.util.Currency from that value
        // and passes the revenue as a BigDecimal built from the double, for example 1500.0.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, orderData)

        // Yandex Metrica
        YandexMetrica.reportEvent(
            "purchase",

            mutableMapOf<String, Any>().apply {
                // Missing revenue becomes 0.0 here and in the Facebook call, so a bundle without
                // it still logs a zero-value purchase.
                this["purchase_revenue"] =
                    orderData.getDouble("purchase_revenue", 0.0)
                this["currency"] = orderData.getString(FirebaseAnalytics.Param.CURRENCY, "")
                // Bundle.getInt returns the default 0 when the key is missing or holds a value of
                // another type, such as a double.
                this["shipping_value"] = orderData.getInt("shipping_value", 0)
                // Each string field falls back to "" when absent, so the Yandex attribute map
                // always has every key.
                this["deliveryName"] = orderData.getString("deliveryName", "")
                this["country"] = orderData.getString("country", "")
                this["city"] = orderData.getString("city", "")
                this["paymentName"] = orderData.getString("paymentName", "")
                this["needFeedback"] = orderData.getString("needFeedback", "")
                // The transaction id is read under Firebase's own parameter name, so the same
                // bundle entry feeds both services.
                this["transaction_id"] =
                    orderData.getString(FirebaseAnalytics.Param.TRANSACTION_ID, "")
            },
        )

        // facebook
        appEventsLogger.logPurchase(
            BigDecimal(orderData.getDouble("purchase_revenue", 0.0)),
            Currency.getInstance(orderData.getString(FirebaseAnalytics.Param.CURRENCY, ""))
        )
    }

    // заказ создан в приложении
    fun orderCreatedEvent(orderCost: String) {
        // The cost stays a string and is sent as Firebase PRICE and as the Yandex attribute value
        // with no number parsing.
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "id-order_created",
                FirebaseAnalytics.Param.ITEM_NAME to "order_created",
                FirebaseAnalytics.Param.PRICE to orderCost
            )
        )
        YandexMetrica.reportEvent(
            "order_created",
            mutableMapOf<String, Any>().apply {
                this["id-order_created"] = orderCost
            },
        )
    }

    // Установка города
    fun setCityEvent(cityName: String) {
        // The city name goes into ITEM_ID with a "city-" prefix instead of "id-", for example
        // "Kazan" becomes "city-Kazan", and ITEM_NAME is "profile".
        logEvent(
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to "city-$cityName",
                FirebaseAnalytics.Param.ITEM_NAME to "profile"
            )
        )
        YandexMetrica.reportEvent(
            "profile",
            mutableMapOf<String, Any>().apply {
                this["city"] = cityName
            },
        )
    }

    // отправка события select_item в Firebase
    private fun logEvent(bundle: Bundle) {
        // The Firebase event name is fixed, so only the ITEM_NAME and ITEM_ID in the bundle tell
        // actions apart in Firebase.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
    }
}
