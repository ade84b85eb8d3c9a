/*
 * Collects an email and password, signs in through a Koin-provided LogonEmailViewModel, and closes
 * itself on success. Text watchers copy every edit into the view model's username and password
 * values. The enter button hides the keyboard and calls login, and two LiveData observers tied to
 * the view lifecycle react to the outcome. On success the user is broadcast with action
 * LOGON_DATA, restricted to this app's package, and the fragment then removes itself from the
 * container set by init. On failure a short toast shows the failure's text.
 */
package ru.lornera.android.fragments.type.logon

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import io.reactivex.disposables.CompositeDisposable
import java.io.Serializable
import java.util.Objects
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.getKoin
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.viewmodels.LogonEmailViewModel

class LogonEmailFragment : BaseFragment() {


    /**
     * Container this fragment sits in. It is set by init, stays 0 otherwise, and is read by
     * goBack.
     */
    private var containerViewId = 0
    private var screenManager: ScreenManager? = null

    /**
     * Resolved from Koin on first access without locking. This works because every use in this
     * class happens on the main thread: in lifecycle callbacks, click and text listeners, and
     * LiveData observers.
     */
    private val viewModel: LogonEmailViewModel by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<LogonEmailViewModel>() }
    private val compositeDisposable = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The manager must be set before goBack can remove the fragment. The next two calls need
        // the created view and a MainActivity host.
        setupScreenManager()
        setupToolbar()
        setupBottomNavBar()

        requireView().findViewById<ConstraintLayout>(R.id.profile_enter_by_email_button).apply {
            setOnClickListener {
                // The keyboard is hidden only when mainActivity is non-null. Login is requested
                // either way.
                mainActivity?.let { it.hideSoftKeyboard(it) }
                viewModel.login()
            }
        }

        requireView().findViewById<EditText>(R.id.edit_input_email).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Copies the whole current text on every change, so the view model always
                    // holds the latest field. A cleared field gives an empty string, not null.
                    viewModel.username.value = s.toString()
                }

                override fun afterTextChanged(s: Editable) {

                }
            })
        }


        requireView().findViewById<EditText>(R.id.edit_input_password).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Same pattern as the email field, keeping password in step with the input.
                    viewModel.password.value = s.toString()
                }

                override fun afterTextChanged(s: Editable) {

                }
            })
        }



        // Bound to viewLifecycleOwner, so results are delivered only while the view is at least
        // started, and the observer is dropped when the view is destroyed.
        viewModel.loginResult.observe(viewLifecycleOwner, object : Observer<LoginResult> {
            override fun onChanged(result: LoginResult) {
                val intent = Intent()
                intent.action = "LOGON_DATA"
                // result.user must be Serializable, or this cast throws ClassCastException.
                intent.putExtra("user", result.user as Serializable)
                context?.let {
                    // setPackage limits delivery to receivers in this app. If context is null, no
                    // broadcast is sent but goBack still runs.
                    intent.setPackage(it.packageName)
                    it.sendBroadcast(intent)
                }

                goBack()
            }
        })


        viewModel.loginError.observe(viewLifecycleOwner, object : Observer<Failure> {
            override fun onChanged(failure: Failure) {
                // The message shown is failure.toString().
                Toast.makeText(context, failure.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun init(containerViewId: Int) {
        this.containerViewId = containerViewId
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    fun setupToolbar() {
        setupBackButton()
    }

    private fun setupBackButton() {
        requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle).apply {
            text = getString(R.string.authorize)
        }

        requireView().findViewById<FrameLayout>(R.id.backButton_Wrapper).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    goBack()
                }
            })
        }
    }

    private fun goBack() {
        screenManager?.removeFragment(this, containerViewId)
    }

    /**
     * The host must be a MainActivity. requireNonNull throws when the fragment has no activity,
     * and the cast throws for any other activity type.
     */
    private fun setupBottomNavBar() {
        (Objects.requireNonNull<FragmentActivity>(getActivity()) as MainActivity).showBottomNavbar()
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }

    /**
     * The layout must provide the toolbar views, both inputs and the enter button used in
     * onViewCreated.
     */
    override fun getLayoutId(): Int {
        return R.layout.logon_email_fragment
    }
}
