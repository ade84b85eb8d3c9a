/*
 * Sends a phone number and the entered code to the Login use case and reports the outcome through
 * LiveData. The screen fills phone and code and then calls login, and result hands the outcome to
 * loginSuccess or loginFailure.
 */
package ru.lornera.android.viewmodels

import androidx.lifecycle.MutableLiveData
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.domain.models.login.LoginPhoneParams
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.usecase.Login

class SmsCodeViewModel(private val login: Login) : CoroutineViewModel() {

    val loginResult = MutableLiveData<LoginResult>()
    val loginError = MutableLiveData<Failure>()

    val phone = MutableLiveData<String>()
    val code = MutableLiveData<String>()

    fun login() {
        startJob {
            // An unset phone is sent as an empty string, while an unset code is passed on as null.
            login.invoke(LoginPhoneParams(2, phone.value ?: "", null, null, code.value, null)) { it.result(::loginSuccess, ::loginFailure) }
        }
    }

    private fun loginSuccess(loginSuccessResult: LoginResult) {
        loginResult.value = loginSuccessResult
    }

    private fun loginFailure(failure: Failure) {
        loginError.value = failure
    }
}
