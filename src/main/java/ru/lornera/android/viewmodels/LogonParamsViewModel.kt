/*
 * Sends a phone login request from the stored phone and OTP plus caller-supplied profile fields,
 * and publishes success to loginResult and failure to loginError.
 */
package ru.lornera.android.viewmodels

import androidx.lifecycle.MutableLiveData
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.domain.models.login.LoginPhoneParams
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.usecase.Login

class LogonParamsViewModel(
  private val login: Login
) : CoroutineViewModel() {

  /**
   * Both start empty and must be assigned before login, which reads them when building the
   * request.
   */
  var phone = String()
  var otp = String()
  val loginResult = MutableLiveData<LoginResult>()
  val loginError = MutableLiveData<Failure>()

  fun login(name: String, email: String, subscribe: String) {
    startJob {
      // Step is fixed at 3; the callback routes the result to loginSuccess or loginFailure.
      login.invoke(
        LoginPhoneParams(
          step = 3,
          phone = phone,
          fullName = name,
          email = email,
          otp = otp,
          subscribe = subscribe
        )
      ) { result ->
        result.result(
          ::loginSuccess,
          ::loginFailure
        )
      }
    }
  }

  private fun loginSuccess(loginSuccessResult: LoginResult) {
    loginResult.value = loginSuccessResult
  }

  private fun loginFailure(failure: Failure) {
    loginError.value = failure
  }
}
