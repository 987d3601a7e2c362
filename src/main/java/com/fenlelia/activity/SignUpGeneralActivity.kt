/*
 * Collects the general part of a sign-up profile, validates it, posts it, then refreshes the
 * stored account and moves on to the next sign-up step. The profile covers who it is for, the
 * names, gender, birth date and time, contact details, and the living-in and home state and city.
 * User, enum and global models are read from AppPreferenceStorage at creation and feed the
 * spinners, the state lists and the prefilled fields. Spinner choices, picker results and fetched
 * city lists are kept in shared fields, which the save button's validation and the list dialogs
 * read later. A state must be picked before its city dialog has entries, because the pick triggers
 * the city fetch. An SMS Retriever listener runs alongside, and a received code is stored and
 * handed to a background verification service.
 */
package com.fenlelia.activity

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson
import com.fenlelia.R
import com.fenlelia.adapter.DefaultSpinnerAdapter
import com.fenlelia.adapter.DefaultSpinnerListener
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.background.VerifyOTPService
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.BasicDTO
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.User
import com.fenlelia.receiver.MySMSBroadcastReceiver
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.TextView

import kotlinx.android.synthetic.main.activity_signup_general.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Acts as the listener for its two spinners, for picks from its four list dialogs and for SMS
 * codes from MySMSBroadcastReceiver.
 */
class SignUpGeneralActivity : AppBaseActivity(), AdapterView.OnItemSelectedListener,
    DefaultSpinnerListener, MySMSBroadcastReceiver.OTPReceiveListener {

    /**
     * Options for the "created for" and gender spinners, replaced in onCreate by the stored enums
     * model.
     */
    private var enumDTO: EnumDTO = EnumDTO()
    /**
     * Source of the state list shown by both state dialogs, replaced in onCreate by the stored
     * global model.
     */
    private var globalDTO = GlobalDTO()
    /**
     * Stored account, used to prefill email and mobile and, when the profile is for "Self", the
     * first and last name.
     */
    private var user: User = User()

    /**
     * Text of the selected "created for" item; validation rejects null, blank or the hint_select
     * text.
     */
    private var profileCreateForGen: String? = null
    /**
     * Text of the selected gender item; the age limits compare it against "Male" and "Female"
     * exactly, so any other value skips them.
     */
    private var genderGen: String? = null
    /**
     * Each dialog field holds the latest dialog of its kind so onItemSelectedListener can cancel
     * it after a pick; a new Dialog is built on every open.
     */
    private var dialogCurrentStateGen: Dialog? = null
    private var dialogCurrentCityGen: Dialog? = null
    private var dialogBelongsToStateGen: Dialog? = null
    private var dialogBelongsToCityGen: Dialog? = null
    /**
     * Filled by getCityByState when the home state changes (isCurrentCity false) and read by the
     * home city dialog; empty until a fetch succeeds.
     */
    private var currentCityListGen: ArrayList<String> = ArrayList()
    /**
     * Filled by getCityByState for the living-in state (isCurrentCity true) and read by the
     * current city dialog.
     */
    private var belongsToCityListGen: ArrayList<String> = ArrayList()
    /**
     * Age in years as text, set by the date picker through AppAndroidUtils.getAgeFromDate; while
     * it is null or blank the age checks in validation are skipped.
     */
    private var userAgeGen: String? = null

    /**
     * Otp Way
     */
    private val smsBroadcast = MySMSBroadcastReceiver()
    /**
     * Set by the first back press and cleared two seconds later by a delayed task.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * The three models are loaded before setUpDataToView, because the spinner adapters built there
     * take their items from enumDTO.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_general)

        // The stored JSON strings are parsed into fresh model objects; the !! means a missing
        // enums or global string throws here.
        user = User().stringToJson(AppPreferenceStorage.getUserModel())
        enumDTO = EnumDTO().stringToJson(AppPreferenceStorage.getEnumsModel()!!)
        globalDTO = GlobalDTO().stringToJson(AppPreferenceStorage.getGlobalModel()!!)

        setUpToolBar()
        setUpDataToView()
        setUpOnClickListener()

        /**
         * Otp Way
         */
        startSMSListener()
        // The receiver reports codes through onOTPReceived. It is registered on the application
        // context for SMS_RETRIEVED_ACTION and unregistered there in onOTPReceived or onDestroy.
        smsBroadcast.initOTPListener(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        applicationContext.registerReceiver(smsBroadcast, intentFilter)
    }

    /**
     * Data Load on TextView
     */
    private fun setUpDataToView() {
        // Both spinners share the same item and dropdown layouts; their first position is whatever
        // the enum list starts with.
        val createStrProfileHighArray =
            ArrayAdapter(
                this,
                R.layout.layout_simple_spinner_item, enumDTO.createdFor
            )
        createStrProfileHighArray
            .setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerProfileCreateForGen.adapter = createStrProfileHighArray

        val genderStrArray =
            ArrayAdapter(this, R.layout.layout_simple_spinner_item, enumDTO.genders)
        genderStrArray.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerGenderGen.adapter = genderStrArray

        /**
         * Set General Default Data
         */
        editTextEmailGen.setText(user.email)
        editTextMobileNoGen.setText(user.mobile)
        editTextEmailGen.setSelection(editTextEmailGen.text.toString().length)
        editTextMobileNoGen.setSelection(editTextMobileNoGen.text.toString().length)
        // TYPE_NULL keeps the soft keyboard away from the date and time fields, so they are filled
        // only by the pickers opened from their click listeners.
        editTextDOBGen.inputType = InputType.TYPE_NULL
        editTextDOBTimeGen.inputType = InputType.TYPE_NULL
    }

    /**
     * Set On Click Listener
     */
    private fun setUpOnClickListener() {
        // Both spinners report to onItemSelected, which tells them apart by view id.
        spinnerProfileCreateForGen.onItemSelectedListener = this
        spinnerGenderGen.onItemSelectedListener = this
        editTextDOBGen.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            openDatePickerDialog()
        }
        editTextDOBTimeGen.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            openTimePickerDialog()
        }
        // The four state and city fields open list dialogs instead of taking typed text; the picks
        // come back through onItemSelectedListener.
        editTextCurrentStateGen.setOnClickListener {
            showCurrentStateListDialog()
        }
        editTextCurrentCityGen.setOnClickListener {
            showCurrentCityListDialog()
        }
        editTextBelongsToStateGen.setOnClickListener {
            showBelongsToStateListDialog()
        }
        editTextBelongsToCityGen.setOnClickListener {
            showBelongsToCityListDialog()
        }
        buttonSaveGeneral.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            validatedSignUpGeneralEnterData()
        }
    }

    /**
     * Validated User Enter Data
     */
    private fun validatedSignUpGeneralEnterData() {
        val firstName = editTextFirstNameGen.text.toString().trim()
        val lastName = editTextLastNameGen.text.toString().trim()
        val dob = editTextDOBGen.text.toString()
        val dobTime = editTextDOBTimeGen.text.toString()
        val dobPlace = editTextDOBPlaceGen.text.toString()
        val email = editTextEmailGen.text.toString().trim()
        val mobile = editTextMobileNoGen.text.toString()
        val currentState = editTextCurrentStateGen.text.toString()
        val currentCity = editTextCurrentCityGen.text.toString()
        val belongsToState = editTextBelongsToStateGen.text.toString()
        val belongsToCity = editTextBelongsToCityGen.text.toString()
        val hobbies = editTextHobbiesGen.text.toString()

        // Checks run in a fixed order and stop at the first failure, showing one error and
        // sometimes focusing a field. Only when every check passes is a BasicDTO built and sent.
        if (profileCreateForGen.isNullOrBlank() || profileCreateForGen == getString(R.string.hint_select)) {
            SneakerUtils.error(this, getString(R.string.error_profile_created_for))
        } else if (firstName.isBlank()) {
            SneakerUtils.error(this, getString(R.string.error_first_name))
            editTextFirstNameGen.requestFocus()
        } else if (lastName.isBlank()) {
            SneakerUtils.error(this, getString(R.string.error_last_name))
            editTextLastNameGen.requestFocus()
        } else if (lastName.length < 2) {
            SneakerUtils.error(this, getString(R.string.error_last_name))
            editTextLastNameGen.requestFocus()
        } else if (genderGen!!.isBlank() || genderGen == getString(R.string.hint_select)) {
            SneakerUtils.error(this, getString(R.string.error_gender))
            editTextDOBGen.requestFocus()
        } else if (dob.isBlank()) {
            SneakerUtils.error(this, getString(R.string.error_date_of_birth))
            editTextDOBGen.requestFocus()
        } else {
            // Age limits are checked again because the date picker applied them only for the
            // gender selected at that moment. For example, a date giving age "20" picked before
            // gender was switched to "Male" is caught now, since 20 <= 21. A male must be 22 or
            // older and a female 19 or older.
            if (!genderGen.isNullOrBlank() && genderGen == "Male") {
                if (!userAgeGen.isNullOrBlank() && userAgeGen!!.toInt() <= 21) {
                    SneakerUtils.error(this, getString(R.string.error_male_age_limit))
                    return
                }
            } else if (genderGen == "Female") {
                if (!userAgeGen.isNullOrBlank() && userAgeGen!!.toInt() <= 18) {
                    SneakerUtils.error(this, getString(R.string.error_female_Age_limit))
                    return
                }
            }
            // Email is optional: an empty value passes, while a non-empty one must match
            // Patterns.EMAIL_ADDRESS. Mobile, both states and both cities are required.
            if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                SneakerUtils.error(this, getString(R.string.error_invalid_email))
                editTextEmailGen.requestFocus()
            } else if (mobile.isBlank()) {
                SneakerUtils.error(this, getString(R.string.error_mobile))
                editTextMobileNoGen.requestFocus()
            } else if (currentState.isBlank()) {
                SneakerUtils.error(this, getString(R.string.error_state_living_in))
            } else if (currentCity.isBlank()) {
                SneakerUtils.error(this, getString(R.string.error_city_living_in))
            } else if (belongsToState.isBlank()) {
                SneakerUtils.error(this, getString(R.string.error_belongs_to_state))
            } else if (belongsToCity.isBlank()) {
                SneakerUtils.error(this, getString(R.string.error_belongs_to_city))
            } else {
                /**
                 * Call Api
                 */
                val basicDTO = BasicDTO()
                if (!profileCreateForGen.isNullOrEmpty()) {
                    basicDTO.createdFor = profileCreateForGen
                }
                // Names are sent with their first letter upper-cased by
                // AppAndroidUtils.getFirstCharacterUpper; the other fields are sent as typed or
                // picked.
                basicDTO.firstName = AppAndroidUtils.getFirstCharacterUpper(firstName)
                basicDTO.lastName = AppAndroidUtils.getFirstCharacterUpper(lastName)
                basicDTO.gender = genderGen
                basicDTO.dob = dob
                // Time of birth is optional. When set, it is joined to the date as dob + "T" +
                // time, so the picker's "07:05:00" becomes the date text followed by "T07:05:00".
                if (dobTime.isNotEmpty()) {
                    basicDTO.timeOfBirth = dob + "T" + dobTime
                }
                basicDTO.placeOfBirth = dobPlace
                basicDTO.email = email
                basicDTO.mobileNo = mobile
                basicDTO.currentState = currentState
                basicDTO.currentCity = currentCity
                basicDTO.belongsToState = belongsToState
                basicDTO.belongsToCity = belongsToCity
                basicDTO.hobbies = hobbies
                // Without a network, nothing is sent and no message is shown.
                if (AppAndroidUtils.isNetWorkAvailable()) {
                    callUpdateGeneralProfileAPI(basicDTO)
                }
            }
        }
    }

    /**
     * Update General Profile
     *
     * @param basicDTO DTO Model
     */
    private fun callUpdateGeneralProfileAPI(basicDTO: BasicDTO) {
        // The wait dialog stays up across both requests. Success chains into callAccountAPI, which
        // hides the dialog. Failure hides it at once and shows the server message if one is given.
        showWaitDialog()
        FenleLiaApplication.apiHelper!!.postCreateUserGeneralProfile(object :
            BaseAPIHelperAuth.OnRequestComplete<BasicDTO> {

            override fun onSuccess(response: BasicDTO) {
                callAccountAPI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(this@SignUpGeneralActivity, errorMessage)
                }
            }
        }, basicDTO)
    }

    /**
     * Call User API
     */
    private fun callAccountAPI() {
        // Fetches the account after the profile post succeeds so the stored user holds the updated
        // data. The response is serialised with Gson and saved before the dialog closes and
        // openSignUpAstroActivitySheet runs.
        FenleLiaApplication.apiHelper!!.getAccount(object :
            BaseAPIHelperAuth.OnRequestComplete<User> {

            override fun onSuccess(response: User) {
                val json = Gson().toJson(response)
                AppPreferenceStorage.saveUserDetails(json)
                hideWaitDialog()
                openSignUpAstroActivitySheet()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(this@SignUpGeneralActivity, errorMessage)
                }
            }
        })
    }

    /**
     * Select Current State List
     */
    private fun showCurrentStateListDialog() {
        // Each open builds a new Dialog over the shared dialog_recycler_view layout. The adapter
        // is tagged "current_state" so its pick reaches the matching branch of
        // onItemSelectedListener.
        dialogCurrentStateGen = Dialog(this, R.style.MyAppDialog)
        dialogCurrentStateGen?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogCurrentStateGen?.setContentView(R.layout.dialog_recycler_view)

        val mTextViewTitle = dialogCurrentStateGen?.findViewById(R.id.textViewTitle) as TextView
        val mTextViewClose = dialogCurrentStateGen?.findViewById(R.id.textViewClose) as TextView
        val mEditTextSearch = dialogCurrentStateGen?.findViewById(R.id.editTextSearch) as EditText
        val mRecyclerView = dialogCurrentStateGen?.findViewById(R.id.recyclerView) as RecyclerView

        mTextViewTitle.text = getString(R.string.hint_current_state)
        mRecyclerView.layoutManager = GridLayoutManager(this, 1)
        val defaultSpinnerAdapter =
            DefaultSpinnerAdapter(globalDTO.states, this, "current_state")
        mRecyclerView.adapter = defaultSpinnerAdapter
        // Every edit re-filters the adapter with the full search text.
        mEditTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                defaultSpinnerAdapter.filterItemList(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        mTextViewClose.setOnClickListener {
            dialogCurrentStateGen?.dismiss()
        }
        dialogCurrentStateGen?.show()
    }

    /**
     * Select Current City List
     */
    private fun showCurrentCityListDialog() {
        // Lists belongsToCityListGen, which getCityByState fills for the living-in state; the list
        // is empty if no state has been picked or the fetch failed.
        dialogCurrentCityGen = Dialog(this, R.style.MyAppDialog)
        dialogCurrentCityGen!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogCurrentCityGen!!.setContentView(R.layout.dialog_recycler_view)

        val mTextViewTitle = dialogCurrentCityGen?.findViewById(R.id.textViewTitle) as TextView
        val mTextViewClose = dialogCurrentCityGen?.findViewById(R.id.textViewClose) as TextView
        val mEditTextSearch = dialogCurrentCityGen?.findViewById(R.id.editTextSearch) as EditText
        val mRecyclerView = dialogCurrentCityGen?.findViewById(R.id.recyclerView) as RecyclerView

        mTextViewTitle.text = getString(R.string.hint_current_city)
        mRecyclerView.layoutManager = GridLayoutManager(this, 1)
        val defaultSpinnerAdapter =
            DefaultSpinnerAdapter(belongsToCityListGen, this, "current_city")
        mRecyclerView.adapter = defaultSpinnerAdapter
        mEditTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                defaultSpinnerAdapter.filterItemList(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        mTextViewClose.setOnClickListener {
            dialogCurrentCityGen?.dismiss()
        }
        dialogCurrentCityGen!!.show()
    }

    /**
     * Select Belongs To State List
     */
    private fun showBelongsToStateListDialog() {
        // Built like the current state dialog from globalDTO.states, with the tag
        // "belongs_to_state".
        dialogBelongsToStateGen = Dialog(this, R.style.MyAppDialog)
        dialogBelongsToStateGen?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogBelongsToStateGen?.setContentView(R.layout.dialog_recycler_view)

        val mTextViewTitle = dialogBelongsToStateGen?.findViewById(R.id.textViewTitle) as TextView
        val mTextViewClose = dialogBelongsToStateGen?.findViewById(R.id.textViewClose) as TextView
        val mEditTextSearch = dialogBelongsToStateGen?.findViewById(R.id.editTextSearch) as EditText
        val mRecyclerView = dialogBelongsToStateGen?.findViewById(R.id.recyclerView) as RecyclerView

        mTextViewTitle.text = getString(R.string.hint_belongs_to_state)
        mRecyclerView.layoutManager = GridLayoutManager(this, 1)
        val defaultSpinnerAdapter =
            DefaultSpinnerAdapter(globalDTO.states, this, "belongs_to_state")
        mRecyclerView.adapter = defaultSpinnerAdapter
        mEditTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                defaultSpinnerAdapter.filterItemList(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        mTextViewClose.setOnClickListener {
            dialogBelongsToStateGen?.dismiss()
        }
        dialogBelongsToStateGen?.show()
    }

    /**
     * Select Belongs To City List
     */
    private fun showBelongsToCityListDialog() {
        // Lists currentCityListGen, which getCityByState fills for the home state.
        dialogBelongsToCityGen = Dialog(this, R.style.MyAppDialog)
        dialogBelongsToCityGen?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogBelongsToCityGen?.setContentView(R.layout.dialog_recycler_view)

        val mTextViewTitle = dialogBelongsToCityGen?.findViewById(R.id.textViewTitle) as TextView
        val mTextViewClose = dialogBelongsToCityGen?.findViewById(R.id.textViewClose) as TextView
        val mEditTextSearch = dialogBelongsToCityGen?.findViewById(R.id.editTextSearch) as EditText
        val mRecyclerView = dialogBelongsToCityGen?.findViewById(R.id.recyclerView) as RecyclerView

        mTextViewTitle.text = getString(R.string.hint_belongs_to_city)
        mRecyclerView.layoutManager = GridLayoutManager(this, 1)
        val defaultSpinnerAdapter =
            DefaultSpinnerAdapter(currentCityListGen, this, "belongs_to_city")
        mRecyclerView.adapter = defaultSpinnerAdapter
        mEditTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                defaultSpinnerAdapter.filterItemList(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        mTextViewClose.setOnClickListener {
            dialogBelongsToCityGen?.dismiss()
        }
        dialogBelongsToCityGen?.show()
    }

    /**
     * Get City By State Name
     *
     * @param stateName String
     */
    private fun getCityByState(stateName: String, isCurrentCity: Boolean) {
        // Fetches the cities for the named state and replaces the list that the matching city
        // dialog reads. True fills belongsToCityListGen, read by the current city dialog, and
        // false fills currentCityListGen, read by the home city dialog. On failure the previous
        // list stays.
        showWaitDialog()
        FenleLiaApplication.apiHelper!!.getCityByState(object :
            BaseAPIHelperAuth.OnRequestComplete<ArrayList<String>> {
            override fun onSuccess(response: ArrayList<String>) {
                hideWaitDialog()
                if (isCurrentCity) {
                    belongsToCityListGen = response
                } else {
                    currentCityListGen = response
                }

            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) SneakerUtils.error(this@SignUpGeneralActivity, errorMessage)
            }
        }, stateName)
    }

    /**
     * Time Picker Dialog Open Function
     */
    private fun openTimePickerDialog() {
        // Opens a time picker preset to the current time in 12-hour display; the listener still
        // receives the hour as 0 to 23.
        AppAndroidUtils.hideKeyboardFragment(this, editTextDOBTimeGen)
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val tpd = TimePickerDialog(
            this,
            R.style.AppDatePickerTheme,
            TimePickerDialog.OnTimeSetListener { _, hourOfDay, minuteOfHour ->
                val hourStr = if (hourOfDay > 9) hourOfDay.toString() else ""
                // Hours and minutes are zero-padded to two digits and the seconds are fixed at 00.
                // Hour 7 and minute 5 give "07:05:00", and hour 14 and minute 30 give "14:30:00".
                val hrs = if (hourOfDay <= 9) "0$hourOfDay" else hourStr
                val minStr = if (minuteOfHour > 9) minuteOfHour.toString() else ""
                val min = if (minuteOfHour <= 9) "0$minuteOfHour" else minStr
                editTextDOBTimeGen.setText("$hrs:$min:00")
            }, hour, minute, false
        )
        tpd.show()
    }

    /**
     * DOB Open Date Picker Dialog
     */
    private fun openDatePickerDialog() {
        // The field holds the date as yyyy-MM-dd with English digits, which is the form later sent
        // as dob and used in timeOfBirth.
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        // The picker opens on today's month and day, 18 years back.
        val newCalendar = Calendar.getInstance()
        //Date Picker Dialog
        val datePickerDialog = DatePickerDialog(
            this,
            R.style.AppDatePickerTheme,
            DatePickerDialog.OnDateSetListener { _, year, month, day ->
                val newDate = Calendar.getInstance()
                newDate.set(year, month, day)
                // The picker's month is zero-based, so one is added before the age is computed.
                // The age is kept even when the date is rejected below.
                userAgeGen = AppAndroidUtils.getAgeFromDate(year, month + 1, day)
                editTextDOBGen.setText(dateFormatter.format(newDate.time))
                // Using the gender selected now, an underage date clears the field at once. A male
                // aged 21 or less or a female aged 18 or less is rejected, and other gender values
                // accept any date.
                if (genderGen == "Male") {
                    if (userAgeGen!!.toInt() <= 21) {
                        editTextDOBGen.setText("")
                        SneakerUtils.error(this, getString(R.string.error_male_age_limit))
                    }
                } else if (genderGen == "Female") {
                    if (userAgeGen!!.toInt() <= 18) {
                        editTextDOBGen.setText("")
                        SneakerUtils.error(
                            this,
                            resources.getString(R.string.error_female_Age_limit)
                        )
                    }
                }
            },
            newCalendar[Calendar.YEAR] - 18,
            newCalendar[Calendar.MONTH],
            newCalendar[Calendar.DAY_OF_MONTH]
        )
        datePickerDialog.show()
    }

    /**
     * Spinner Item Selected
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Spinners also report their initial selection after layout, so genderGen and
        // profileCreateForGen get the first entries without a tap.
        AppAndroidUtils.hideKeyboard(this)
        when ((parent as Spinner).id) {
            R.id.spinnerGenderGen -> {
                val spinnerGenderGen = findViewById<Spinner>(R.id.spinnerGenderGen)
                // The selected text is also saved in AppPreferenceStorage.
                genderGen = spinnerGenderGen?.selectedItem.toString()
                AppPreferenceStorage.saveProfileCreatedForGender(genderGen!!)
            }
            R.id.spinnerProfileCreateForGen -> {
                val spinnerProfileCreateForGen = findViewById<Spinner>(R.id.spinnerProfileCreateForGen)
                profileCreateForGen = spinnerProfileCreateForGen?.selectedItem.toString()
                AppPreferenceStorage.saveProfileCreatedFor(profileCreateForGen!!)
                // Changing who the profile is for rewrites the headers and may move the gender
                // spinner, which then returns here through the gender branch.
                updateEditTextHeader()
            }
        }
    }

    /**
     * Update Account Enter Data Activity Edit Text Header
     */
    private fun updateEditTextHeader() {
        // Only the listed relations change anything; any other value leaves the headers, gender
        // and names as they are.
        if (profileCreateForGen != getString(R.string.hint_select) && profileCreateForGen != null) {
            when (profileCreateForGen) {
                "Daughter" -> {
                    val testHint = getString(R.string.hint_your_daughter).toString()
                    updateHeaderValue(testHint)
                    // Gender positions index into enumDTO.genders. Each relation picks a fixed
                    // position: 2 for Daughter and Sister, 1 for Son and Brother, and 0 for
                    // Friend, Relative and Self. Every relation except Self also clears the name
                    // fields.
                    spinnerGenderGen.setSelection(2)
                    removeUserFirstNameLastName()
                }
                "Son" -> {
                    val testHint = getString(R.string.hint_your_son).toString()
                    updateHeaderValue(testHint)
                    spinnerGenderGen.setSelection(1)
                    removeUserFirstNameLastName()
                }
                "Brother" -> {
                    val testHint = getString(R.string.hint_your_brother).toString()
                    updateHeaderValue(testHint)
                    spinnerGenderGen.setSelection(1)
                    removeUserFirstNameLastName()
                }
                "Sister" -> {
                    val testHint = getString(R.string.hint_your_sister).toString()
                    updateHeaderValue(testHint)
                    spinnerGenderGen.setSelection(2)
                    removeUserFirstNameLastName()
                }
                "Friend" -> {
                    val testHint = getString(R.string.hint_your_friend).toString()
                    updateHeaderValue(testHint)
                    spinnerGenderGen.setSelection(0)
                    removeUserFirstNameLastName()
                }
                "Relative" -> {
                    val testHint = getString(R.string.hint_your_relative).toString()
                    updateHeaderValue(testHint)
                    spinnerGenderGen.setSelection(0)
                    removeUserFirstNameLastName()
                }
                "Self" -> {
                    // For "Self", the stored account's names are filled in instead of cleared.
                    applyUserFirstNameLastName()
                    val testHint = getString(R.string.hint_your).toString()
                    updateHeaderValue(testHint)
                    spinnerGenderGen.setSelection(0)
                }
            }
        }
    }

    /**
     * Apply User First Name Last Name
     */
    private fun applyUserFirstNameLastName() {
        editTextFirstNameGen.setText(user.firstName)
        editTextLastNameGen.setText(user.lastName)
        // The cursors are placed after the inserted names.
        editTextFirstNameGen.setSelection(editTextFirstNameGen.text.toString().length)
        editTextLastNameGen.setSelection(editTextLastNameGen.text.toString().length)
    }

    /**
     * Remove User First Name Last Name
     */
    private fun removeUserFirstNameLastName() {
        editTextFirstNameGen.setText("")
        editTextLastNameGen.setText("")
    }

    /**
     * Update String Value
     *
     * @param profileFor Profile
     */
    private fun updateHeaderValue(profileFor: String) {
        // Each header becomes the relation hint, a space and the field label. The safe calls skip
        // any header that is missing from the layout.
        findViewById<TextView>(R.id.textViewFirstNameHeader)?.text = profileFor + " " + getString(
            R.string.hint_first_name
        )
        findViewById<TextView>(R.id.textViewLastNameHeader)?.text = profileFor + " " + getString(
            R.string.hint_last_name
        )
        findViewById<TextView>(R.id.textViewGenderHeader)?.text =
            profileFor + " " + getString(R.string.hint_gender)
        findViewById<TextView>(R.id.textViewDOBHeader)?.text = profileFor + " " + getString(
            R.string.hint_date_of_birth
        )
        findViewById<TextView>(R.id.textViewTOBHeader)?.text = profileFor + " " + getString(
            R.string.hint_time_of_birth
        )
        findViewById<TextView>(R.id.textViewPlaceDOBHeader)?.text = profileFor + " " + getString(
            R.string.hint_birth_place
        )
        findViewById<TextView>(R.id.textViewEmailHeader)?.text =
            profileFor + " " + getString(R.string.hint_email)
        findViewById<TextView>(R.id.textViewMobileHeader)?.text = profileFor + " " + getString(
            R.string.hint_mobile_number
        )
        findViewById<TextView>(R.id.textViewStateLivingHeader)?.text = profileFor + " " + getString(
            R.string.hint_state_living_in
        )
        findViewById<TextView>(R.id.textViewCityLivingHeader)?.text = profileFor + " " + getString(
            R.string.hint_city_living_in
        )
        findViewById<TextView>(R.id.textViewStateBelongHeader)?.text = profileFor + " " + getString(
            R.string.hint_belongs_to_state
        )
        findViewById<TextView>(R.id.textViewCityBelongHeader)?.text = profileFor + " " + getString(
            R.string.hint_belongs_to_city
        )
        findViewById<TextView>(R.id.textViewHobbiesHeader)?.text =
            profileFor + " " + getString(R.string.hint_hobbies)
    }

    override fun onItemSelectedListener(string: String, view: View, isType: String) {
        // The tags match those passed to each DefaultSpinnerAdapter.
        AppAndroidUtils.hideKeyboardFragment(this, view)
        when (isType) {
            "current_state" -> {
                // Picking the hint entry empties the state field and shows the hint. In either
                // case the dependent city is cleared, because cities of the previous state no
                // longer apply.
                if (string == getString(R.string.hint_select)) {
                    editTextCurrentStateGen.hint = string
                    editTextCurrentStateGen.setText("")
                } else {
                    editTextCurrentStateGen.setText(string)
                }
                editTextCurrentCityGen?.setText("")
                editTextCurrentCityGen?.hint = getString(R.string.hint_select)
                dialogCurrentStateGen!!.cancel()
                // Cities are fetched only for a real state, so the hint entry never triggers a
                // request. The true flag sends the result to the list that the current city dialog
                // reads.
                if (editTextCurrentStateGen.text.toString().isNotEmpty()) {
                    getCityByState(editTextCurrentStateGen.text.toString(), true)
                }
            }
            "current_city" -> {
                editTextCurrentCityGen.setText(string)
                dialogCurrentCityGen!!.cancel()
            }
            "belongs_to_state" -> {
                if (string == getString(R.string.hint_select)) {
                    editTextBelongsToStateGen.hint = string
                    editTextBelongsToStateGen.setText("")
                } else {
                    editTextBelongsToStateGen.setText(string)
                }
                editTextBelongsToCityGen?.setText("")
                editTextBelongsToCityGen?.hint = getString(R.string.hint_select)
                dialogBelongsToStateGen!!.cancel()
                // The false flag sends the result to currentCityListGen, the list that the home
                // city dialog reads.
                if (editTextBelongsToStateGen.text.toString().isNotEmpty()) {
                    getCityByState(editTextBelongsToStateGen.text.toString(), false)
                }
            }
            "belongs_to_city" -> {
                editTextBelongsToCityGen.setText(string)
                dialogBelongsToCityGen!!.cancel()
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Set Up Tool Bar
     */
    private fun setUpToolBar() {
        // The custom toolbarTitle gets the text only when an action bar exists, and the built-in
        // title is hidden.
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
            toolbarTitle.text = getString(R.string.hint_general_info)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes through the same double-press back logic as the device back
        // button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Closing the App By Clicking On The onBackPressed
     */
    override fun onBackPressed() {
        try {
            // A second press within 2000 ms finishes the screen. The first press sets the flag, and
            // the delayed task clears it 2 seconds later.
            if (doubleBackToExitPressedOnce) {
                finish()
                return
            }
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, resources.getString(R.string.hint_press_again), Toast.LENGTH_SHORT).show()
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onOTPReceived(otp: String) {
        try {
            // The code is stored for VerifyOTPService. The service is started after the receiver
            // is unregistered, so no further codes reach this screen.
            AppPreferenceStorage.saveUserOTP(otp)
            applicationContext.unregisterReceiver(smsBroadcast)
            startService(Intent(this, VerifyOTPService::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startSMSListener() {
        // Starts the Play services SMS Retriever, which later delivers a matching message as
        // SMS_RETRIEVED_ACTION to the receiver registered in onCreate.
        val task = SmsRetriever.getClient(this).startSmsRetriever()

        // Listen for success/failure of the start Task.
        task.addOnSuccessListener(object : OnSuccessListener<Void?> {
            override fun onSuccess(aVoid: Void?) {
            }
        })

        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
            }
        })
    }

    override fun onStop() {
        super.onStop()
        try {
            // Any exception from unregistering is caught and printed, so onStop always completes.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(smsBroadcast)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        try {
            // If onOTPReceived already unregistered the receiver, this call throws
            // IllegalArgumentException. That exception is caught here so super.onDestroy still
            // runs.
            applicationContext.unregisterReceiver(smsBroadcast)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
