/*
 * Collects a name, an email and a consent flag to finish a login for a phone number and one-time
 * code that init passes to the view model. init must run before the fragment is shown, because it
 * also sets the container that goBack removes the fragment from. The submit button is enabled only
 * while validate accepts both text fields. On success, the user is published as a fragment result
 * under "PROFILE_DATA", the keyboard is hidden and the fragment removes itself. On failure, a
 * toast is shown. The logo is hidden while the activity reports an open keyboard.
 */
package ru.lornera.android.fragments.type.logon

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Observer
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.viewmodels.LogonParamsViewModel

class LogonParamsFragment : BaseFragment() {
    /**
     * Injected through Koin; it holds the phone and otp set in init and exposes the two LiveData
     * results observed below.
     */
    private val viewModel: LogonParamsViewModel by inject()

    private var screenManager: ScreenManager? = null

    /**
     * Stays 0 until init runs, and goBack passes it to removeFragment.
     */
    private var containerViewId = 0

    private val compositeDisposable = CompositeDisposable()

    override fun getLayoutId(): Int {
        return R.layout.logon_params_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupScreenManager()
        setupBottomNavBar()

        // The button starts disabled, and only validate can enable it.
        requireView().findViewById<AppCompatButton>(R.id.logon_params_submit_button).isEnabled = false

        requireView().findViewById<AppCompatButton>(R.id.logon_params_submit_button).setOnClickListener {
            val name: String = requireView().findViewById<EditText>(R.id.edit_input_name).text.toString()
            val email: String = requireView().findViewById<EditText>(R.id.edit_input_email).text.toString()
            // Consent is sent as the string "1" or "0". It does not gate the button, because
            // validate reads only name and email.
            val sendSms: String = if (requireView().findViewById<CheckBox>(R.id.consent_privacy_police_cb).isChecked) "1" else "0"

            viewModel.login(name, email, sendSms)
        }

        requireView().findViewById<EditText>(R.id.edit_input_email).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                validate()
            }

        })

        requireView().findViewById<EditText>(R.id.edit_input_name).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                validate()
            }

        })

        requireView().findViewById<CheckBox>(R.id.consent_privacy_police_cb).setOnClickListener {
            validate()
        }

        (activity as MainActivity).isKeyboardOpened.observe(viewLifecycleOwner) { opened: Boolean ->
            if (opened) {
                requireView().findViewById<ImageView>(R.id.img_logo)?.visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.img_logo)?.visibility = View.VISIBLE
            }
        }

        // The user is published before goBack removes this fragment, so the result exists before
        // the screen closes.
        viewModel.loginResult.observe(viewLifecycleOwner, Observer<LoginResult> { loginResult ->
            if (loginResult.error == null) {
                setFragmentResult("PROFILE_DATA", bundleOf("user" to loginResult.user))
                mainActivity?.let { it.hideSoftKeyboard(it) }
                goBack()
            } else {
                // Uses a fixed fallback message when the error carries none.
                Toast.makeText(context, loginResult.error?.message ?: "Ошибка выполнения запроса", Toast.LENGTH_SHORT).show()
            }
        })

        // Every failure shows the same generic toast, and its details are not shown.
        viewModel.loginError.observe(viewLifecycleOwner, Observer<Failure> { failure ->
            Toast.makeText(context, "Ошибка выполнения запроса", Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * A null otp is stored as an empty string.
     */
    fun init(containerViewId: Int, phone: String, otp: String?){
        this.containerViewId = containerViewId
        viewModel.otp = otp ?: ""
        viewModel.phone = phone
    }

    /**
     * Always closes through goBack and returns true.
     */
    override fun onBackPressed(): Boolean {
        goBack()
        return true
    }

    private fun validate() {
        val nameSet = requireView().findViewById<EditText>(R.id.edit_input_name).text.isNotEmpty()
        val emailSet = isValidEmail(requireView().findViewById<EditText>(R.id.edit_input_email).text.toString())
        requireView().findViewById<AppCompatButton>(R.id.logon_params_submit_button).isEnabled = nameSet && emailSet
    }

    private fun isValidEmail(target: CharSequence): Boolean {
        // Empty input returns false before the regex runs.
        return if (TextUtils.isEmpty(target)) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    fun setupScreenManager() {
        // If mainActivity is null, screenManager stays null and goBack then does nothing.
        screenManager = mainActivity?.screenManager
    }

    private fun goBack() {
        screenManager?.removeFragment(this, containerViewId)
    }

    private fun setupBottomNavBar() {
        (activity as MainActivity).showBottomNavbar()
    }

    override fun onDestroyView() {
        // The disposables are cleared with the view, not the fragment, so the same container can
        // be used again if a new view is created.
        compositeDisposable.clear()
        super.onDestroyView()
    }
}
