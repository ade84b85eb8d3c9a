// Stand-in for Facebook's app events (its server can't be had, and the project has no app id):
// only the members the app calls; each event is written to the log.
package com.facebook.appevents

import android.content.Context
import android.util.Log
import java.math.BigDecimal
import java.util.Currency

object AppEventsConstants {
    const val EVENT_NAME_ADDED_TO_CART = "fb_mobile_add_to_cart"
}

class AppEventsLogger private constructor() {

    fun logEvent(eventName: String) {
        Log.i("AppEventsLogger", eventName)
    }

    fun logPurchase(purchaseAmount: BigDecimal, currency: Currency) {
        Log.i("AppEventsLogger", "purchase $purchaseAmount $currency")
    }

    companion object {
        @JvmStatic
        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger()
    }
}
