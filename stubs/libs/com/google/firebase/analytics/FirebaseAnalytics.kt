// Stand-in for Firebase Analytics (its server can't be had, and the project has no Firebase
// config): only the members the app calls; each event is written to the log.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics {

    object Param {
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
        const val VALUE = "value"
        const val PRICE = "price"
        const val SEARCH_TERM = "search_term"
        const val CURRENCY = "currency"
        const val TRANSACTION_ID = "transaction_id"
    }

    object Event {
        const val SELECT_ITEM = "select_item"
        const val PURCHASE = "purchase"
    }

    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "$name ${params?.keySet()?.associateWith { params.get(it) }}")
    }
}
