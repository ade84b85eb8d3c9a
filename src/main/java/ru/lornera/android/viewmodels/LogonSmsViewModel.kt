/*
 * Backs an SMS logon screen. It loads the country list, picks the country that matches the saved
 * settings, sends phone login steps, stores the returned user as a profile and assigns a cart to
 * that user. Each request reports its outcome through a pair of LiveData fields, one for success
 * and one for failure. Call init first so the country list gets loaded. Call saveLogonData before
 * assignCart so the user id is available.
 */
package ru.lornera.android.viewmodels

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.domain.models.cart.AssignCartParams
import ru.lornera.android.domain.models.cart.AssignCartResult
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.login.LoginPhoneParams
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.domain.models.profile.ProfileResult
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.usecase.AssignCart
import ru.lornera.android.usecase.GetCountries
import ru.lornera.android.usecase.Login
import ru.lornera.android.utils.logging.LogUtils

class LogonSmsViewModel(
    private val login: Login,
    private val appSettingsRepository: AppSettingsRepository,
    private val getCountries: GetCountries,
    private val assignCart: AssignCart,
    private val preferenceStorage: PreferenceStorage
) : CoroutineViewModel() {
    /**
     * A SupervisorJob lets one failed child coroutine end without cancelling the others; onCleared
     * cancels all of them.
     */
    private val viewModelJob = SupervisorJob()
    private val viewModelScope = CoroutineScope(viewModelJob + Dispatchers.Main)

    override fun onCleared() {
        viewModelJob.cancel()
        super.onCleared()
    }

    /**
     * Set only by saveLogonData. assignCart reads its id, so the id is null until that call.
     */
    private var user: LoginResult.User? = null

    val loginResult = MutableLiveData<LoginResult>()
    val loginError = MutableLiveData<Failure>()

    val assignCartResult = MutableLiveData<AssignCartResult>()
    val assignCartFailure = MutableLiveData<Failure>()

    val phone = MutableLiveData<String>()

    private var isCountryListEmpty: Boolean = true
    val country = MutableLiveData<CountriesResult.Country>()

    /**
     * The phone number is read from the phone LiveData at call time, and an empty string is sent
     * if none is set. The outcome is written to loginResult or to loginError.
     */
    fun login(step: Int, name: String?, email: String?, otp: String?, subscribe: String?) {
        startJob {
            login(LoginPhoneParams(step, phone.value ?: "", name, email, otp, subscribe)) {
                it.result(::loginSuccess, ::loginFailure)
            }
        }
    }

    fun init() {
        fetchAppSettings()
    }

    fun fetchAppSettings() {
        viewModelScope.launch {
            val savedCountry = appSettingsRepository.fetchAppSettings()
            // Falls back to the "ru" code when no saved settings are returned. That code then
            // selects the country in getCountriesSuccess.
            val locale = savedCountry?.iso ?: "ru"
            getCountries(locale)
        }
    }

    private fun loginSuccess(loginSuccessResult: LoginResult) {
        loginResult.value = loginSuccessResult
    }

    private fun loginFailure(failure: Failure) {
        loginError.value = failure
    }

    /**
     * The user is always kept, even when null. A profile is stored only when the user has a
     * non-empty phone, and the user id fills two of its fields as text.
     */
    fun saveLogonData(user: LoginResult.User?, phone: String){
        this.user = user
        if (user?.phone?.isNotEmpty() == true){
            val profile = ProfileResult(user.name ?: "", user.phone ?: phone, user.email ?: "", null, null, null, null,
                null,null,null,user.id.toString(),null, null, null, null, null, null, user.id.toString(), false)
            LogUtils.dFile("TAG_USER", "LogonSmsViewModel saveLogonData  for user(id,phone) = (${user.id}:${user.phone})")
            preferenceStorage.saveProfile(profile)
        }
    }

    /**
     * Принудительно устанавливаем выбранную страну в настройках приложения и в ViewModel.
     */
    fun saveChosenCountry(newCountry: CountriesResult.Country) {
        appSettingsRepository.setAppSettings(
            newCountry.name,
            newCountry.iso,
            newCountry.currencyIso,
            newCountry.currencyHtmlEntity,
            newCountry.phone,
            newCountry.phoneFormatted,
            newCountry.kurs
        )
        // postValue delivers the country to observers on a later main-thread pass, not at once.
        country.postValue(newCountry)
    }

    private fun getCountries(selectedCountry: String) {
        startJob {
            getCountries(true) {
                // A lambda is used so the chosen ISO code reaches the success handler, which the
                // single-argument result callback could not pass on its own.
                it.result({ countriesSuccess -> getCountriesSuccess(countriesSuccess, selectedCountry) }, ::getCountriesFailure)
            }
        }
    }

    private fun getCountriesSuccess(countriesResult: CountriesResult, selectedCountry: String) {
        isCountryListEmpty = countriesResult.isEmpty()
        var currentCountry: CountriesResult.Country? = null
        // The first country whose iso equals the code exactly is chosen. For example, a code of
        // "ru" matches only the entry with iso "ru". If nothing matches, null is posted.
        for (c in countriesResult) {
            if (c.iso == selectedCountry) {
                currentCountry = c
                break
            }
        }
        currentCountry?.let {
            // Saving rewrites the app settings with every field of the matched country.
            saveChosenCountry(it)
            country.postValue(it)
        } ?: run {
            country.postValue(null)
        }
    }
    private fun getCountriesFailure(failure: Failure) {
        // On failure, the list is treated as empty and null is posted, so observers see no country
        // selected.
        isCountryListEmpty = true
        country.postValue(null)
    }

    fun assignCart(cartId: String) {
        startJob {
            assignCart(AssignCartParams(user?.id, cartId)) {
                it.result(::assignCartSuccess, ::assignCartFailure)
            }
        }
    }

    private fun assignCartSuccess(result: AssignCartResult) {
        assignCartResult.value = result
    }

    private fun assignCartFailure(failure: Failure) {
        assignCartFailure.value = failure
    }

    /**
     * Passed straight through from preferenceStorage.
     */
    fun getCurrentCartSessionId(): String {
        return preferenceStorage.getCurrentCartSessionId()
    }
}
