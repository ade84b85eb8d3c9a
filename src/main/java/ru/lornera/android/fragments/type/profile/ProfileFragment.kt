/*
 * Shows the profile screen, which is either a greeting with account menu rows or a phone login
 * form, switched by the LiveData viewModel.isLogonned. checkLogonState decides that state from the
 * profile in PreferenceStorage, or builds and saves a profile from a LoginResult.User. A user can
 * arrive three ways: the "LOGON_DATA" broadcast, the view model's loginResult, or the
 * "PROFILE_DATA" fragment result. All three go through onSuccessLogon, which then shows a success
 * screen, after first assigning any open cart session to the user. The selected country sets the
 * flag and the phone input mask. The broadcast receiver lives from onCreate to onDestroy, while
 * the Rx subscription and the LiveData observers are tied to the view.
 */
package ru.lornera.android.fragments.type.profile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Observer
import com.blongho.country_data.World
import com.redmadrobot.inputmask.MaskedTextChangedListener
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.util.Date
import java.util.Locale
import org.apache.commons.lang3.StringUtils
import org.koin.android.ext.android.inject
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.data.remote.utils.EditTextUtils
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.models.profile.ProfileResult
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.fragments.interfaces.ChooseCountryListener
import ru.lornera.android.navigation.MainActivity_Container_Type
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.utils.logging.LogUtils
import ru.lornera.android.viewmodels.ProfileViewModel

/**
 * Navigation goes through screenManager, taken from the hosting MainActivity; screens opened from
 * here are passed containerViewId so they open inside the Profile container.
 */
class ProfileFragment : BaseFragment() {
    /**
     * Set to true only by the "PROFILE_DATA" result listener. showSuccessScreen reads it to pick
     * the register or the auth success screen, then resets it.
     */
    private var isRegister = false
    val viewModel: ProfileViewModel by inject()
    /**
     * Assigned in onViewCreated; any navigation attempted before that is skipped through the safe
     * calls.
     */
    var screenManager: ScreenManager? = null
    /**
     * Holds the favourite-change subscription. clear() disposes its contents but leaves the
     * container usable, so a recreated view can add a new subscription.
     */
    private val compositeDisposable = CompositeDisposable()
    private val preferenceStorage: PreferenceStorage by inject()

    /**
     * Written only by the Russian mask's ValueListener and reset when the country changes; the
     * login button reads it only when the country iso is "ru".
     */
    var maskFilled = false

    val containerViewId =
        MainActivity_Container_Type.Profile_Container.containerViewId

    /**
     * Runs checkLogonState with the user first, so the profile is saved and isLogonned posted
     * before any screen change. With a cart session id, the cart is assigned to the user (id 0
     * when null) and the assignCartResult or assignCartFailure observer shows the success screen.
     * With an empty id, the success screen is shown at once, so it appears exactly once on either
     * path.
     */
    private fun onSuccessLogon(user: LoginResult.User, phone: String) {
        LogUtils.dFile("ProfileFragment", "onSuccessLogon")
        checkLogonState(user, phone)

        val cartId = viewModel.getCurrentCartSessionId()

        if (cartId.isNotEmpty()) {
            viewModel.assignCart(cartId, user.id ?: 0)
        } else {
            showSuccessScreen()
        }
    }

    /**
     * Reacts only to the "LOGON_DATA" action and ignores any other intent; the phone falls back to
     * an empty string when the extra is missing.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent.apply {
                if (this?.action == "LOGON_DATA") {
                    onSuccessLogon(
                        this.getSerializableExtra("user") as LoginResult.User,
                        this.getStringExtra("phone") ?: ""
                    )
                }
            }
        }
    }

    /**
     * The receiver is registered here rather than with the view, so logon broadcasts are still
     * handled while the view is destroyed; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
     * out. Nothing is registered if the fragment has no context.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter()
        filter.addAction("LOGON_DATA")
        context?.let {
            it.registerReceiver(
                broadcastReceiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        }
    }

    /**
     * Order matters here: click handlers and row labels are set first, then the LiveData observers
     * are attached, and only then are checkLogonState and the second fetchCountry called, so their
     * results reach observers that already exist.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        LogUtils.dFile(
            "Profile_Fragment",
            "onViewCreated()"
        )
        super.onViewCreated(
            view,
            savedInstanceState
        )
        isRoot = true

        // Any favourite change recounts the badge. The subscription is cleared with the view
        // (onDestroyView), and a new view subscribes again.
        screenManager = mainActivity?.screenManager
        screenManager?.let {
            val dis = it.productFavoriteChangeNotifier
                .subscribe(Consumer<ProductResult> {
                    calculateAndSet()
                })
            compositeDisposable.add(dis)
        }

        // Fetched again further down, after the country observer is attached; onResume and
        // onHiddenChanged fetch it too.
        viewModel.fetchCountry()

        // menu
        // my info
        view.findViewById<View>(R.id.container_my_info)
            .setOnClickListener { screenManager?.showUserInfoScreen() }

        // my orders
        view.findViewById<View>(R.id.container_my_orders)
            .setOnClickListener {
                // Reads the current LiveData value at click time; a guest is sent to the SMS logon
                // screen inside this container instead of to the orders list.
                if (viewModel.isLogonned.value == true) {
                    screenManager?.showMyOrdersScreen()
                } else {
                    screenManager?.showLogonSmsScreen(containerViewId)
                }
            }

        // track order
        view.findViewById<View>(R.id.container_track_order)
            .setOnClickListener { screenManager?.showTrackOrderScreen() }


        // favourites
        view.findViewById<View>(R.id.container_favourites)
            .setOnClickListener {
                screenManager?.showFavouriteProductsScreen(
                    containerViewId
                )
            }

        // exit
        view.findViewById<FrameLayout>(R.id.button_exit_profile)
            .setOnClickListener {
                // Clears only the stored profile, then posts false so the isLogonned observer
                // swaps back to the login form; nothing else is reset here.
                preferenceStorage.removeProfile()
                viewModel.isLogonned.postValue(false)
            }

        // phone
        view.findViewById<View>(R.id.container_contacts)
            .setOnClickListener {
                // ACTION_DIAL only prefills the dialer with the current country's phone, it does
                // not place the call; the analytics event is sent after the chooser is started.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:${viewModel.country.value?.phone}")
                startActivity(Intent.createChooser(intent, getString(R.string.open_with)))
                baseActivity?.analyticsEvents?.phoneCallEvent()
            }

        // about
        view.findViewById<View>(R.id.container_about)
            .setOnClickListener { screenManager?.showAboutScreen() }

        // close login
        view.findViewById<ImageView>(R.id.btn_close_login)
            .setOnClickListener {
                // Hides the login form only until the next false value of isLogonned, since the
                // observer sets it back to VISIBLE and checkLogonState posts false on every
                // resume.
                val container = view.findViewById<ConstraintLayout>(R.id.container_login)
                container.visibility = View.GONE
            }

        // term
        view.findViewById<TextView>(R.id.txt_terms)
            .setOnClickListener {
                screenManager?.showTermsScreen(
                    containerViewId,
                    true
                )
            }

        // info
        view.findViewById<View>(R.id.container_info)
            .setOnClickListener { screenManager?.showInfoScreen() }


        view.findViewById<View>(R.id.container_choose_country)
            .setOnClickListener {
                // The second argument is passed as false. The listener only saves the chosen
                // country; the flag and phone mask change through the viewModel.country observer
                // below.
                screenManager?.showChooseCountryScreen(
                    containerViewId,
                    false,
                    object : ChooseCountryListener {
                        override fun onChooseCountry(chosenCountry: CountriesResult.Country) {
                            LogUtils.dFile("USER_LOCATION", "change country: ${chosenCountry.iso}")
                            // Only the iso code is logged before the choice is handed to the view
                            // model.
                            viewModel.saveChosenCountry(chosenCountry)
                        }
                    })
            }

        // my info
        view.findViewById<View>(R.id.container_my_info)
            .findViewById<ImageView>(R.id.img_main)
            .setImageResource(R.drawable.user_square)
        // Each menu row is the same included layout with img_main, img_back and txt_caption, so
        // every row sets the same icon on both images and then its caption.
        view.findViewById<View>(R.id.container_my_info)
            .findViewById<ImageView>(R.id.img_back)
            .setImageResource(R.drawable.user_square)

        view.findViewById<View>(R.id.container_my_info)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .setText(R.string.label_change_my_info)

        // my orders
        view.findViewById<View>(R.id.container_my_orders)
            .findViewById<ImageView>(R.id.img_main)
            .setImageResource(R.drawable.ic_orders)
        view.findViewById<View>(R.id.container_my_orders)
            .findViewById<ImageView>(R.id.img_back)
            .setImageResource(R.drawable.ic_orders)
        view.findViewById<View>(R.id.container_my_orders)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .setText(R.string.label_my_orders)

        // track order
        view.findViewById<View>(R.id.container_track_order)
            .findViewById<ImageView>(R.id.img_main)
            .setImageResource(R.drawable.ic_track_order)
        view.findViewById<View>(R.id.container_track_order)
            .findViewById<ImageView>(R.id.img_back)
            .setImageResource(R.drawable.ic_track_order)
        view.findViewById<View>(R.id.container_track_order)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .setText(R.string.label_track_order)

        // favourites
        view.findViewById<View>(R.id.container_favourites)
            .findViewById<ImageView>(R.id.img_main)
            .setImageResource(R.drawable.ic_favourites)
        view.findViewById<View>(R.id.container_favourites)
            .findViewById<ImageView>(R.id.img_back)
            .setImageResource(R.drawable.ic_favourites)
        view.findViewById<View>(R.id.container_favourites)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .setText(R.string.label_favourites)

        // info
        view.findViewById<View>(R.id.container_info)
            .findViewById<ImageView>(R.id.img_main)
            .setImageResource(R.drawable.ic_info)
        view.findViewById<View>(R.id.container_info)
            .findViewById<ImageView>(R.id.img_back)
            .setImageResource(R.drawable.ic_info)
        view.findViewById<View>(R.id.container_info)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .setText(R.string.label_info)

        // about
        view.findViewById<View>(R.id.container_about)
            .findViewById<ImageView>(R.id.img_main)
            .setImageResource(R.drawable.ic_about)
        view.findViewById<View>(R.id.container_about)
            .findViewById<ImageView>(R.id.img_back)
            .setImageResource(R.drawable.ic_about)
        view.findViewById<View>(R.id.container_about)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .setText(R.string.label_about)

        // contacts
        view.findViewById<View>(R.id.container_contacts)
            .findViewById<ImageView>(R.id.img_main)
            .setImageResource(R.drawable.ic_contacts)
        view.findViewById<View>(R.id.container_contacts)
            .findViewById<ImageView>(R.id.img_back)
            .setImageResource(R.drawable.ic_contacts)
        // Of all the rows, only the contacts row forces img_back's rotation back to 0.
        view.findViewById<View>(R.id.container_contacts)
            .findViewById<ImageView>(R.id.img_back).rotation = 0F
        view.findViewById<View>(R.id.container_contacts)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .setText(R.string.label_contacts)

        // choose country
        view.findViewById<View>(R.id.container_choose_country)
            .findViewById<ImageView>(R.id.img_main)
            .visibility = View.INVISIBLE
        // For the country row, img_main is INVISIBLE so it keeps its space, while img_back is GONE
        // and frees its space; the flag and description are shown later by the country observer.
        view.findViewById<View>(R.id.container_choose_country)
            .findViewById<ImageView>(R.id.img_back)
            .visibility = View.GONE
        view.findViewById<View>(R.id.container_choose_country)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .setText(R.string.label_choose_country)


        viewModel.isLogonned.observe(
            viewLifecycleOwner,
            Observer {
                // true shows the greeting, exit button and account rows and hides the login form;
                // false does the reverse, so the two sets are never visible together.
                if (it) {
                    // Local hour of the device clock, 0 to 23.
                    val hour = Date().hours

                    // Hour ranges pick one of four greetings: 7..11, 12..17, 18..22, and
                    // everything else (23 and 0..6). For example, 14 falls in 12..17 and gets the
                    // second greeting, while 23 or 3 falls through to the last.
                    val greeting =
                        if (hour in 7..11) {
                            "Доброе утро"
                        } else if (hour in 12..17) {
                            "Добрый день"
                        } else if (hour in 18..22) {
                            "Добрый вечер"
                        } else {
                            "Доброй ночи"
                        }
                    view.findViewById<TextView>(R.id.txt_hello).apply {
                        // viewModel.userName is set in checkLogonState before true is posted, so
                        // the name is current when this observer runs.
                        text =
                            getString(
                                R.string.label_hello,
                                greeting,
                                viewModel.userName
                            )
                    }

                    view.findViewById<FrameLayout>(R.id.button_exit_profile).visibility =
                        View.VISIBLE
                    view.findViewById<ConstraintLayout>(R.id.container_hello).visibility =
                        View.VISIBLE
                    view.findViewById<ConstraintLayout>(R.id.container_login).visibility =
                        View.GONE
                    view.findViewById<View>(R.id.container_my_info).visibility = View.VISIBLE
                    view.findViewById<View>(R.id.container_my_orders).visibility = View.VISIBLE
                    view.findViewById<View>(R.id.container_track_order).visibility = View.VISIBLE
                } else {
                    view.findViewById<FrameLayout>(R.id.button_exit_profile).visibility =
                        View.GONE
                    view.findViewById<ConstraintLayout>(R.id.container_hello).visibility =
                        View.GONE
                    view.findViewById<ConstraintLayout>(R.id.container_login).visibility =
                        View.VISIBLE
                    view.findViewById<View>(R.id.container_my_info).visibility = View.GONE
                    view.findViewById<View>(R.id.container_my_orders).visibility = View.GONE
                    view.findViewById<View>(R.id.container_track_order).visibility = View.GONE
                }
            })

        // Cart assignment success and failure both lead to the same success screen, so a failed
        // cart transfer never blocks the login.
        viewModel.assignCartResult.observe(viewLifecycleOwner, Observer {
            showSuccessScreen()
        })

        viewModel.assignCartFailure.observe(viewLifecycleOwner, Observer {
            showSuccessScreen()
        })

        // With a null user this can only report logged in from an already stored profile; it never
        // creates one.
        checkLogonState(null, "")

        // The name is lowercased and trimmed, then StringUtils.capitalize uppercases only the
        // first character: "RUSSIA" becomes "Russia". A null name stays null.
        viewModel.country.observe(viewLifecycleOwner, Observer { country ->
            view.findViewById<View>(R.id.container_choose_country)
                .findViewById<TextView>(R.id.txt_description).text = StringUtils.capitalize(
                viewModel.country.value?.name?.lowercase(
                    Locale.ROOT
                )?.trim()
            )
            view.findViewById<View>(R.id.container_choose_country)
                .findViewById<TextView>(R.id.txt_description).visibility = View.VISIBLE
            view.findViewById<View>(R.id.container_choose_country)
                .findViewById<CircleImageView>(R.id.flag).visibility = View.VISIBLE

            // A null iso is passed as an empty string, leaving the flag choice to World.getFlagOf.
            val flag =
                World.getFlagOf(country?.iso ?: "")
            view.findViewById<View>(R.id.container_choose_country)
                .findViewById<CircleImageView>(R.id.flag).setImageResource(flag)

            // the previous mask listener is kept in the field's tag
            view.findViewById<EditText>(R.id.txt_phone).apply {
                // as? yields null on the first run, when the tag holds no listener, so nothing is
                // removed then.
                val oldListener = this.tag as? MaskedTextChangedListener
                oldListener?.let {
                    // Removing the old watcher matters because two attached masks would both
                    // rewrite every edit. The focus listener needs no removal, since
                    // setOnFocusChangeListener replaces it below.
                    view.findViewById<EditText>(R.id.txt_phone).removeTextChangedListener(oldListener)
                }
            }
            // The field is cleared between detaching the old mask and attaching the new one, so no
            // ValueListener runs and viewModel.phone keeps its previous value.
            view.findViewById<EditText>(R.id.txt_phone).setText("")
            // emptied with no listener to hear it: the Russian mask is not filled any more
            maskFilled = false

            // "ru" gets a fixed mask of ten digits after +7; any other or null iso gets "+"
            // followed by up to sixteen digits. Autocomplete is on, so the mask's literal
            // characters are inserted while typing.
            val listener = when (country?.iso) {
                "ru" -> {
                    // Typing 9991234567 shows as "+7 (999) 123-45-67", and maskFilled turns true
                    // once the tenth digit is in.
                    MaskedTextChangedListener(
                        "+7 ([000]) [000]-[00]-[00]",
                        true,
                        view.findViewById(R.id.txt_phone),
                        null,
                        object : MaskedTextChangedListener.ValueListener {
                            override fun onTextChanged(
                                maskFilled: Boolean,
                                extractedValue: String,
                                formattedValue: String
                            ) {
                                LogUtils.dFile("UI", "PHONE: profile extractedValue=$extractedValue")
                                // Qualified with the fragment because the callback parameter has
                                // the same name; this is the only place maskFilled becomes true.
                                this@ProfileFragment.maskFilled = maskFilled

                                view.findViewById<EditText>(R.id.txt_phone)
                                    .setBackgroundResource(R.drawable.search_track_edit_border)

                                view.findViewById<TextView>(R.id.txt_err).visibility =
                                    View.GONE
                                // viewModel.phone is taken from the field's displayed text through
                                // EditTextUtils.stripPhoneNumber, not from extractedValue.
                                viewModel.phone.value =
                                    EditTextUtils.stripPhoneNumber(view.findViewById<EditText>(R.id.txt_phone).text.toString())
                            }
                        })
                        .apply {
                            view.findViewById<EditText>(R.id.txt_phone).hint =
                                getString(R.string.hint_input_phone_ru)
                        }
                }


                else                 -> {
                    MaskedTextChangedListener(
                        "+[0000000000000000]",
                        true,
                        view.findViewById(R.id.txt_phone),
                        null,
                        object : MaskedTextChangedListener.ValueListener {
                            override fun onTextChanged(
                                maskFilled: Boolean,
                                extractedValue: String,
                                formattedValue: String
                            ) {
                                // Unlike the Russian branch, this one never updates maskFilled;
                                // its input is checked by length at the login button instead.
                                view.findViewById<EditText>(R.id.txt_phone)
                                    .setBackgroundResource(R.drawable.search_track_edit_border)

                                view.findViewById<TextView>(R.id.txt_err).visibility =
                                    View.GONE

                                viewModel.phone.value =
                                    EditTextUtils.stripPhoneNumber(view.findViewById<EditText>(R.id.txt_phone).text.toString())
                            }
                        })
                        .apply {
                            view.findViewById<EditText>(R.id.txt_phone).hint =
                                getString(R.string.hint_input_phone)
                        }
                }
            }

            // One listener object serves as the text watcher and the focus listener, and is kept
            // in the tag so the next country change can detach it.
            view.findViewById<EditText>(R.id.txt_phone).addTextChangedListener(listener)
            view.findViewById<EditText>(R.id.txt_phone).setOnFocusChangeListener(listener)
            view.findViewById<EditText>(R.id.txt_phone)?.tag = listener
        })
        viewModel.fetchCountry()

        viewModel.loginResult.observe(viewLifecycleOwner, Observer {
            // Handled in order: a positive codeLength opens the SMS code screen with the entered
            // phone; otherwise an error shows a toast, with a fixed fallback text when the message
            // is null; otherwise a present user is logged on. A result with none of these does
            // nothing.
            if ((it.codeLength ?: 0) > 0) {
                screenManager?.showSmsCodeScreen(it, viewModel.phone.value, containerViewId)
            } else if (it.error != null) {
                val errMessage = it.error?.message ?: "Ошибка выполнения запроса"
                Toast.makeText(
                    this.context,
                    errMessage,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                it.user?.let { user ->
                    onSuccessLogon(user, user.phone ?: "")
                }
            }
        })

        viewModel.loginError.observe(
            viewLifecycleOwner,
            Observer {
                Toast.makeText(
                    this.context,
                    it.toString(),
                    Toast.LENGTH_SHORT
                ).show()
            })

        // && binds tighter than ||, so the first clause covers "ru" and the second covers every
        // other iso, including a null one. For non-"ru", "+12345678901" has 12 characters and
        // fails, while 13 characters pass.
        view.findViewById<AppCompatButton>(R.id.btn_login_phone)
            .setOnClickListener {
                if (viewModel.country.value?.iso == "ru" && !maskFilled
                    || viewModel.country.value?.iso != "ru" && view.findViewById<EditText>(R.id.txt_phone).text.length <= 12
                ) {
                    view.findViewById<TextView>(R.id.txt_err).visibility = View.VISIBLE
                    view.findViewById<EditText>(R.id.txt_phone)
                        .setBackgroundResource(R.drawable.phone_track_edit_border_err)
                } else {
                    // The keyboard is hidden before the request, whose result comes back through
                    // the loginResult and loginError observers.
                    mainActivity?.hideSoftKeyboard(mainActivity!!)
                    viewModel.login(
                        1,
                        null,
                        null,
                        null,
                        null
                    )
                }
            }

        // An empty bundle is ignored. A non-empty one marks a registration, so showSuccessScreen
        // picks the register screen, and the profile is built from the "user" value.
        setFragmentResultListener("PROFILE_DATA") { _, bundle ->
            if (!bundle.isEmpty) {
                isRegister = true
                with(bundle) {
                    val user = get("user") as LoginResult.User
                    onSuccessLogon(user, user.phone ?: "")
                }
            }
        }

        (activity as MainActivity).isKeyboardOpened.observe(viewLifecycleOwner) {
            // This observer only logs keyboard state and does not change the layout.
            if (it) {
                LogUtils.dFile("UI", "kb opened")
            } else {
                LogUtils.dFile("UI", "kb closed")
            }
        }
    }

    override fun onDestroyView() {
        // Cleared before the view is destroyed because calculateAndSet calls requireView, which
        // throws once the view is gone.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate; the second clear empties the container again in
        // case anything was added after onDestroyView.
        context?.unregisterReceiver(broadcastReceiver)
        compositeDisposable.clear()
    }

    private fun showSuccessScreen() {
        // The register screen is shown once per registration, after which the flag resets so later
        // logins show the auth success screen.
        if (isRegister) {
            screenManager?.showRegisterSuccessScreen(containerViewId)
            isRegister = false
        } else {
            screenManager?.showAuthSuccessScreen(containerViewId)
        }
    }

    /**
     * False is always posted first, then true only when a profile with a phone exists or is
     * created from a user with a non-empty phone. Both go through postValue, and LiveData
     * dispatches only the last value pending before the main thread runs, so observers often see
     * just the final state.
     */
    private fun checkLogonState(
        user: LoginResult.User?,
        phone: String
    ) {
        LogUtils.dFile(
            "TAG_USER",
            "checkLogonState called user.id=${user?.id}; phone=${phone}"
        )
        viewModel.isLogonned.postValue(false)

        val profile = preferenceStorage.getProfile()
        // With no stored phone, a user is needed to log in; with one, the passed user is ignored
        // by the branch below.
        if (profile.phoneNumber.isEmpty()) {
            LogUtils.dFile(
                "TAG_USER",
                "checkLogonState user?.phone?.isNotEmpty()=${user?.phone?.isNotEmpty()}"
            )
            // Name and email default to empty strings. For example, user id 42 stores "42" in both
            // id fields.
            if (user != null && user.phone?.isNotEmpty() == true) {
                // A new profile is saved as a server one (isLocal false), with both serverId and
                // externalId taken from the user's id.
                val profile = ProfileResult(
                    name = user.name ?: "",
                    email = user.email ?: "",
                    externalId = user.id.toString(),
                    phoneNumber = user.phone ?: phone,
                    serverId = user.id.toString(),
                    isLocal = false
                )
                preferenceStorage.saveProfile(profile)
                LogUtils.dFile("TAG_USER", "isLogonned true create profile for user(id,phone) = (${user.id}:${user.phone})")
                // userName is set before true is posted so the greeting observer formats the right
                // name.
                viewModel.userName = user.name ?: ""
                viewModel.isLogonned.postValue(true)
            }
        } else {
            LogUtils.dFile(
                "TAG_USER",
                "checkLogonState profiles[0].phoneNumber.isNotEmpty()=${profile.phoneNumber.isNotEmpty()}"
            )
            if (profile.phoneNumber.isNotEmpty()) {
                // A stored profile wins: its saved name is used, whatever user was passed.
                viewModel.userName = profile.name
                LogUtils.dFile("TAG_USER", "isLogonned true get existed profile for user(externalId,phone) = (${profile.externalId}:${profile.phoneNumber})")
                viewModel.isLogonned.postValue(true)
            } else {
                LogUtils.dFile(
                    "TAG_USER",
                    "checkLogonState user?.phone?.isNotEmpty()=${user?.phone?.isNotEmpty()}"
                )
                if (user != null && user.phone?.isNotEmpty() == true) {
                    with(profile) {
                        email = user.email ?: ""
                        name = user.name ?: ""
                        phoneNumber = user.phone ?: phone
                        externalId = user.id.toString()
                    }
                    preferenceStorage.saveProfile(profile)
                    viewModel.userName = profile.name
                    LogUtils.dFile("TAG_USER", "isLogonned true update profile for user(externalId,phone) = (${profile.externalId}:${profile.phoneNumber})")
                    viewModel.isLogonned.postValue(true)
                }
            }
        }
    }

    /**
     * Reads the favourites through screenManager's preferenceStorage, not this fragment's injected
     * one, and runs only when the favourite notifier emits. A positive count shows the badge with
     * its number; zero hides it with INVISIBLE, keeping its space in the row.
     */
    private fun calculateAndSet() {
        val countFavourites =
            screenManager?.preferenceStorage?.getFavouriteProducts()?.size ?: 0
        LogUtils.dFile("UI", "ProfileFragment $countFavourites")
        if (countFavourites > 0) {
            requireView().findViewById<View>(R.id.container_favourites)
                .findViewById<TextView>(R.id.txt_count).text = countFavourites.toString()
            requireView().findViewById<View>(R.id.container_favourites)
                .findViewById<CardView>(R.id.view_count).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.container_favourites)
                .findViewById<CardView>(R.id.view_count).visibility = View.INVISIBLE
        }
    }

    /**
     * Fragments swapped with hide and show get no onResume, so becoming visible refreshes the
     * country and logon state here; hiding does nothing extra.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            LogUtils.dFile("TAG_USER", "ProfileFragment onHiddenChanged visible")
            viewModel.fetchCountry()
            checkLogonState(null, "")
        }
        super.onHiddenChanged(hidden)
    }

    /**
     * The same refresh as on becoming visible, for when the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        LogUtils.dFile("TAG_USER", "ProfileFragment onResume")
        viewModel.fetchCountry()
        checkLogonState(null, "")
    }

    /**
     * Layout id for the profile screen, returned to BaseFragment.
     */
    override fun getLayoutId() = R.layout.profile_fragment

}
