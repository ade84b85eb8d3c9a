/*
 * Signs a user in by email: the view binds username and password, login sends them to the
 * LoginEmail use case, and the outcome lands in either loginResult or loginError for observers.
 */
package ru.lornera.android.viewmodels

import androidx.lifecycle.MutableLiveData
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.domain.models.login.LoginEmailParams
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.usecase.LoginEmail

class LogonEmailViewModel(
        private val loginEmail: LoginEmail
) : CoroutineViewModel() {

    val loginResult = MutableLiveData<LoginResult>()
    val loginError = MutableLiveData<Failure>()

    val username = MutableLiveData<String>()
    val password = MutableLiveData<String>()

    fun login() = startJob {
        // Unset username or password fields are sent as empty strings instead of being rejected
        // here.
        loginEmail(
                LoginEmailParams(
                        email = username.value ?: "",
                        password = password.value ?: ""
                )
        ) { it.result(::loginSuccess, ::loginFailure) }
    }

    private fun loginSuccess(loginSuccessResult: LoginResult) {
        loginResult.value = loginSuccessResult
    }

    private fun loginFailure(failure: Failure) {
        this.loginError.value = failure
    }
}
