/*
 * Runs the phone-number login screen: it builds a country-specific input mask, checks the number,
 * and asks LogonSmsViewModel to log in. The view model's LiveData results decide the next step: an
 * SMS-code screen, an error toast, or a finished login. A finished login can also arrive from a
 * "LOGON_DATA" broadcast or a "PROFILE_DATA" fragment result. Every finished login goes through
 * onSuccessLogon, which saves the user, may assign the cart, and then replaces this fragment with
 * a success screen. Callers must call init with the container id before the fragment is shown,
 * because every navigation call uses that id.
 */
package ru.lornera.android.fragments.type.logon

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Observer

import com.redmadrobot.inputmask.MaskedTextChangedListener

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.logon_sms_fragment.*

import org.koin.android.ext.android.inject

import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.data.remote.utils.EditTextUtils
import ru.lornera.android.domain.models.cart.AssignCartResult
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.fragments.interfaces.ChooseCountryListener
import ru.lornera.android.fragments.type.choose_country.ChooseCountryFragment
import ru.lornera.android.navigation.MainActivity_Container_Type
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.utils.CountryFlags
import ru.lornera.android.utils.logging.LogUtils
import ru.lornera.android.viewmodels.LogonSmsViewModel

class LogonSmsFragment : BaseFragment(), ChooseCountryListener {

    /**
     * Stays null until setupScreenManager runs in onViewCreated; every navigation call uses ?., so
     * nothing navigates before then.
     */
    private var screenManager: ScreenManager? = null

    private val viewModel: LogonSmsViewModel by inject()

    private val compositeDisposable = CompositeDisposable()

    /**
     * Holds 0 until init sets it; goBack, cancelLogon and the success screens all target this
     * container.
     */
    private var containerViewId: Int = 0

    /**
     * Set only by the registration result; showSuccessScreen reads it to choose the register or
     * auth screen, then resets it.
     */
    private var isRegister = false

    /**
     * Only the Russian mask's listener updates this; the login button reads it to validate Russian
     * numbers.
     */
    var maskFilled = false

    /**
     * Gets a login finished elsewhere and sends the user and phone into the same success path as a
     * direct login.
     */
    private var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {

            if (intent != null && intent.action == "LOGON_DATA") {
                LogUtils.dFile("LogonSmsFragment", "broadcastReceiver onReceive")
                // A missing phone extra becomes an empty string instead of null.
                val user = intent.getSerializableExtra("user") as LoginResult.User
                val phone = intent.getStringExtra("phone") ?: ""

                onSuccessLogon(user, phone)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intentFilter = IntentFilter()
        intentFilter.addAction("LOGON_DATA")

        // Registered in onCreate and unregistered in onDestroy, so it lives as long as the
        // fragment instance; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        context?.let {
            it.registerReceiver(
                broadcastReceiver,
                intentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupScreenManager()
        setupToolbar()
        setupBottomNavBar()

        // Re-creates the phone input mask whenever the selected country changes
        viewModel.country.observe(viewLifecycleOwner, Observer {

            // The field's tag holds the current mask listener, so it can be removed here;
            // otherwise each country change would add another formatter to the same field.
            var listener =
                txt_phone.getTag() as? MaskedTextChangedListener

            if (listener != null) {
                txt_phone.removeTextChangedListener(listener)
            }
            // The field is cleared after the old listener is removed, so the old mask does not
            // reformat the empty text.
            txt_phone.setText("")

            if (it != null) {
                showcase_toolbar_chooseCountryButton.text =
                    CountryFlags.getCountryFlagByCountryCode(it.iso)
            } else {
                hideProgressBar()
            }

            if (it?.iso == "ru") {

                    // With this mask the text is +7 followed by ten required digits, and
                    // maskFilled becomes true only when all ten are typed.
                    listener = MaskedTextChangedListener(
                        "+7 ([000]) [000]-[00]-[00]",
                        true,
                        txt_phone,
                        null,
                        object : MaskedTextChangedListener.ValueListener {
                            override fun onTextChanged(
                                maskFilled: Boolean,
                                extractedValue: String,
                                formattedValue: String
                            ) {
                                LogUtils.dFile("UI", "PHONE: logon extractedValue=" + extractedValue)

                                this@LogonSmsFragment.maskFilled = maskFilled
                                txt_phone.setBackgroundResource(R.drawable.search_track_edit_border)
                                txt_err.setVisibility(View.GONE)
                                // Each edit also clears the error state and stores the stripped
                                // number, which login later reads from viewModel.phone.
                                viewModel.phone.value = EditTextUtils.stripPhoneNumber(txt_phone.text.toString())
                            }
                        });

                txt_phone.setHint(getString(R.string.hint_input_phone_ru));
            } else {

                    // For any country other than "ru", including a null country, the mask is a
                    // plus sign followed by digits, and this listener never updates maskFilled.
                    listener = MaskedTextChangedListener(
                        "+[0000000000000000]",
                        true,
                        txt_phone,
                        null,
                        object : MaskedTextChangedListener.ValueListener {
                            override fun onTextChanged(
                                maskFilled: Boolean,
                                extractedValue: String,
                                formattedValue: String
                            ) {
                                txt_phone.setBackgroundResource(R.drawable.search_track_edit_border)
                                txt_err.setVisibility(View.GONE)
                                viewModel.phone.value = EditTextUtils.stripPhoneNumber(txt_phone.text.toString())
                            }
                        });

                txt_phone.setHint(getString(R.string.hint_input_phone));
            }

            // The same listener formats text and reacts to focus, and the tag keeps it for the
            // next removal.
            txt_phone.addTextChangedListener(listener);
            txt_phone.onFocusChangeListener = listener;
            txt_phone.setTag(listener);
        })

        viewModel.init()

        // A positive codeLength means an SMS code was sent and wins over the other fields;
        // otherwise an error is shown as a toast, and otherwise a returned user counts as logged
        // in without a code.
        viewModel.loginResult.observe(viewLifecycleOwner, Observer<LoginResult> { result ->
            if ((result.codeLength ?: 0) > 0) {
                screenManager?.showSmsCodeScreen(result, viewModel.phone.value, containerViewId)
            } else if (result.error != null) {
                // The string literal is the fallback text used when the error has no message.
                Toast.makeText(
                    context,
                    result.error?.message ?: "Ошибка выполнения запроса",
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else {
                result.user?.let {
                    onSuccessLogon(it, it.phone ?: "")
                }
            }
        })

        viewModel.loginError.observe(viewLifecycleOwner, Observer { failure ->
            Toast.makeText(context, failure.toString(), Toast.LENGTH_SHORT).show()
        })

        // A non-empty bundle carries a user from registration, so the login is marked as a
        // registration; an empty bundle just closes this screen.
        setFragmentResultListener("PROFILE_DATA") { _, bundle ->
            if (!bundle.isEmpty) {
                isRegister = true

                val user = bundle.get("user") as LoginResult.User

                onSuccessLogon(user, user.phone ?: "")
            } else {
                goBack()
            }
        }

        // Success and failure of cart assignment both lead to the success screen, so a cart error
        // never blocks login.
        viewModel.assignCartResult.observe(viewLifecycleOwner, Observer<AssignCartResult> {
            showSuccessScreen()
        })

        viewModel.assignCartFailure.observe(viewLifecycleOwner, Observer<Failure> {
            showSuccessScreen()
        })

        btn_close_login.setOnClickListener {
            cancelLogon()
        }

        btn_skip.setOnClickListener {
            cancelLogon()
        }

        txt_terms.setOnClickListener {
            screenManager?.showTermsScreen(containerViewId, false)
        }

        btn_login_phone.setOnClickListener {
            // && binds tighter than ||. A Russian number must fill the mask; any other number must
            // be longer than 12 characters including "+", so "+123456789012" (13) passes and
            // "+12345678901" (12) fails.
            if (viewModel.country.value?.iso == "ru" && !maskFilled || viewModel.country.value?.iso != "ru"
                && txt_phone.text.length <= 12
            ) {
                txt_err.setVisibility(View.VISIBLE)
                txt_phone.setBackgroundResource(R.drawable.phone_track_edit_border_err)
                return@setOnClickListener
            }

            mainActivity?.let { it.hideSoftKeyboard(it) }

            // The phone is not passed here; the view model takes it from its phone value, which
            // the mask listeners keep up to date.
            viewModel.login(1, null, null, null, null)
        }

        showcase_toolbar_chooseCountryButton_Wrapper.setOnClickListener {
            screenManager?.let {
                val chooseCountryFragment = ChooseCountryFragment()
                // This fragment is passed as the ChooseCountryListener, so the chosen country
                // comes back through onChooseCountry.
                chooseCountryFragment.init(containerViewId, this@LogonSmsFragment, false)
                it.addFragment(
                    containerViewId,
                    chooseCountryFragment
                )

                (activity as? MainActivity)?.hideBottomNavbar()
            }
        }

        (getActivity() as MainActivity).isKeyboardOpened.observe(viewLifecycleOwner) { isOpened ->
            if (isOpened) {
                // The logo is hidden while the soft keyboard is open and shown again when it
                // closes.
                img_logo?.visibility = View.GONE
            } else {
                img_logo?.visibility = View.VISIBLE
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        context?.unregisterReceiver(broadcastReceiver)
    }

    /**
     * Saves the session first, so the cart can be assigned to the logged-in user before the screen
     * changes.
     */
    private fun onSuccessLogon(user: LoginResult.User, phone: String) {
        LogUtils.dFile("LogonSmsFragment", "onSuccessLogon")

        viewModel.saveLogonData(user, phone)

        val currentCartSessionId = viewModel.getCurrentCartSessionId()

        // An empty cart session id skips assignment and goes straight to the success screen.
        if (currentCartSessionId.isNotEmpty()) {
            viewModel.assignCart(currentCartSessionId)
        } else {
            showSuccessScreen()
        }
    }

    private fun showSuccessScreen() {
        // This fragment is removed before the success screen is added to the same container.
        goBack()
        if (isRegister) {
            screenManager?.showRegisterSuccessScreen(containerViewId)

            isRegister = false
        } else {
            screenManager?.showAuthSuccessScreen(containerViewId)
        }
    }

    private fun cancelLogon() {
        goBack()

        // When the fragment sits in the Profile or Cart container, only the bottom bar is
        // restored; otherwise the app returns to the showcase screen.
        if (containerViewId == MainActivity_Container_Type.Profile_Container.containerViewId ||
            containerViewId == MainActivity_Container_Type.Cart_Container.containerViewId
        ) {
            (activity as? MainActivity)?.showBottomNavbar()
        } else {
            screenManager?.showShowcaseScreen()
        }
    }

    override fun onBackPressed(): Boolean {
        // Back always cancels the login through the same path as the close and skip buttons.
        cancelLogon()
        return true
    }

    fun init(containerViewId: Int) {
        this.containerViewId = containerViewId
    }

    override fun getLayoutId(): Int {
        return R.layout.logon_sms_fragment
    }

    fun setupScreenManager() {
        // mainActivity may be null, and the field then stays null.
        screenManager = mainActivity?.screenManager
    }

    fun setupToolbar() {
    }

    private fun goBack() {
        screenManager?.let {
            it.removeFragment(this, containerViewId)
        }
    }

    private fun setupBottomNavBar() {
        (activity as MainActivity).hideBottomNavbar()
    }

    override fun onDestroyView() {
        // Clears the disposables when the view is destroyed, while the fragment itself may stay
        // alive.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onChooseCountry(chosenCountry: CountriesResult.Country) {
        // Hides the bottom bar again after the country chooser, which hid it when it opened.
        setupBottomNavBar()

        LogUtils.dFile("USER_LOCATION", "change country from logon: " + chosenCountry.iso)

        // The choice is passed to the view model through saveChosenCountry.
        viewModel.saveChosenCountry(chosenCountry)
    }

}
