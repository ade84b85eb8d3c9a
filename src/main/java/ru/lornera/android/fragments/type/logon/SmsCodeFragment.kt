/*
 * Shows the SMS confirmation-code screen of the logon flow. Six digit cells mirror the text of the
 * txt_code EditText, and each edit is pushed into SmsCodeViewModel, whose login() runs from the
 * apply button or the no-SMS link. init() must be called before the view is created, because
 * onViewCreated seeds the view model from its values and reads codeLength from the lateinit
 * loginResult. Results come back through LiveData observers that close the screen, open the
 * logon-params screen or show an error. goBack() removes the fragment and restores the bottom
 * navbar that is hidden on entry.
 */
package ru.lornera.android.fragments.type.logon

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer

import io.reactivex.disposables.CompositeDisposable

import java.io.Serializable

import kotlin.LazyThreadSafetyMode

import org.koin.android.ext.android.getKoin

import ru.lornera.android.R
import ru.lornera.android.activities.BaseActivity
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.viewmodels.SmsCodeViewModel

class SmsCodeFragment : BaseFragment() {

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<SmsCodeViewModel>()
    }

    private var containerViewId: Int = 0
    /**
     * Set only by init(). Reading it in onViewCreated before init() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loginResult: LoginResult
    private var phone: String? = null
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private var screenManager: ScreenManager? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs first because goBack() and the dataRequired branch go through screenManager. While
        // it is null, those navigation calls do nothing.
        setupScreenManager()

        setupToolbar()

        setupBottomNavBar()

        requireView().findViewById<ImageView>(R.id.btn_cancel)
            .setOnClickListener {
                goBack()
            }

        // The three checks are independent, not else-if. One result can broadcast the user, go
        // back and also open the params screen.
        viewModel.loginResult.observe(viewLifecycleOwner, Observer { loginResult: LoginResult ->

            if (loginResult.user != null && !loginResult.user?.phone.isNullOrEmpty()) {
                // The broadcast carries the user and phone, and setPackage limits delivery to this
                // app's own package.
                context?.let { ctx ->
                    val intent: Intent = Intent()
                        .setAction("LOGON_DATA")
                        .setPackage(ctx.packageName)
                        .putExtra("user", loginResult.user as Serializable)
                        .putExtra("phone", loginResult.user?.phone)
                    ctx.sendBroadcast(intent)
                }

                goBack()
            }

            if (loginResult.dataRequired != null) {
                // A missing phone is passed on as an empty string.
                screenManager?.showLogonParamsScreen(containerViewId, viewModel.phone.value ?: "", viewModel.code.value)
            }

            val error = loginResult.error
            if (error != null) {
                Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
                // Clearing the field fires afterTextChanged, which sets code to "" and so blanks
                // every digit cell.
                requireView().findViewById<EditText>(R.id.txt_code).setText("")
            }
        })

        viewModel.loginError.observe(viewLifecycleOwner, Observer { failure: Failure ->
            Toast.makeText(context, "$failure", Toast.LENGTH_SHORT).show()
            requireView().findViewById<EditText>(R.id.txt_code).setText("")
        })

        viewModel.code.observe(viewLifecycleOwner, Observer {
            fillCode(it)
        })

        // Seeding happens after the observers are registered, so the initial LoginResult goes
        // through the same handling as later ones. A result that already holds a user with a phone
        // closes the screen at once.
        viewModel.loginResult.value = loginResult
        viewModel.phone.value = phone

        requireView().findViewById<AppCompatButton>(R.id.btn_apply).setOnClickListener {
            // Login runs only when the code has exactly codeLength characters. For example, with
            // codeLength 6, "12345" does nothing.
            if (viewModel.code.value?.length == loginResult.codeLength) {
                viewModel.login()
            }
        }

        requireView().findViewById<TextView>(R.id.txt_no_sms).setOnClickListener {
            // Calls login() with whatever code is present, without the length check.
            viewModel.login()
        }

        requireView().findViewById<EditText>(R.id.txt_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The code observer then calls fillCode, so the cells always follow the view
                // model's value.
                viewModel.code.value = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Tapping any digit cell puts focus on the EditText and opens the keyboard, so input
        // always goes into the one field.
        val listener: View.OnClickListener = View.OnClickListener {
            requireView().findViewById<EditText>(R.id.txt_code).requestFocusFromTouch()
            (getActivity() as BaseActivity).showHardKeyboard()
        }

        requireView().findViewById<TextView>(R.id.txt1).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.txt2).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.txt3).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.txt4).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.txt5).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.txt6).setOnClickListener(listener)

        requireView().findViewById<EditText>(R.id.txt_code).requestFocusFromTouch()
        (getActivity() as BaseActivity).showHardKeyboard()
    }

    fun init(
        containerViewId: Int,
        loginResult: LoginResult,
        phone: String?
    ) {
        this.containerViewId = containerViewId
        this.loginResult = loginResult
        this.phone = phone
    }

    private fun fillCode(code: String) {
        fillItem(requireView().findViewById(R.id.txt1), code)
        fillItem(requireView().findViewById(R.id.txt2), code)
        fillItem(requireView().findViewById(R.id.txt3), code)
        fillItem(requireView().findViewById(R.id.txt4), code)
        fillItem(requireView().findViewById(R.id.txt5), code)
        fillItem(requireView().findViewById(R.id.txt6), code)
    }

    // Each digit cell's tag holds its position within the code
    private fun fillItem(txt: TextView, code: String) {
        // The tag must parse as an integer, or parseInt throws NumberFormatException. With tag "2"
        // and code "4817" the cell shows "1". With code "48" it shows an empty string.
        val pos: Int = Integer.parseInt(txt.tag.toString())
        txt.text = if (code.length > pos) code[pos].toString() else ""
    }

    fun setupScreenManager() {
        // If mainActivity is null, screenManager stays null.
        screenManager = mainActivity?.screenManager
    }

    fun setupToolbar() {
        (requireView().findViewById(R.id.toolbar_fragmentTitle) as TextView)
            .setText(getString(R.string.confirm_title))

        (requireView().findViewById(R.id.backButton_Wrapper) as FrameLayout)
            .setOnClickListener(View.OnClickListener {
                goBack()
            })
    }

    private fun goBack() {
        screenManager?.removeFragment(this, containerViewId)

        hideProgressBar()

        mainActivity?.let {
            it.showBottomNavbar()
            it.hideSoftKeyboard(it)
        }
    }

    /**
     * The cast throws ClassCastException if the hosting activity is not a MainActivity.
     */
    private fun setupBottomNavBar() {
        (getActivity() as MainActivity).hideBottomNavbar()
    }

    override fun onBackPressed(): Boolean {
        goBack()
        // Returning true marks the back press as handled after the screen has closed itself.
        return true
    }

    override fun onDestroyView() {
        // Clears the disposables when the view is destroyed.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.sms_code_fragment
    }
}
