/*
 * A profile editing screen that fills the name, phone, email and location fields from the profile
 * in PreferenceStorage and checks each field as it changes. On save, it either sends the data to
 * the server through SetUserData and then stores it, or only stores it. The country ISO from app
 * settings sets the rules: for "ru" the city row is shown and the phone is masked and checked,
 * otherwise the city row is hidden and the phone is only capped at 15 characters. City search and
 * user updates are launched on an IO scope tied to a job that is replaced when the view is
 * destroyed.
 */
package ru.lornera.android.fragments.type.profile

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import kotlinx.android.synthetic.main.fragment_user_info.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import ru.lornera.android.R
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.data.remote.utils.EditTextUtils
import ru.lornera.android.domain.models.kladr.KladrParams
import ru.lornera.android.domain.models.kladr.KladrResult
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.domain.models.profile.ProfileResult
import ru.lornera.android.domain.models.user.SetUserDataParams
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.fragments.type.order.BaseOrderFragment
import ru.lornera.android.navigation.MainActivity_Container_Type
import ru.lornera.android.usecase.GetKladr
import ru.lornera.android.usecase.SetUserData
import ru.lornera.android.utils.logging.LogUtils
import java.util.Locale
import java.util.Objects
import java.util.regex.Pattern

/**
 * Open so that subclasses can override setupSaveButton, setupToolbar and goBack and change what
 * saving and leaving do.
 */
open class UserInfoFragment : BaseOrderFragment() {
    /**
     * Assigned in initialize and changed in place by updateProfileInfo just before it is written
     * back to PreferenceStorage.
     */
    private lateinit var profileEntity: ProfileResult

    private val preferenceStorage: PreferenceStorage by inject()

    /**
     * Set either by setChosenLocation or rebuilt from the stored profile in setProfileInfo; under
     * the "ru" rules a save needs it to be non-null.
     */
    protected var mChosenLocation: KladrResult.KladrItem? = null
    /**
     * Stays null if fetchAppSettings returns null, which leads to the non-"ru" branches.
     */
    protected var mCodeCountry: String? = null
    private lateinit var mInputManager: InputMethodManager
    private var mFindCityLocationPopup: FindCityLocationPopupWindow? = null
    private val mAppSettings: AppSettingsRepository by inject()
    private var mDefaultTint: ColorStateList? = null
    val getKladr: GetKladr by inject()
    val setUserData: SetUserData by inject()
    // The server calls run under this job and end with the view (onDestroyView); a supervisor, so
    // a failed call stops no other.
    private var job: Job = SupervisorJob()
    private var scope = CoroutineScope(Dispatchers.IO + job)
    /**
     * Holds the latest city search result; getKladrItemsSuccess writes it through value, which
     * LiveData only allows on the main thread.
     */
    val kladrItems: MutableLiveData<KladrResult> = MutableLiveData()

    /**
     * Stays -1 unless init runs before the view is built, and then the comment field stays hidden.
     */
    private var orderStep = -1

    override fun onDetach() {
        super.onDetach()
        // Dropping the popup here makes the next initialize build a new one; while the fragment
        // stays attached, a recreated view reuses the same popup.
        mFindCityLocationPopup = null
    }

    override fun onDestroyView() {
        // Running calls are cancelled first, then a fresh job and scope are made, because a
        // cancelled job can start no new coroutines and later launches would do nothing.
        job.cancel()
        job = SupervisorJob()
        scope = CoroutineScope(Dispatchers.IO + job)
        super.onDestroyView()
    }

    fun setChosenLocation(location: KladrResult.KladrItem) {
        mChosenLocation = location
        // Setting the text fires the location watcher, so the field is marked valid at once.
        editTextLocation.setText(location.formattedName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
    }

    override fun init(orderStep: Int) {
        this.orderStep = orderStep
        super.init(orderStep)
    }

    private fun initialize() {
        mInputManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (mFindCityLocationPopup == null) {
            mFindCityLocationPopup = FindCityLocationPopupWindow(this)
        }
        mCodeCountry = mAppSettings.fetchAppSettings()?.iso
        // Objects.equals handles a null code, and the match is exact and case-sensitive.
        if (Objects.equals(mCodeCountry, "ru")){
            view_city.visibility = View.VISIBLE
            editTextPhoneNumber.hint = getString(R.string.hint_input_phone_ru)
        } else {
            view_city.visibility = View.GONE
            editTextPhoneNumber.hint = getString(R.string.hint_input_phone)
            // In the "ru" case no filter is set because formatPhoneString caps the digits instead.
            editTextPhoneNumber.filters = arrayOf(InputFilter.LengthFilter(15))
        }

        // The profile is loaded before the watchers are attached, so filling the fields does not
        // color them as valid or invalid.
        profileEntity = preferenceStorage.getProfile()
        setProfileInfo()

        mDefaultTint = editTextPhoneNumber.backgroundTintList
        editTextLocation.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                validateTextInput(editTextLocation)
            }
        })

        editTextUserName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                validateTextInput(editTextUserName)
            }
        })
        editTextPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                validatePhoneInput(editTextPhoneNumber)
            }
        })

        editTextEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                validateEmailInput(editTextEmail)
            }
        })
        // Focus on the location field opens the city popup instead of free editing, after focus is
        // cleared from the other text fields.
        editTextLocation.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    checkAndClearEditTextsFocus()
                    mFindCityLocationPopup?.showChooseLocationDialog()
                }
            }
        }
        setupSaveButton(buttonSave)
        // The comment field appears only at order step 0.
        editTextComment.visibility = if (orderStep == 0) View.VISIBLE else View.GONE
        setupToolbar(user_info_top_toolbar)
    }

    protected open fun setupSaveButton(button: Button) {
        buttonSave.setOnClickListener {
            if (validateFieldsFilledCorrectly()) {
                // Profiles known to the server are sent there first, local ones are only stored
                if (profileEntity.isLocal == false) setUserData() else saveProfile()
            }
        }
    }

    protected open fun setupToolbar(viewToolbar: View) {
        user_info_toolbar_back_arrow.setOnClickListener { goBack() }
    }

    /**
     * The fragment is removed from the profile container, focus is cleared on the main thread
     * through the scope, and then the profile screen is shown.
     */
    open fun goBack() {
        mainActivity?.screenManager?.apply {
            removeFragment(this@UserInfoFragment,
                MainActivity_Container_Type.Profile_Container.containerViewId
            )
            scope.launch {
                withContext(Dispatchers.Main) {
                    checkAndClearEditTextsFocus()
                }
            }
            showProfileScreen()
        }
    }

    /**
     * All four checks run without short-circuiting, so every bad field gets the error background
     * in one pass. The location counts only under "ru", and there it needs both non-empty text and
     * a chosen item.
     */
    fun validateFieldsFilledCorrectly(): Boolean {
        val isPhoneNumberCorrect: Boolean = validatePhoneInput(editTextPhoneNumber)
        val isEmailCorrect: Boolean = validateEmailInput(editTextEmail)
        val isUserNameCorrect: Boolean = validateTextInput(editTextUserName)
        var isLocationCorrect = true
        if (Objects.equals(mCodeCountry, "ru")) {
            isLocationCorrect = validateTextInput(editTextLocation) && mChosenLocation != null
        }
        return isPhoneNumberCorrect && isEmailCorrect && isUserNameCorrect && isLocationCorrect
    }


    /**
     * Copies the field texts into profileEntity; the location fields change only when a location
     * is chosen.
     */
    private fun updateProfileInfo() {
        with(profileEntity) {
            name = editTextUserName.text.toString()
            phoneNumber = editTextPhoneNumber.text.toString()
            email = editTextEmail.text.toString()
            if (mChosenLocation != null) {
                    // A new location invalidates the stored address inside the old one
                    if (locationId != mChosenLocation?.id) {
                        street = ""
                        house = ""
                        flat = ""
                    }
                    // The non-null assertions rest on the check above; mChosenLocation is a var,
                    // so Kotlin cannot smart-cast it.
                    locationName = mChosenLocation!!.name
                    areaShortName = mChosenLocation!!.typeShort
                    locationId = mChosenLocation!!.id
                    locationIndex = mChosenLocation!!.zip
            }
        }
    }

    private fun setProfileInfo() {
        // The fields are cleared first, then filled from the profile.
        editTextLocation.setText("")
        editTextUserName.tag = 0
        editTextUserName.setText("")
        editTextPhoneNumber.setText("")
        editTextEmail.setText("")
        with(profileEntity) {
            editTextLocation.setText(getFormattedLocationName())
            // The server id is kept in the name field's tag, and setUserData reads it back as the
            // user id.
            editTextUserName.tag = serverId
            editTextUserName.setText(name)
            editTextPhoneNumber.setText(phoneNumber)
            editTextEmail.setText(email)

            if (!locationName.isNullOrEmpty()) {
                // Rebuilding the item from the stored fields lets a user who keeps the old city
                // pass the location check. updateProfileInfo then sees the same id and keeps
                // street, house and flat.
                val kladrItem = KladrResult.KladrItem(
                    locationId.orEmpty(),
                    locationName.orEmpty(),
                    locationIndex.orEmpty(),
                    "",
                    areaShortName.orEmpty(),
                    "", "", "", "", "", "", "", "",
                    getFormattedLocationName()
                )
                mChosenLocation = kladrItem
            }
        }
    }

    /**
     * The order matters: the fields are copied into the profile, the profile is stored, and only
     * then does the screen close.
     */
    fun saveProfile(){
        updateProfileInfo()
        preferenceStorage.saveProfile(profileEntity)
        goBack()
    }

    /**
     * Returns true if any of the three fields had focus; the location field is not in the list.
     */
    fun checkAndClearEditTextsFocus(): Boolean {
        val textFields = arrayOf<EditText>(editTextUserName, editTextEmail, editTextPhoneNumber)
        var result = false
        for (editText in textFields) {
            if (editText != null && editText.hasFocus()) {
                editText.clearFocus()
                result = true
            }
        }
        return result
    }


    /**
     * Any non-empty text passes, spaces included.
     */
    private fun validateTextInput(editText: EditText): Boolean {
        var result = false
        if (editText.editableText.toString().length > 0) {
            setCorrectColor(editText)
            result = true
        } else {
            setErrorColor(editText)
        }
        return result
    }

    /**
     * An empty address fails the EMAIL_ADDRESS match and gets the error background.
     */
    private fun validateEmailInput(editText: EditText): Boolean {
        var result = false
        val email: String = editText.editableText.toString()
        val emailMatcher = Patterns.EMAIL_ADDRESS.matcher(email)
        if (emailMatcher.matches()) {
            setCorrectColor(editText)
            result = true
        } else {
            setErrorColor(editText)
        }
        return result
    }

    /**
     * Outside "RU" this always returns true and leaves the background alone. In "RU" the text is
     * reformatted first, and the replace fires the watcher again, but that second pass finds
     * nothing to change and stops.
     */
    private fun validatePhoneInput(phoneTextField: EditText): Boolean {
        var result = true
        if (mCodeCountry?.toUpperCase(Locale.getDefault()) == "RU") {
            formatPhoneString(phoneTextField.editableText)
            if (validPhoneString(phoneTextField)) {
                setCorrectColor(phoneTextField)
            } else {
                setErrorColor(phoneTextField)
                result = false
            }
        }
        return result
    }

    private fun setCorrectColor(editText: EditText) {
        editText.setBackgroundResource(R.drawable.edit_user_info_bg)
    }

    private fun setErrorColor(editText: EditText) {
        editText.setBackgroundResource(R.drawable.edit_user_info_err_bg)
    }

    /**
     * Splits at position and joins the parts around insert_str, e.g. ("7999", 1, " ") gives "7
     * 999".
     */
    private fun insertToString(number: String, position: Int, insert_str: String): String {
        var number = number
        val first = number.substring(0, position)
        val second = number.substring(position, number.length)
        number = first + insert_str + second

        return number
    }

    /**
     * Inserts only when index lies inside the string and holds another char, so a separator
     * appears only once a digit follows it.
     */
    private fun insertNumberIfNeed(number: String, index: Int, insert_char: Char): String {
        var number = number
        if (number.length > index
            && number.get(index) != insert_char
            )
            number = insertToString(number, index, insert_char.toString())

        return number
    }

    // Brings the entered digits into the "+X (XXX) XXX-XXXX" mask
    private fun formatPhoneString(editable: Editable?) {
        if (editable == null) return
        // For a stripped value of 79991234567, the insertions below give "+79991234567", "+7
        // 9991234567", "+7 (9991234567", "+7 (999)1234567", "+7 (999) 1234567" and finally "+7
        // (999) 123-4567".
        var number: String = EditTextUtils.stripPhoneNumber(editable.toString())

        // Keeps at most 11 characters, one country digit plus ten.
        if (number.length > 11) number = number.removeRange(11, number.length).toString()

        number = insertNumberIfNeed(number, 0, '+')
        number = insertNumberIfNeed(number, 2, ' ')
        number = insertNumberIfNeed(number, 3, '(')
        number = insertNumberIfNeed(number, 7, ')')
        number = insertNumberIfNeed(number, 8, ' ')
        number = insertNumberIfNeed(number, 12, '-')

        // Replacing only on a change stops the watcher from looping on its own edits.
        if (editable.toString() != number) {
            editable.replace(0, editable.length, number)
        }
    }

    private fun validPhoneString(number: EditText): Boolean {
        // The whole mask must be present: one country digit followed by ten digits in the groups
        // 3-3-4.
        val regexString = "^[+][0-9][ ][(][0-9]{3}[)][ ][0-9]{3}[-][0-9]{4}$"
        val p = Pattern.compile(regexString)
        val m = p.matcher(number.text)
        // With both anchors in the pattern, find succeeds only if the whole text matches.
        return m.find()
    }

    /**
     * GetKladr is called from the IO scope, and Dispatchers.Main plus the fragment job is passed
     * as the context for the callback.
     */
    fun getKladrItems(findStr: String) {
        scope.launch {
            getKladr(KladrParams(findStr, null, null, "city", 0, 100), Dispatchers.Main + job) { it.result(::getKladrItemsSuccess, ::getKladrItemsFailed) }
        }
    }

    fun getKladrItemsSuccess(result: KladrResult) {
        kladrItems.value = result
    }

    /**
     * On failure the error is only logged, and kladrItems keeps its previous value.
     */
    fun getKladrItemsFailed(failure: Failure) {
        LogUtils.dFile("NET", failure.toString())
    }

    /**
     * Only the user id, name, phone and email are sent; the last parameter is null. On success
     * saveProfile copies the fields into the profile, including the location, and stores it.
     */
    private fun setUserData() {
        scope.launch {
            setUserData(SetUserDataParams(editTextUserName.tag.toString(), editTextUserName.text.toString(), editTextPhoneNumber.text.toString(), editTextEmail.text.toString(), null), Dispatchers.Main + job) { it.result(::setUserDataSuccess, ::setUserDataFailed) }
        }
    }

    fun setUserDataSuccess(result: LoginResult) {
        saveProfile()
    }

    /**
     * On failure a toast shows and the screen stays open; the profile is not stored.
     */
    fun setUserDataFailed(failure: Failure) {
        Toast.makeText(context, "$failure", Toast.LENGTH_SHORT).show()
        LogUtils.dFile("NET", failure.toString())
    }

    /**
     * Layout holding every view used through the synthetic imports above.
     */
    override fun getLayoutId(): Int =
        R.layout.fragment_user_info
}
