/*
 * Keeps small pieces of app state in one private SharedPreferences file: favourite product ids,
 * the current cart id, the promo code and rating flags, the user profile and the app settings.
 * Sets and objects are stored as Gson JSON strings and read back with a default when the key is
 * missing or empty. Writes use apply(), which updates memory at once and writes to disk later.
 * Only setAppSettings also pushes its value into appSettingsLiveData.
 */
package ru.lornera.android.domain.repositories

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson

import ru.lornera.android.domain.models.app_settings.AppSettingsResult
import ru.lornera.android.domain.models.profile.ProfileResult

class PreferenceStorage(context: Context) {

    private val storage: SharedPreferences = context.getSharedPreferences(
        "lornera_preferences",
        Context.MODE_PRIVATE
    )

    companion object {
        private const val USER_PROFILE = "USER_PROFILE"
        private const val IS_APP_RATED = "IS_APP_RATED"
        private const val IS_PROMOCODE_APPLIED = "IS_PROMOCODE_APPLIED"
        private const val APP_SETTINGS = "APP_SETTINGS"
        private const val FAVOURITE_PRODUCTS = "FAVOURITE_PROD"
        private const val CURRENT_CART_SESSION_ID = "CURRENT_CART_SESSION_ID"
    }

    /**
     * Starts with no value and is not filled from storage, so observers get nothing until the
     * first setAppSettings call, which must run on the main thread because it assigns value.
     */
    val appSettingsLiveData: MutableLiveData<AppSettingsResult> = MutableLiveData()

    // Сохраняем список избранных товаров
    fun setFavouriteProducts(products: Set<String>) {
        storage.edit().putString(FAVOURITE_PRODUCTS, Gson().toJson(products)).apply()
    }

    // Возвращаем список id избранных товаров
    fun getFavouriteProducts(): MutableSet<String> {
        val ids = storage.getString(FAVOURITE_PRODUCTS, null)
        // A missing or empty string falls back to a new empty set instead of reaching Gson.
        if (ids != null && !TextUtils.isEmpty(ids)) {
            return Gson().fromJson(ids, MutableSet::class.java)
                    as MutableSet<String>
        }
        return mutableSetOf()
    }

    // Сохраняем id текущей корзины
    fun setCurrentCartSessionId(value: String) {
        storage.edit().putString(CURRENT_CART_SESSION_ID, value).apply()
    }

    // Возвращаем id текущей корзины
    fun getCurrentCartSessionId(): String {
        // The elvis keeps the result non-null, so a missing key gives an empty id.
        return storage.getString(CURRENT_CART_SESSION_ID, "") ?: ""
    }

    // Сохраняем факт активации промокода или нет
    fun setPromocodeApplied(value: Boolean) {
        storage.edit().putBoolean(IS_PROMOCODE_APPLIED, value).apply()
    }

    // Есть ли активированный промокод
    fun isPromocodeApplied(): Boolean {
        return storage.getBoolean(IS_PROMOCODE_APPLIED, false)
    }

    // Сохранение факта оценки приложения или нет
    fun setAppRated(value: Boolean) {
        storage.edit().putBoolean(IS_APP_RATED, value).apply()
    }

    // Возвращает факт оценки приложения
    fun isAppRated(): Boolean {
        return storage.getBoolean(IS_APP_RATED, false)
    }

    // Возвращаем сохранённые настройки приложения
    fun fetchAppSettings(): AppSettingsResult {
        val appSettings = storage.getString(APP_SETTINGS, null)
        if (appSettings != null && !TextUtils.isEmpty(appSettings)) {
            return Gson().fromJson(appSettings, AppSettingsResult::class.java)
        }
        // Default when nothing was saved: six empty strings and an exchange rate of 1.00, which
        // AppSettingsRepositoryImpl treats as no settings because currencyIso is empty.
        return AppSettingsResult(
            "",
            "",
            "",
            "",
            "",
            "",
            1.00
        )
    }

    fun saveProfile(profileResult: ProfileResult) {
        storage.edit().putString(USER_PROFILE, Gson().toJson(profileResult)).apply()
    }

    fun removeProfile() {
        storage.edit().remove(USER_PROFILE).apply()
    }

    fun getProfile(): ProfileResult {
        val profile = storage.getString(USER_PROFILE, null)
        if (profile != null && !TextUtils.isEmpty(profile)) {
            return Gson().fromJson(profile, ProfileResult::class.java)
        }
        // Four empty strings are returned when no profile is stored, including after
        // removeProfile.
        return ProfileResult("", "", "", "")
    }

    fun setAppSettings(appSettingsResult: AppSettingsResult) {
        // The JSON is written before the LiveData update, so an observer that calls
        // fetchAppSettings already sees the new record in the in-memory map.
        storage.edit().putString(APP_SETTINGS, Gson().toJson(appSettingsResult)).apply()
        appSettingsLiveData.value = appSettingsResult
    }
}
