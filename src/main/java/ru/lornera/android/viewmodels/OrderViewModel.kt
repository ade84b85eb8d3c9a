/*
 * Collects checkout choices and turns them, together with the stored profile and app settings,
 * into an order request for OrdersManager. The screen sets the public fields such as payment and
 * deliveryComment first. makeOrder then reads the cart total, derives the phone's country code and
 * local number, and calls confirmCart. The other methods read or set the stored profile, the
 * promocode flag and the rating flag.
 */
package ru.lornera.android.viewmodels

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.domain.models.cart.ConfirmCartParams
import ru.lornera.android.domain.models.profile.ProfileResult
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.managers.order.OrdersManager
import ru.lornera.android.utils.AnalyticsEvents

class OrderViewModel(
    private val appSettingsRepository: AppSettingsRepository,
    private val preferenceStorage: PreferenceStorage,
    val ordersManager: OrdersManager
        ) : CoroutineViewModel() {

    // variables
    var feedback = 0
    var coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    var deliveryComment: String = ""
    var delivery: String? = ""
    var deliveryDate: String = ""
    var deliveryName: String? = ""
    var deliveryPrice: Int? = 0
    var payment: String = ""
    var paymentName: String = ""
    var paymentId: String = ""
    var city: String = ""
    var country: String = ""
    var currency: String = ""
    var price: Double? = 0.0
    // live data
    val profile = MutableLiveData<ProfileResult>()


    companion object {
        @SuppressLint("SimpleDateFormat")
        fun getFormattedDate(date: Date): String {
            try {
                // Gives year-month-day, a literal T, the time with milliseconds and an RFC 822
                // offset such as +0300; any exception yields an empty string.
                val globalFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
                val dateFormat = SimpleDateFormat(globalFormat, Locale.ENGLISH)
                return dateFormat.format(date)
            } catch (e: Exception) {
                return ""
            }
        }
    }

    fun makeOrder(analyticsEvents: AnalyticsEvents?) {
        // Null while the manager has no cart info.
        price = ordersManager.cartInfo.value?.total
        // Logs the event with an empty session id when there is no cart info.
        analyticsEvents?.orderReadyToSendEvent(ordersManager.cartInfo.value?.sessionId ?: "")
        val profile = preferenceStorage.getProfile()
        val country = appSettingsRepository.fetchAppSettings()

        this.country = country?.name ?: ""
        this.currency = country?.currencyIso ?: ""
        city = profile.locationName ?: ""

        val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
        // Fallback when the number cannot be parsed; with an empty default region, parse accepts
        // only numbers written with a leading +.
        var countryCode = 7
        try {
            val phoneNumberObject: Phonenumber.PhoneNumber = phoneUtil.parse(profile.phoneNumber, "")
            countryCode = phoneNumberObject.countryCode
        } catch (e: NumberParseException) {
        }

        val data = ConfirmCartParams.PostData(
            feedback,
            profile.name,
            this.country,
            city,
            profile.street ?: "",
            profile.house ?: "",
            profile.flat ?: "",
            "",
            "",
            profile.locationId ?: "",
            profile.email,
            this.deliveryComment,
            countryCode.toString(),
            trimmedPhone(profile.phoneNumber, countryCode.toString()),
            this.payment
        )

        ordersManager.confirmCart(data)
    }


    fun trimmedPhone(phone: String, countryCode: String): String {
        val numberWithoutCode =
            phone.replace("+", "")
                .replace(" ", "")
                .replace("(", "")
                .replace(")", "")
                .replace("-", "")
                .replace("-", "")
        // Drops as many leading digits as the code has. For example, +7 (912) 345-67-89 with code
        // 7 becomes 79123456789 and then 9123456789. It assumes the number starts with the code,
        // and a stripped string shorter than the code makes substring throw.
        return numberWithoutCode.substring(countryCode.length)
    }

    fun isPromocodeApplied(): Boolean {
        return preferenceStorage.isPromocodeApplied()
    }

    fun setPromocodeApplied() {
        // These flags are only ever set to true in this class; nothing here clears them.
        preferenceStorage.setPromocodeApplied(true)
    }

    fun getUser() {
        // Uses setValue, so this must be called on the main thread.
        profile.value = preferenceStorage.getProfile()
    }

    fun isAppRated(): Boolean {
        return preferenceStorage.isAppRated()
    }

    fun setAppRated() {
        preferenceStorage.setAppRated(true)
    }

    fun addDelivery() {
        // The contacts step may have changed the city since the cart's order button read the profile
        getUser()
        // A null delivery or location id is sent as an empty string.
        ordersManager.addDelivery(profile.value?.locationId ?: "", delivery ?: "")
    }
}
