/*
 * Edits the general part of a user profile: it fills a form from mActivity's userProfileDTO.basic,
 * lets the user pick date, time, states and cities through dialogs, checks the input and sends it
 * to the server. onViewCreated starts a background runnable and wires the click listeners, and
 * setUpDataToView copies the stored profile into the views and requests city lists for the stored
 * states. Picks from the list dialogs come back through onItemSelectedListener, which writes the
 * text and refetches the city list; that list is kept in a field and read when a city dialog next
 * opens. validatedEnterData stops at the first failing rule with a message, then writes every
 * value into the shared basic DTO before callProfileAPI sends it, so the DTO is changed even when
 * no request follows.
 */
package com.fenlelia.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenlelia.R
import com.fenlelia.adapter.DefaultSpinnerAdapter
import com.fenlelia.adapter.DefaultSpinnerListener
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.base.UpdateProfileBaseFragment
import com.fenlelia.model.BasicDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.EditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Serves as the listener for both spinners and, through DefaultSpinnerListener, for picks in all
 * four list dialogs, so one instance handles every selection on this screen.
 */
class UpdateProfileGeneralFragment : UpdateProfileBaseFragment(),
    AdapterView.OnItemSelectedListener, DefaultSpinnerListener {

    /**
     * Last known gender. The gender spinner sets it, validatedEnterData overwrites it from the
     * stored profile, and the date picker's age check reads it.
     */
    private var genderGen: String? = null
    /**
     * Set by the created-for spinner, then overwritten from the stored profile in
     * validatedEnterData.
     */
    private var profileCreateForGen: String? = null
    /**
     * Age string from AppAndroidUtils.getAgeFromDate for the latest picked date. It stays null
     * until a date is picked on this screen, and while it is null the age rules in
     * validatedEnterData are skipped.
     */
    private var userAgeGen: String? = null
    /**
     * Each dialog field holds the latest dialog of its kind, so onItemSelectedListener can cancel
     * it after a pick. Every open creates a new Dialog and replaces the field.
     */
    private var dialogCurrentStateGen: Dialog? = null
    private var dialogBelongsToStateGen: Dialog? = null
    private var dialogCurrentCityGen: Dialog? = null
    private var dialogBelongsToCityGen: Dialog? = null
    /**
     * Despite its name, this holds the cities of the belongs-to state: getCityByState with
     * isCurrentCity false sets it, and the belongs-to-city dialog shows it.
     */
    private var currentCityListGen = ArrayList<String>()
    /**
     * Holds the cities of the current state: getCityByState with isCurrentCity true sets it, and
     * the current-city dialog shows it.
     */
    private var belongsToCityListGen = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_update_profile_general, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The runnable is given this fragment and runs off the main thread. The listeners below
        // are attached at once, without waiting for it to finish.
        val thread = Thread(UpdateProfileGeneralFragmentViewCreatedRunnable(this))
        thread.start()
        setUpOnClickListener()
    }


    /*
     * set Up on Click Listener here
     */
    private fun setUpOnClickListener() {
        // Selections on both spinners go to onItemSelected below.
        view?.findViewById<Spinner?>(R.id.spinnerProfileCreateForGen)?.onItemSelectedListener =
            this
        view?.findViewById<Spinner?>(R.id.spinnerGenderGen)?.onItemSelectedListener = this
        // The date and time fields open pickers on click instead of taking typed text; the
        // keyboard is hidden first.
        view?.findViewById<EditText?>(R.id.editTextDOBGen)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(mActivity)
            openDatePickerDialog()
        }
        view?.findViewById<EditText?>(R.id.editTextDOBTimeGen)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(mActivity)
            openTimePickerDialog()
        }

        // Each location field opens a searchable list dialog, and the chosen value returns through
        // onItemSelectedListener.
        view?.findViewById<EditText?>(R.id.editTextCurrentStateGen)?.setOnClickListener {
            showCurrentStateListDialog()
        }
        view?.findViewById<EditText?>(R.id.editTextCurrentCityGen)?.setOnClickListener {
            showCurrentCityListDialog()
        }

        view?.findViewById<EditText?>(R.id.editTextBelongsToStateGen)?.setOnClickListener {
            showBelongsToStateListDialog()
        }
        view?.findViewById<EditText?>(R.id.editTextBelongsToCityGen)?.setOnClickListener {
            showBelongsToCityListDialog()
        }

        /*
         * button update to click listener
         */
        view?.findViewById<Button?>(R.id.buttonUpdateGeneral)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(mActivity)
            validatedEnterData()
        }

        // disable profile created for spinner
        view!!.findViewById<Spinner>(R.id.spinnerProfileCreateForGen).isEnabled = false
    }


    /*
     * validated enter data here
     */
    private fun validatedEnterData() {

        // get value here
        val firstName = view!!.findViewById<EditText>(R.id.editTextFirstNameGen)
            .text.toString().trim()
        val lastName = view!!.findViewById<EditText>(R.id.editTextLastNameGen)
            .text.toString().trim()
        // These values are not trimmed, unlike names and email. Text of only spaces still fails
        // the isBlank checks, but other text is stored with any surrounding spaces.
        val dob = view!!.findViewById<EditText>(R.id.editTextDOBGen)
            .text.toString()
        val time = view!!.findViewById<EditText>(R.id.editTextDOBTimeGen)
            .text.toString()
        val place = view!!.findViewById<EditText>(R.id.editTextDOBPlaceGen)
            .text.toString()
        val email = view!!.findViewById<EditText>(R.id.editTextEmailGen)
            .text.toString().trim()
        val mobileNo = view!!.findViewById<EditText>(R.id.editTextMobileNoGen)
            .text.toString()
        val currentState = view!!.findViewById<EditText>(R.id.editTextCurrentStateGen)
            .text.toString()
        val currentCity = view!!.findViewById<EditText>(R.id.editTextCurrentCityGen)
            .text.toString()
        val belongsToState = view!!.findViewById<EditText>(R.id.editTextBelongsToStateGen)
            .text.toString()
        val belongsToCity = view!!.findViewById<EditText>(R.id.editTextBelongsToCityGen)
            .text.toString()
        val hobbies = view!!.findViewById<EditText>(R.id.editTextHobbiesGen)
            .text.toString()

        // Both values are taken from the stored profile and override whatever the spinners
        // reported. Both spinners are disabled, so the stored values are the only source.
        profileCreateForGen = mActivity?.userProfileDTO?.basic!!.createdFor
        genderGen = mActivity?.userProfileDTO?.basic!!.gender

        // validated profile created for field here
        if (profileCreateForGen.isNullOrBlank() || profileCreateForGen == getString(R.string.hint_select)) {
            // A stored value equal to the hint_select placeholder counts as unset, just as null or
            // blank do.
            SneakerUtils.error(activity!!, getString(R.string.error_profile_created_for))
            return
        }

        // validated for first name field here
        else if (firstName.isBlank()) {
            // The checks run in a fixed order. The first failure shows one message and returns, so
            // later fields are checked only once the earlier ones pass.
            SneakerUtils.error(activity!!, getString(R.string.error_first_name))
            view!!.findViewById<EditText>(R.id.editTextFirstNameGen).requestFocus()
            return
        }

        // validated for last name field here
        else if (lastName.isBlank()) {
            SneakerUtils.error(activity!!, getString(R.string.error_last_name))
            view!!.findViewById<EditText>(R.id.editTextLastNameGen).requestFocus()
            return
        }

        // validated for gender field here
        else if (genderGen.isNullOrBlank() || genderGen == getString(R.string.hint_select)) {
            SneakerUtils.error(activity!!, getString(R.string.error_gender))
            view!!.findViewById<EditText>(R.id.editTextDOBGen).requestFocus()
            return
        }

        // validated for date of birth field here
        else if (dob.isBlank()) {
            SneakerUtils.error(activity!!, getString(R.string.error_date_of_birth))
            view!!.findViewById<EditText>(R.id.editTextDOBGen).requestFocus()
            return
        }

        // validated for age according to gender here
        if (genderGen == "Male") {
            // Male limit: an age of 21 or less is rejected, so 21 fails and 22 passes. This only
            // applies when a date was picked on this screen, since userAgeGen is null otherwise.
            if (!userAgeGen.isNullOrBlank() && userAgeGen!!.toInt() <= 21) {
                SneakerUtils.error(activity!!, getString(R.string.error_male_age_limit))
                return
            }
        } else if (genderGen == "Female") {
            // Female limit: an age of 18 or less is rejected, so 18 fails and 19 passes. Any other
            // gender string gets no age check.
            if (!userAgeGen.isNullOrBlank() && userAgeGen!!.toInt() <= 18) {
                SneakerUtils.error(activity!!, getString(R.string.error_female_Age_limit))
                return
            }
        }

        // validated for email format here
        if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // Email is optional: an empty value skips the pattern test, and only a non-empty one
            // must match Patterns.EMAIL_ADDRESS.
            SneakerUtils.error(activity!!, getString(R.string.error_invalid_email))
            view!!.findViewById<EditText>(R.id.editTextEmailGen).requestFocus()
            return
        }

        // validated for mobileNo required field here
        else if (mobileNo.isBlank()) {
            SneakerUtils.error(activity!!, getString(R.string.error_mobile))
            view!!.findViewById<EditText>(R.id.editTextMobileNoGen).requestFocus()
            return
        }

        // validated for State as living in field here
        else if (currentState.isBlank()) {
            // The state and city checks focus no field, because those fields open dialogs instead
            // of taking typing.
            SneakerUtils.error(activity!!, getString(R.string.error_state_living_in))
            return
        }

        // validated for City as Living in field here
        else if (currentCity.isBlank()) {
            SneakerUtils.error(activity!!, getString(R.string.error_city_living_in))
            return
        }

        // validated for belongs to state field here
        else if (belongsToState.isBlank()) {
            SneakerUtils.error(activity!!, getString(R.string.error_belongs_to_state))
            return
        }

        // validated for belongs to city field here
        else if (belongsToCity.isBlank()) {
            SneakerUtils.error(activity!!, getString(R.string.error_belongs_to_city))
            return
        }

        // set data in userProfileDto here
        if (profileCreateForGen.isNullOrEmpty().not())
            // Every value is written into the activity's shared DTO before the network check, so
            // that copy keeps the edits even when nothing is sent.
            mActivity?.userProfileDTO?.basic!!.createdFor = profileCreateForGen
        mActivity?.userProfileDTO?.basic!!.firstName = firstName
        mActivity?.userProfileDTO?.basic!!.lastName = lastName
        mActivity?.userProfileDTO?.basic!!.dob = dob
        if (time.isNotEmpty())
            // The time is stored joined to the date: dob 1995-04-12 and time 07:05:00 give
            // 1995-04-12T07:05:00, and setUpDataToView splits on T to show the time again. An
            // empty time leaves the stored timeOfBirth unchanged.
            mActivity?.userProfileDTO?.basic!!.timeOfBirth = "${dob}T$time"
        mActivity?.userProfileDTO?.basic!!.placeOfBirth = place
        mActivity?.userProfileDTO?.basic!!.email = email
        mActivity?.userProfileDTO?.basic!!.mobileNo = mobileNo
        mActivity?.userProfileDTO?.basic!!.currentState = currentState
        mActivity?.userProfileDTO?.basic!!.currentCity = currentCity
        mActivity?.userProfileDTO?.basic!!.belongsToState = belongsToState
        mActivity?.userProfileDTO?.basic!!.belongsToCity = belongsToCity
        mActivity?.userProfileDTO?.basic!!.hobbies = hobbies

        // call api here
        if (AppAndroidUtils.isNetWorkAvailable()) {
            // Without a network nothing is sent, and no message is shown here.
            callProfileAPI(mActivity?.userProfileDTO?.basic!!)
        }
    }

    /*
     * update the general profile API here
     */
    private fun callProfileAPI(basicDTO: BasicDTO) {
        // The wait dialog is shown before the request and hidden on both the success and the
        // failure path.
        showWaitDialog()
        FenleLiaApplication.apiHelper!!.putUpdateUserPersonalProfile(object :
            BaseAPIHelperAuth.OnRequestComplete<BasicDTO> {
            override fun onSuccess(`object`: BasicDTO) {
                hideWaitDialog()
                if (isAttachedToActivity()) SneakerUtils.success(
                    activity!!,
                    getString(R.string.hint_profile_successfully_update)
                )
                // The account is reloaded only after a successful update, also when the screen
                // has gone meanwhile. The wait dialog is hidden before the message is shown.
                callAccountAPI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                // An error appears only when the server gave a message and the fragment is still
                // attached, so a failure without text is silent.
                if (errorMessage.isNullOrEmpty().not() && isAttachedToActivity()) {
                    SneakerUtils.error(activity!!, errorMessage!!)
                }
            }
        }, basicDTO)
    }


    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * parent is cast to Spinner and matched by id, and only the two spinners registered in
     * setUpOnClickListener are handled. The values read here are replaced from the stored profile
     * in validatedEnterData.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        AppAndroidUtils.hideKeyboard(mActivity)
        when ((parent as Spinner).id) {
            R.id.spinnerProfileCreateForGen -> {
                profileCreateForGen = this.view!!.findViewById<Spinner>(R.id.spinnerProfileCreateForGen)
                    .selectedItem.toString()
            }
            R.id.spinnerGenderGen -> {
                genderGen =
                    this.view!!.findViewById<Spinner>(R.id.spinnerGenderGen).selectedItem.toString()
            }
        }
    }

    /*
     * set data to views here
     */
    fun setUpDataToView() {
        // Gender is locked, as the created-for spinner is in setUpOnClickListener, so both
        // spinners only display the stored values.
        view?.findViewById<Spinner?>(R.id.spinnerGenderGen)?.isEnabled = false

        // set data to profile create for spinner here
        val createdForAdapter = ArrayAdapter(
            mActivity!!, R.layout.layout_simple_spinner_item,
            enumDTO.createdFor
        )
        // Both spinners take their items from the enumDTO lists and use the same item and dropdown
        // layouts.
        createdForAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        view?.findViewById<Spinner?>(R.id.spinnerProfileCreateForGen)?.adapter = createdForAdapter
        // Selects the entry equal to the stored createdFor. If the stored value is empty or
        // matches no entry, the spinner stays at its first position.
        if (!mActivity?.userProfileDTO?.basic?.createdFor.isNullOrEmpty()) {
            for (item in enumDTO.createdFor) {
                if (mActivity?.userProfileDTO?.basic?.createdFor!! == item) {
                    // indexOf returns the first equal item, which is the same one the loop stopped
                    // on.
                    val index = enumDTO.createdFor.indexOf(item)
                    view?.findViewById<Spinner?>(R.id.spinnerProfileCreateForGen)?.setSelection(
                        index
                    ); break
                }
            }
        }

        // set data to first name field here
        view?.findViewById<EditText?>(R.id.editTextFirstNameGen)?.setText(mActivity?.userProfileDTO?.basic?.firstName)
        // set data to last name field here
        view?.findViewById<EditText?>(R.id.editTextLastNameGen)?.setText(mActivity?.userProfileDTO?.basic?.lastName)

        // set data to gender spinner here
        val gendersAdapter = ArrayAdapter(
            mActivity!!, R.layout.layout_simple_spinner_item,
            enumDTO.genders
        )
        gendersAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        view?.findViewById<Spinner?>(R.id.spinnerGenderGen)?.adapter = gendersAdapter
        // Gender is selected the same way, by an exact string match against enumDTO.genders.
        if (!mActivity?.userProfileDTO?.basic?.gender.isNullOrEmpty()) {
            for (item in enumDTO.genders) {
                if (mActivity?.userProfileDTO?.basic?.gender!! == item) {
                    val index = enumDTO.genders.indexOf(item)
                    view?.findViewById<Spinner?>(R.id.spinnerGenderGen)?.setSelection(index)
                    break
                }
            }
        }

        // set data to dob. field here
        view?.findViewById<EditText?>(R.id.editTextDOBGen)?.setText(mActivity?.userProfileDTO?.basic?.dob)

        // set data to dob. time field here
        if (!mActivity?.userProfileDTO?.basic?.timeOfBirth.isNullOrEmpty()) {
            // Shows the part after the first T of the stored value, so 1995-04-12T07:05:00 shows
            // 07:05:00. The value is expected in the date-T-time form that validatedEnterData
            // writes.
            view?.findViewById<EditText?>(R.id.editTextDOBTimeGen)
                ?.setText(mActivity?.userProfileDTO?.basic?.timeOfBirth!!.split('T')[1])
        }

        // set data to dob. place field here
        view?.findViewById<EditText?>(R.id.editTextDOBPlaceGen)
            ?.setText(mActivity?.userProfileDTO?.basic?.placeOfBirth)

        // set data to email field here
        view?.findViewById<EditText?>(R.id.editTextEmailGen)?.setText(mActivity?.userProfileDTO?.basic?.email)

        // set data to mobile No. field here
        view?.findViewById<EditText?>(R.id.editTextMobileNoGen)
            ?.setText(mActivity?.userProfileDTO?.basic?.mobileNo)

        // set data to current state field here
        view?.findViewById<EditText?>(R.id.editTextCurrentStateGen)
            ?.setText(mActivity?.userProfileDTO?.basic?.currentState)

        // set data to current city field here
        view?.findViewById<EditText?>(R.id.editTextCurrentCityGen)
            ?.setText(mActivity?.userProfileDTO?.basic?.currentCity)

        // set data to belongs to state field here
        view?.findViewById<EditText?>(R.id.editTextBelongsToStateGen)
            ?.setText(mActivity?.userProfileDTO?.basic?.belongsToState)

        // set data to belongs to city field here
        view?.findViewById<EditText?>(R.id.editTextBelongsToCityGen)
            ?.setText(mActivity?.userProfileDTO?.basic?.belongsToCity)

        // set data to hobbies field here
        view?.findViewById<EditText?>(R.id.editTextHobbiesGen)
            ?.setText(mActivity?.userProfileDTO?.basic?.hobbies)

        // set cursor at the end of edit text here
        view?.findViewById<EditText?>(R.id.editTextFirstNameGen)
            ?.setSelection(view?.findViewById<EditText?>(R.id.editTextFirstNameGen)?.text.toString().length)
        view?.findViewById<EditText?>(R.id.editTextLastNameGen)
            ?.setSelection(view?.findViewById<EditText?>(R.id.editTextLastNameGen)?.text.toString().length)
        view?.findViewById<EditText?>(R.id.editTextEmailGen)
            ?.setSelection(view?.findViewById<EditText?>(R.id.editTextEmailGen)?.text.toString().length)
        view?.findViewById<EditText?>(R.id.editTextMobileNoGen)
            ?.setSelection(view?.findViewById<EditText?>(R.id.editTextMobileNoGen)?.text.toString().length)
        view?.findViewById<EditText?>(R.id.editTextHobbiesGen)
            ?.setSelection(view?.findViewById<EditText?>(R.id.editTextHobbiesGen)?.text.toString().length)

        // set input for date picker field here
        view?.findViewById<EditText>(R.id.editTextDOBGen)?.inputType = InputType.TYPE_NULL
        // TYPE_NULL keeps the keyboard from editing the date and time, so only the pickers set
        // them.
        view?.findViewById<EditText>(R.id.editTextDOBTimeGen)?.inputType = InputType.TYPE_NULL

        // get city list for current and belongs to states her
        val currentState = view?.findViewById<EditText?>(R.id.editTextCurrentStateGen)?.text.toString()
        // If the view is gone, text is null and toString yields the text "null", which is not
        // empty. getCityByState then falls back to the state stored in the profile.
        if (currentState.isNotEmpty()) {
            // true sends the result to the list the current-city dialog reads.
            getCityByState(currentState, true)
        }
        val belongsToState = view?.findViewById<EditText?>(R.id.editTextBelongsToStateGen)?.text.toString()
        if (belongsToState.isNotEmpty()) {
            getCityByState(belongsToState, false)
        }

        // save profile created for and gender field value to app preference here
        AppPreferenceStorage.saveProfileCreatedForGender(gender = mActivity?.userProfileDTO?.basic?.gender)
        // Stores the profile's gender and createdFor in AppPreferenceStorage, not the spinner
        // values.
        AppPreferenceStorage.saveProfileCreatedFor(profileFor = mActivity?.userProfileDTO?.basic?.createdFor)
    }

    /**
     * Builds a new untitled dialog listing globalDTO.states. The tag current_state is the key that
     * onItemSelectedListener switches on.
     */
    private fun showCurrentStateListDialog() {
        dialogCurrentStateGen = Dialog(mActivity!!, R.style.MyAppDialog)
        dialogCurrentStateGen!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogCurrentStateGen!!.setContentView(R.layout.dialog_recycler_view)

        val title = dialogCurrentStateGen!!.findViewById(R.id.textViewTitle) as TextView
        val btnCancel = dialogCurrentStateGen!!.findViewById(R.id.buttonCancel) as TextView
        val searchBox = dialogCurrentStateGen!!.findViewById(R.id.editTextSearch) as android.widget.EditText
        val list = dialogCurrentStateGen!!.findViewById(R.id.recyclerView) as RecyclerView

        title.text = resourceToString(R.string.hint_current_state)
        list.layoutManager = GridLayoutManager(mActivity, 1)
        // The adapter receives the list as it is now. Text typed in the search box goes to a
        // watcher that holds this adapter.
        var adapter = DefaultSpinnerAdapter(globalDTO.states, this, "current_state")
        list.adapter = adapter

        searchBox.addTextChangedListener(UpdateProfileGeneralFragmentCurrentStateTextWatcher(adapter))

        // Cancel only dismisses the dialog, and the field keeps its previous value.
        btnCancel.setOnClickListener {
            dialogCurrentStateGen?.dismiss()
        }
        dialogCurrentStateGen?.show()
    }

    /**
     * Shows the cities last fetched for the current state. The adapter takes the field's list when
     * the dialog opens, so a fetch that ends later is seen only on the next open. Before any fetch
     * the list is empty.
     */
    private fun showCurrentCityListDialog() {
        dialogCurrentCityGen = Dialog(mActivity!!, R.style.MyAppDialog)
        dialogCurrentCityGen!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogCurrentCityGen!!.setContentView(R.layout.dialog_recycler_view)

        val title = dialogCurrentCityGen!!.findViewById(R.id.textViewTitle) as TextView
        val btnCancel = dialogCurrentCityGen!!.findViewById(R.id.buttonCancel) as TextView
        val searchBox = dialogCurrentCityGen!!.findViewById(R.id.editTextSearch) as android.widget.EditText
        val list = dialogCurrentCityGen!!.findViewById(R.id.recyclerView) as RecyclerView

        title.text = resourceToString(R.string.hint_current_city)
        list.layoutManager = GridLayoutManager(mActivity, 1)
        var adapter = DefaultSpinnerAdapter(belongsToCityListGen, this, "current_city")
        list.adapter = adapter

        searchBox.addTextChangedListener(UpdateProfileGeneralFragmentCurrentCityTextWatcher(adapter))

        btnCancel.setOnClickListener {
            dialogCurrentCityGen?.dismiss()
        }
        dialogCurrentCityGen?.show()
    }

    /**
     * Works like the current-state dialog, with the tag belongs_to_state.
     */
    private fun showBelongsToStateListDialog() {
        dialogBelongsToStateGen = Dialog(mActivity!!, R.style.MyAppDialog)
        dialogBelongsToStateGen!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogBelongsToStateGen!!.setContentView(R.layout.dialog_recycler_view)

        val title = dialogBelongsToStateGen!!.findViewById(R.id.textViewTitle) as TextView
        val btnCancel = dialogBelongsToStateGen!!.findViewById(R.id.buttonCancel) as TextView
        val searchBox = dialogBelongsToStateGen!!.findViewById(R.id.editTextSearch) as android.widget.EditText
        val list = dialogBelongsToStateGen!!.findViewById(R.id.recyclerView) as RecyclerView

        title.text = resourceToString(R.string.hint_belongs_to_state)
        list.layoutManager = GridLayoutManager(mActivity, 1)
        var adapter = DefaultSpinnerAdapter(globalDTO.states, this, "belongs_to_state")
        list.adapter = adapter

        searchBox.addTextChangedListener(UpdateProfileGeneralFragmentBelongsToStateTextWatcher(adapter))

        btnCancel.setOnClickListener {
            dialogBelongsToStateGen?.dismiss()
        }
        dialogBelongsToStateGen?.show()
    }

    /**
     * Shows currentCityListGen, which getCityByState fills for the belongs-to state.
     */
    private fun showBelongsToCityListDialog() {
        dialogBelongsToCityGen = Dialog(mActivity!!, R.style.MyAppDialog)
        dialogBelongsToCityGen!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogBelongsToCityGen!!.setContentView(R.layout.dialog_recycler_view)

        val title = dialogBelongsToCityGen!!.findViewById(R.id.textViewTitle) as TextView
        val btnCancel = dialogBelongsToCityGen!!.findViewById(R.id.buttonCancel) as TextView
        val searchBox = dialogBelongsToCityGen!!.findViewById(R.id.editTextSearch) as android.widget.EditText
        val list = dialogBelongsToCityGen!!.findViewById(R.id.recyclerView) as RecyclerView

        title.text = resourceToString(R.string.hint_belongs_to_city)
        list.layoutManager = GridLayoutManager(mActivity, 1)
        var adapter = DefaultSpinnerAdapter(currentCityListGen, this, "belongs_to_city")
        list.adapter = adapter

        searchBox.addTextChangedListener(UpdateProfileGeneralFragmentBelongsToCityTextWatcher(adapter))

        btnCancel.setOnClickListener {
            dialogBelongsToCityGen?.dismiss()
        }
        dialogBelongsToCityGen?.show()
    }

    /**
     * Handles picks from all four list dialogs, keyed by the tag each dialog's adapter was built
     * with.
     */
    override fun onItemSelectedListener(string: String, view: View, isType: String) {
        AppAndroidUtils.hideKeyboardFragment(activity, view)
        when (isType) {

            "current_state" -> {
                // Picking the placeholder clears the state text and shows the placeholder as the
                // hint.
                if (string == getString(R.string.hint_select)) {
                    this.view!!.findViewById<EditText>(R.id.editTextCurrentStateGen).hint = string
                    this.view!!.findViewById<EditText>(R.id.editTextCurrentStateGen).setText("")
                } else {
                    this.view!!.findViewById<EditText>(R.id.editTextCurrentStateGen).setText(string)
                }
                // Any state pick clears the city field and resets its hint, so a city from the
                // earlier state is not kept.
                this.view?.findViewById<EditText>(R.id.editTextCurrentCityGen)?.setText("")
                this.view?.findViewById<EditText>(R.id.editTextCurrentCityGen)?.hint = getString(R.string.hint_select)
                dialogCurrentStateGen!!.cancel()
                val state = this.view?.findViewById<EditText?>(R.id.editTextCurrentStateGen)?.text.toString()
                // After a placeholder pick the text is empty and no lookup runs, so the old city
                // list stays.
                if (state.isNotEmpty()) {
                    getCityByState(state, true)
                }
            }

            "belongs_to_city" -> {
                // A city pick only sets the text, and no lookup follows.
                this.view?.findViewById<EditText>(R.id.editTextBelongsToCityGen)?.setText(string)
                dialogBelongsToCityGen!!.cancel()
            }

            "belongs_to_state" -> {
                if (string == getString(R.string.hint_select)) {
                    this.view!!.findViewById<EditText>(R.id.editTextBelongsToStateGen).hint = string
                    this.view!!.findViewById<EditText>(R.id.editTextBelongsToStateGen).setText("")
                } else {
                    this.view!!.findViewById<EditText>(R.id.editTextBelongsToStateGen).setText(string)
                }
                this.view?.findViewById<EditText>(R.id.editTextBelongsToCityGen)?.setText("")
                this.view?.findViewById<EditText>(R.id.editTextBelongsToCityGen)?.hint = getString(R.string.hint_select)
                dialogBelongsToStateGen!!.cancel()
                val state = this.view?.findViewById<EditText?>(R.id.editTextBelongsToStateGen)?.text.toString()
                if (state.isNotEmpty()) {
                    getCityByState(state, false)
                }
            }

            "current_city" -> {
                this.view?.findViewById<EditText>(R.id.editTextCurrentCityGen)?.setText(string)
                dialogCurrentCityGen!!.cancel()
            }
        }
    }

    /**
     * Fetches the cities of a state and keeps them for the next city dialog. isCurrentCity decides
     * both the fallback state and which list field gets the result.
     */
    private fun getCityByState(state: String?, isCurrentCity: Boolean) {
        // a missing field text arrives as "null"; fall back to the stored profile state
        val stateValue = when (state) {
            "null" -> {
                if (isCurrentCity) {
                    mActivity?.userProfileDTO?.basic?.currentState
                } else {
                    mActivity?.userProfileDTO?.basic?.belongsToState
                }
            }
            else -> {
                state
            }
        }

        /*
         * Get city list for the state here
         */
        FenleLiaApplication.apiHelper!!.getCityByState(object :
            BaseAPIHelperAuth.OnRequestComplete<ArrayList<String>> {
            override fun onSuccess(`object`: ArrayList<String>) {
                if (isCurrentCity) {
                    // The list reference is replaced, not filled, so a dialog that is already open
                    // keeps its older list.
                    belongsToCityListGen = `object`
                } else {
                    currentCityListGen = `object`
                }

            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                if (errorMessage.isNullOrEmpty().not() && isAttachedToActivity()) {
                    SneakerUtils.error(activity!!, errorMessage!!)
                }
            }

        }, stateValue!!)
    }

    /*
     * openTimePickerDialog() used for open time picker dialog here
     */
    private fun openTimePickerDialog() {

        // Hides any keyboard left from the time field before the picker opens.
        AppAndroidUtils.hideKeyboardFragment(
            activity,
            view?.findViewById(R.id.editTextDOBTimeGen)
        )

        // Get Current Time
        val c = Calendar.getInstance()
        // The picker opens at the current hour and minute, in 24-hour mode.
        val mHour = c[Calendar.HOUR_OF_DAY]
        val mMinute = c[Calendar.MINUTE]

        // Launch Time Picker Dialog
        val timePickerDialog = TimePickerDialog(
            context,
            R.style.AppDatePickerTheme,
            { _, hourOfDay, minute ->
                val hours = if (hourOfDay > 9) hourOfDay.toString() else "0$hourOfDay"
                // Values below 10 get a leading zero, so 7:05 becomes 07:05:00. The seconds are
                // always 00.
                val minutes = if (minute > 9) minute.toString() else "0$minute"
                view!!.findViewById<EditText>(R.id.editTextDOBTimeGen)
                    .setText("$hours:$minutes:00")
            }, mHour, mMinute, true
        )
        timePickerDialog.show()
    }

    /*
     * openDatePickerDialog() used for open date picker dialog here
     */
    private fun openDatePickerDialog() {
        // Create a new instance of DatePickerDialog and show it
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        // Dates are written as yyyy-MM-dd with an English locale, so digits and separators do not
        // follow the device language.
        val c = Calendar.getInstance()

        val listener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            val newDate = Calendar.getInstance()
            // This is Calendar.set(year, month, day). The month is zero-based here, as in the
            // picker, which is why the age call gets month + 1: March 9 2000 arrives as 2000, 2, 9
            // and is written 2000-03-09.
            newDate[year, month] = day
            // The age is kept for validatedEnterData and also checked below.
            userAgeGen = AppAndroidUtils.getAgeFromDate(year, month + 1, day)
            view!!.findViewById<EditText>(R.id.editTextDOBGen)
                .setText(simpleDateFormat.format(newDate.time))

            // A date that is too young is written and then cleared, with an error. The limits are
            // the same as in validatedEnterData: 21 or less for Male, 18 or less for Female. A
            // null or other genderGen means no check.
            if (genderGen == "Male") {
                if (userAgeGen!!.toInt() <= 21) {
                    view!!.findViewById<EditText>(R.id.editTextDOBGen).setText("")
                    SneakerUtils.error(activity!!, resources.getString(R.string.error_male_age_limit))
                }
            } else if (genderGen == "Female") {
                if (userAgeGen!!.toInt() <= 18) {
                    view!!.findViewById<EditText>(R.id.editTextDOBGen).setText("")
                    SneakerUtils.error(activity!!, resources.getString(R.string.error_female_Age_limit))
                }
            }
        }
        // The picker opens 18 years before today, on the same month and day. No minimum or maximum
        // date is set, so any date can be picked.
        val year1 = c.get(Calendar.YEAR) - 18
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val dialog = DatePickerDialog(mActivity!!, R.style.AppDatePickerTheme, listener, year1, month, day)
        dialog.show()
    }


}
