/*
 * Backs a profile screen by running phone login and cart assignment through use cases and by
 * reading and saving the chosen country through the settings repository. Each use case reports
 * through result() to a success or failure handler, and each handler writes its own LiveData.
 * Country work runs in a private Main-dispatched scope that is cancelled in onCleared.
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
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.usecase.AssignCart
import ru.lornera.android.usecase.Login

class ProfileViewModel(
    private val login: Login,
    private val appSettingsRepository: AppSettingsRepository,
    private val assignCart: AssignCart,
    private val preferenceStorage: PreferenceStorage
) : CoroutineViewModel() {

    /**
     * A SupervisorJob keeps one failed country coroutine from cancelling the other coroutines in
     * this scope.
     */
    private val viewModelJob = SupervisorJob()
    private val viewModelScope = CoroutineScope(viewModelJob + Dispatchers.Main)

    override fun onCleared() {
        // Cancelling the job here stops pending settings reads or writes once the ViewModel is
        // cleared, so they cannot post into its LiveData afterwards.
        viewModelJob.cancel()
        super.onCleared()
    }

    val loginResult: MutableLiveData<LoginResult> = MutableLiveData()
    val loginError: MutableLiveData<Failure> = MutableLiveData()

    val phone: MutableLiveData<String> = MutableLiveData()

    val isLogonned: MutableLiveData<Boolean> = MutableLiveData()

    fun login(step: Int, name: String?, email: String?, otp: String?, subscribe: String?) =
        startJob {
            // The phone number is read from phone when the call is made, and an empty string is
            // sent if no value was set.
            login(LoginPhoneParams(step, phone.value ?: "", name, email, otp, subscribe)) { it.result(::loginSuccess, ::loginFailure) }
        }

    private fun loginSuccess(loginSuccessResult: LoginResult) {
        loginResult.value = loginSuccessResult
    }

    private fun loginFailure(failure: Failure) {
        loginError.value = failure
    }

    val country: MutableLiveData<CountriesResult.Country> = MutableLiveData()

    fun fetchCountry() {
        viewModelScope.launch {
            country.postValue(appSettingsRepository.fetchAppSettings())
        }
    }

    fun saveChosenCountry(newCountry: CountriesResult.Country) {
        viewModelScope.launch {
            appSettingsRepository.setAppSettings(
                newCountry.name, newCountry.iso, newCountry.currencyIso,
                newCountry.currencyHtmlEntity, newCountry.phone, newCountry.phoneFormatted, newCountry.kurs
            )
            // The country is posted only after setAppSettings returns, so observers see it only
            // once it is stored; if the save throws, nothing is posted.
            country.postValue(newCountry)
        }
    }

    var userName: String = ""

    val assignCartResult: MutableLiveData<AssignCartResult> = MutableLiveData()
    val assignCartFailure: MutableLiveData<Failure> = MutableLiveData()

    fun assignCart(cartId: String, userId: Int) =
        startJob { assignCart(AssignCartParams(userId, cartId)) { it.result(::assignCartSuccess, ::assignCartFailure) } }

    private fun assignCartSuccess(result: AssignCartResult) {
        assignCartResult.value = result
    }

    private fun assignCartFailure(failure: Failure) {
        assignCartFailure.value = failure
    }

    fun getCurrentCartSessionId() = preferenceStorage.getCurrentCartSessionId()
}
