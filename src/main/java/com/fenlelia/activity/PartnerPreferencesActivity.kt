/*
 * Loads the signed-in user's partner preferences from the server, shows them in spinners, lets the
 * user edit them, and saves the result back. onCreate parses the cached user, enum and global
 * models from preferences, then getMyProfile fetches the profile. On success it attaches listeners
 * and fills every spinner. Single-choice spinners report their text through onItemSelected into
 * the *Dsp fields, while multi-select spinners are read directly when saving. The update button
 * runs validatedPartnerEnterData, which copies everything into userProfileDTO.partner, chooses the
 * create or update call, refreshes the cached account, and closes the screen with a refresh
 * result.
 */
package com.fenlelia.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.google.gson.Gson
import com.fenlelia.R
import com.fenlelia.adapter.MultiSelectionSpinner
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.PartnerDTO
import com.fenlelia.model.User
import com.fenlelia.model.UserProfileDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.AppWaitDialog
import com.fenlelia.util.SneakerUtils
import kotlinx.android.synthetic.main.fragment_update_profile_desired_partner.*
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class PartnerPreferencesActivity : AppBaseActivity(), AdapterView.OnItemSelectedListener,
    MultiSelectionSpinner.SpinnerListenerEvent {
    /**
     * Text currently shown by each single-choice spinner. onItemSelected writes these and
     * validatedPartnerEnterData reads them. Each stays null until its spinner has reported a
     * selection.
     */
    private var fromAgeDsp: String? = null
    private var toAgeDsp: String? = null
    private var fromHeightDsp: String? = null
    private var toHeightDsp: String? = null
    private var fromWeightDsp: String? = null
    private var toWeightDsp: String? = null
    private var spectaclesDsp: String? = null
    private var physicalDsp: String? = null
    private var nriDsp: String? = null
    private var smokingDsp: String? = null
    private var drinkingDsp: String? = null
    private var manglikDsp: String? = null
    private var incomeDsp: String? = null
    private var subCastDsp: String? = null

    private var user: User = User()

    /**
     * enumDTO supplies the option lists for most spinners, and globalDTO supplies occupations and
     * educations. userProfileDTO is the server copy whose partner object is edited in place and
     * then sent.
     */
    private var enumDTO = EnumDTO()
    private var globalDTO = GlobalDTO()
    private var userProfileDTO = UserProfileDTO()

    private var mWaitDialog: AppWaitDialog? = null


    /**
     * The cached models must be parsed before getMyProfile runs, because its success callback
     * builds adapters and multi-select items from enumDTO and globalDTO.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_update_profile_desired_partner)

        this.mWaitDialog = AppWaitDialog(this)

        // Get User model from preference
        user = User().stringToJson(AppPreferenceStorage.getUserModel())

        // get Enum data from preference
        this.enumDTO = EnumDTO().stringToJson(AppPreferenceStorage.getEnumsModel()!!)
        // Both enum and global JSON must already be in preferences. If either is null, the !!
        // throws and the activity fails to start.
        this.globalDTO = GlobalDTO().stringToJson(AppPreferenceStorage.getGlobalModel()!!)

        setUpActionBar()

        getMyProfile()
    }

    /**
     * Get User Details from API and set it to model
     */
    private fun getMyProfile() {
        // The wait dialog stays up until one of the callbacks hides it. On failure no spinner gets
        // an adapter, and a message appears only when the server sent a non-empty one.
        showWaitDialog()
        FenleLiaApplication.apiHelper!!.getMyProfile(object :
            BaseAPIHelperAuth.OnRequestComplete<UserProfileDTO> {
            override fun onSuccess(result: UserProfileDTO) {
                hideWaitDialog()
                this@PartnerPreferencesActivity.userProfileDTO = result
                // Listeners are attached before data is shown, for two reasons. The multi-select
                // spinners need setItems before setUpDataToView can call setSelection on them.
                // Also, the single-choice spinners then report their initial positions to
                // onItemSelected, which fills the *Dsp fields even if the user never touches them.
                setUpOnClickListener()
                setUpDataToView()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(
                        this@PartnerPreferencesActivity,
                        errorMessage
                    )
                }
            }
        })
    }

    /**
     * Set Up Data to view
     */
    private fun setUpDataToView() {

        // Both age spinners use the same femaleAge list. Each spinner gets its own adapter so that
        // updateToAgeSpinner can later replace the to-list alone.
        var mAdapter = ArrayAdapter(this, R.layout.layout_simple_spinner_item, enumDTO.femaleAge)
        mAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerFromAgeDsp.adapter = mAdapter

        // Preselects the saved value by scanning for an equal entry and selecting its index. For a
        // list [hint, "21", "22"] and a saved fromAge "22", position 2 is selected. A value
        // missing from the list leaves position 0.
        if (!userProfileDTO.partner?.fromAge.isNullOrEmpty()) {
            for (S in enumDTO.femaleAge) {
                if (userProfileDTO.partner?.fromAge == S) {
                    spinnerFromAgeDsp.setSelection(enumDTO.femaleAge.indexOf(S))
                    break
                }
            }
        }

        mAdapter = ArrayAdapter(this, R.layout.layout_simple_spinner_item, enumDTO.femaleAge)
        mAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerToAgeDsp.adapter = mAdapter

        if (!userProfileDTO.partner?.toAge.isNullOrEmpty()) {
            for (S in enumDTO.femaleAge) {
                if (userProfileDTO.partner?.toAge == S) {
                    spinnerToAgeDsp.setSelection(enumDTO.femaleAge.indexOf(S))
                    break
                }
            }
        }

        val adapter =
            ArrayAdapter(this, R.layout.layout_simple_spinner_item, AppAndroidUtils.heightInFeet)
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerFromHeightDsp.adapter = adapter

        if (!userProfileDTO.partner?.fromHeight.isNullOrEmpty()) {
            for (S in AppAndroidUtils.heightInFeet) {

                if (AppAndroidUtils.getHeightCMToFeet(
                        userProfileDTO.partner?.fromHeight!!.toDouble()
                    ) == S
                ) {

                    spinnerFromHeightDsp.setSelection(AppAndroidUtils.heightInFeet.indexOf(S))
                    break
                }
            }
        }

        val adapterHeight =
            ArrayAdapter(this, R.layout.layout_simple_spinner_item, AppAndroidUtils.heightInFeet)
        adapterHeight.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerToHeightDsp.adapter = adapterHeight

        if (!userProfileDTO.partner?.toHeight.isNullOrEmpty()) {
            for (S in AppAndroidUtils.heightInFeet) {
                if (AppAndroidUtils.getHeightCMToFeet(
                        userProfileDTO.partner?.toHeight!!.toDouble()
                    ) == S
                ) {
                    spinnerToHeightDsp.setSelection(AppAndroidUtils.heightInFeet.indexOf(S))
                    break
                }
            }
        }

        mAdapter = ArrayAdapter(this, R.layout.layout_simple_spinner_item, enumDTO.weight)
        mAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerFromWeightDsp.adapter = mAdapter

        // Weight values are compared as raw strings, so the saved text must equal an entry of
        // enumDTO.weight exactly.
        if (!userProfileDTO.partner?.fromWeight.isNullOrEmpty()) {
            for (S in enumDTO.weight) {
                if (userProfileDTO.partner?.fromWeight == S) {
                    spinnerFromWeightDsp.setSelection(enumDTO.weight.indexOf(S))
                    break
                }
            }
        }

        mAdapter = ArrayAdapter(this, R.layout.layout_simple_spinner_item, enumDTO.weight)
        mAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerToWeightDsp.adapter = mAdapter

        if (!userProfileDTO.partner?.toWeight.isNullOrEmpty()) {
            for (S in enumDTO.weight) {
                if (userProfileDTO.partner?.toWeight == S) {
                    spinnerToWeightDsp.setSelection(enumDTO.weight.indexOf(S))
                    break
                }
            }
        }

        mAdapter =
            ArrayAdapter(this, R.layout.layout_simple_spinner_item, enumDTO.spectacles)
        mAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerSpectaclesDsp.adapter = mAdapter

        // The nullable Boolean maps to fixed positions: true selects index 1, false selects index
        // 2, and null keeps index 0. This assumes the spectacles option list is ordered that way.
        // The same rule is applied to physical disabilities, nri and manglik below.
        if (userProfileDTO.partner?.spectacles != null) {
            if (userProfileDTO.partner?.spectacles == true) {
                spinnerSpectaclesDsp.setSelection(1)
            } else {
                spinnerSpectaclesDsp.setSelection(2)
            }
        }

        mAdapter =
            ArrayAdapter(this, R.layout.layout_simple_spinner_item, enumDTO.physicalDisability)
        mAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerPhysicalStatusDsp.adapter = mAdapter

        if (userProfileDTO.partner?.physicalDisabilities != null) {
            if (userProfileDTO.partner?.physicalDisabilities == true) {
                spinnerPhysicalStatusDsp.setSelection(1)
            } else {
                spinnerPhysicalStatusDsp.setSelection(2)
            }
        }

        mAdapter = ArrayAdapter(this, R.layout.layout_simple_spinner_item, enumDTO.nri)
        mAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerNRIDsp.adapter = mAdapter

        if (userProfileDTO.partner?.nri != null) {
            if (userProfileDTO.partner?.nri == true) {
                spinnerNRIDsp.setSelection(1)
            } else {
                spinnerNRIDsp.setSelection(2)
            }
        }

        mAdapter = ArrayAdapter(this, R.layout.layout_simple_spinner_item, enumDTO.smoking)
        mAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerSmokingDsp.adapter = mAdapter

        // Smoking, drinking and income are stored as plain option text and preselected by exact
        // string match, like age and weight.
        if (!userProfileDTO.partner?.smoking.isNullOrEmpty()) {
            for (S in enumDTO.smoking) {
                if (userProfileDTO.partner?.smoking == S) {
                    spinnerSmokingDsp.setSelection(enumDTO.smoking.indexOf(S))
                    break
                }
            }
        }

        mAdapter = ArrayAdapter(this, R.layout.layout_simple_spinner_item, enumDTO.drinking)
        mAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerDrinkingDsp.adapter = mAdapter

        if (!userProfileDTO.partner?.drinking.isNullOrEmpty()) {
            for (S in enumDTO.drinking) {
                if (userProfileDTO.partner?.drinking == S) {
                    spinnerDrinkingDsp.setSelection(enumDTO.drinking.indexOf(S))
                    break
                }
            }
        }

        mAdapter = ArrayAdapter(this, R.layout.layout_simple_spinner_item, enumDTO.manglik)
        mAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerManglikDsp.adapter = mAdapter

        if (userProfileDTO.partner?.manglik != null) {
            if (userProfileDTO.partner?.manglik!!) {
                spinnerManglikDsp.setSelection(1)
            } else {
                spinnerManglikDsp.setSelection(2)
            }
        }

        mAdapter = ArrayAdapter(this, R.layout.layout_simple_spinner_item, enumDTO.income)
        mAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerIncomeDsp.adapter = mAdapter

        if (!userProfileDTO.partner?.income.isNullOrEmpty()) {
            for (S in enumDTO.income) {
                if (userProfileDTO.partner?.income == S) {
                    spinnerIncomeDsp.setSelection(enumDTO.income.indexOf(S))
                    break
                }
            }
        }

        // Multi-select values are stored as one comma-separated string. They are split into a list
        // and handed to the spinner, which must already have received its items from setItems in
        // setUpOnClickListener.
        if (!userProfileDTO.partner?.maritalStatus.isNullOrEmpty()) {
            val mList = AppAndroidUtils.getListFromStringByComma(userProfileDTO.partner?.maritalStatus!!)
            spinnerMaritalStatusDsp.setSelection(mList)
        }

        if (!userProfileDTO.partner?.motherTongue.isNullOrEmpty()) {
            val mList = AppAndroidUtils.getListFromStringByComma(userProfileDTO.partner?.motherTongue!!)
            spinnerMotherTongueDsp.setSelection(mList)
        }

        if (!userProfileDTO.partner?.bloodGroup.isNullOrEmpty()) {
            val mList = AppAndroidUtils.getListFromStringByComma(userProfileDTO.partner?.bloodGroup!!)
            spinnerBloodGroupDsp.setSelection(mList)
        }

        if (!userProfileDTO.partner?.diet.isNullOrEmpty()) {
            val mList = AppAndroidUtils.getListFromStringByComma(userProfileDTO.partner?.diet!!)
            spinnerEatingHabbitDsp.setSelection(mList)
        }

        if (!userProfileDTO.partner?.bodyType.isNullOrEmpty()) {
            val mList = AppAndroidUtils.getListFromStringByComma(userProfileDTO.partner?.bodyType!!)
            spinnerBodyTypeDsp.setSelection(mList)
        }

        if (!userProfileDTO.partner?.complexion.isNullOrEmpty()) {
            val mList = AppAndroidUtils.getListFromStringByComma(userProfileDTO.partner?.complexion!!)
            spinnerComplexionDsp.setSelection(mList)
        }

        if (!userProfileDTO.partner?.horoScopeSign.isNullOrEmpty()) {
            val mList = AppAndroidUtils.getListFromStringByComma(userProfileDTO.partner?.horoScopeSign!!)
            spinnerHoroscopeDsp.setSelection(mList)
        }

        if (!userProfileDTO.partner?.occupation.isNullOrEmpty()) {
            val mList = AppAndroidUtils.getListFromStringByComma(userProfileDTO.partner?.occupation!!)
            spinnerOccupationDsp.setSelection(mList)
        }

        if (!userProfileDTO.partner?.education.isNullOrEmpty()) {
            val mList = AppAndroidUtils.getListFromStringByComma(userProfileDTO.partner?.education!!)
            spinnerEducationDsp.setSelection(mList)
        }
    }


    /**
     * Set On click listener
     */
    private fun setUpOnClickListener() {
        // Every single-choice spinner shares this activity as its listener. onItemSelected tells
        // them apart by view id.
        this.spinnerFromAgeDsp.onItemSelectedListener = this
        this.spinnerToAgeDsp.onItemSelectedListener = this
        this.spinnerFromHeightDsp.onItemSelectedListener = this
        this.spinnerToHeightDsp.onItemSelectedListener = this
        this.spinnerFromWeightDsp.onItemSelectedListener = this
        this.spinnerToWeightDsp.onItemSelectedListener = this
        this.spinnerSpectaclesDsp.onItemSelectedListener = this
        this.spinnerPhysicalStatusDsp.onItemSelectedListener = this
        this.spinnerNRIDsp.onItemSelectedListener = this
        this.spinnerSmokingDsp.onItemSelectedListener = this
        this.spinnerDrinkingDsp.onItemSelectedListener = this
        this.spinnerManglikDsp.onItemSelectedListener = this
        this.spinnerIncomeDsp.onItemSelectedListener = this

        // Each multi-select spinner receives its options, a hint text, and this activity as the
        // SpinnerListenerEvent that loadDependentSpinnerResult implements.
        this.spinnerMaritalStatusDsp.setItems(
            enumDTO.maritalStatus, getString(R.string.hint_select_marital_status), this
        )

        this.spinnerMotherTongueDsp.setItems(
            enumDTO.motherTongues, getString(R.string.hint_select_mother_tongue), this
        )

        this.spinnerBloodGroupDsp.setItems(
            enumDTO.bloodGroup, getString(R.string.hint_select_blood_group), this
        )

        this.spinnerEatingHabbitDsp.setItems(
            enumDTO.eatingHabits, getString(R.string.hint_select_eating_habits), this
        )

        this.spinnerBodyTypeDsp.setItems(
            enumDTO.bodyType, getString(R.string.hint_select_body_type), this
        )

        this.spinnerComplexionDsp.setItems(
            enumDTO.complexions, getString(R.string.hint_select_complexions), this
        )

        this.spinnerHoroscopeDsp.setItems(
            enumDTO.horoscopes, getString(R.string.hint_select_horoscope), this
        )

        // Occupation and education options come from globalDTO rather than enumDTO.
        this.spinnerOccupationDsp.setItems(
            globalDTO.occupations, getString(R.string.hint_select_occupatons), this
        )
        this.spinnerEducationDsp.setItems(
            globalDTO.educations, getString(R.string.hint_select_educations), this
        )

        // Touching a "from" spinner sets its flag, so that from then on a selection change
        // rebuilds the matching "to" list. Before any touch, the programmatic selections made
        // while loading leave the "to" lists untouched. Returning false lets the spinner still
        // handle the touch and open. The flags are never reset.
        this.spinnerFromAgeDsp.setOnTouchListener { _: View?, _: MotionEvent? ->
            userIsInteractingFromAgeSpinner = true
            false
        }

        this.spinnerFromHeightDsp.setOnTouchListener { _: View?, _: MotionEvent? ->
            userIsInteractingFromHeightSpinner = true
            false
        }

        this.spinnerFromWeightDsp.setOnTouchListener { _: View?, _: MotionEvent? ->
            userIsInteractingFromWeigthSpinner = true
            false
        }

        //Checked the value and hit the call API
        buttonUpdateDsp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppAndroidUtils.hideKeyboard(this@PartnerPreferencesActivity)
                /**
                 * After getting proper result call the API
                 */
                validatedPartnerEnterData()
            }

        })
    }

    /**
     * Validated Partner data
     */
    private fun validatedPartnerEnterData() {

        // Only marital status, mother tongue and both ages are required. Every failed check shows
        // an error and returns before anything is written to the partner or sent.
        if (spinnerMaritalStatusDsp.selectedItemsAsString.isNullOrEmpty()) {
            SneakerUtils.error(this, getString(R.string.error_marital_status))
            return
        }

        if (spinnerMotherTongueDsp.selectedItemsAsString.isNullOrEmpty()) {
            SneakerUtils.error(this, getString(R.string.error_mother_tongue))
            return
        }

        if (fromAgeDsp.isNullOrEmpty() || fromAgeDsp == getString(R.string.hint_select)) {
            SneakerUtils.error(this, getString(R.string.error_from_age))
            return
        }
        if (toAgeDsp.isNullOrEmpty() || toAgeDsp == getString(R.string.hint_select)) {
            SneakerUtils.error(this, getString(R.string.error_to_age))
            return
        }

        // Both ages must parse as integers here, or toInt throws. For example, from "30" and to
        // "25" gives 30 > 25, so the error is shown.
        if (fromAgeDsp?.toInt()!! > toAgeDsp?.toInt()!!) {
            SneakerUtils.error(this, getString(R.string.error_from_to_age))
            return
        }

        val otherSymbol = DecimalFormatSymbols(Locale.ENGLISH)
        val df = DecimalFormat("####.##", otherSymbol)

        if (!fromHeightDsp.isNullOrEmpty() && fromHeightDsp != getString(R.string.hint_select)) {

            // Converts feet-and-inches text to centimetres. For an entry written as 5' 4'',
            // replacing ' gives "5. 4..", dropping ".." gives "5. 4", and removing spaces gives
            // "5.4". Splitting yields ["5","4"], so the result is 5*30.48 + 4*2.54 = 162.56,
            // stored as "162.56". The text must produce both a feet part and an inch part, or
            // strHeight[1] throws.
            val strReplace1 = fromHeightDsp?.replace("'", ".")
            val strReplace2 = strReplace1?.replace("..", "")
            val strReplace3 = strReplace2?.replace(" ", "")

            val strHeight = strReplace3!!.trim().split(".")

            val height =
                (strHeight[0].toDouble() * 30.48) + (strHeight[1].toDouble() * 2.54)

            userProfileDTO.partner?.fromHeight = df.format(height)
        }

        // Same conversion for the upper bound. For example, 5' 2'' becomes 152.4 + 5.08 = 157.48.
        if (!toHeightDsp.isNullOrEmpty() && toHeightDsp != getString(R.string.hint_select)) {
            val strReplace1 = toHeightDsp?.replace("'", ".")
            val strReplace2 = strReplace1?.replace("..", "")
            val strReplace3 = strReplace2?.replace(" ", "")

            val strHeight = strReplace3!!.trim().split(".")

            val height =
                (strHeight[0].toDouble() * 30.48) + (strHeight[1].toDouble() * 2.54)

            userProfileDTO.partner?.toHeight = df.format(height)
        }

        // Compares the centimetre strings just written above, and only when both heights were
        // chosen. With from 162.56 and to 157.48, 162.56 > 157.48 shows the error. Note that the
        // partner heights have already been overwritten by this point, even though the method
        // returns.
        if (!fromHeightDsp.isNullOrEmpty() && fromHeightDsp != getString(R.string.hint_select)) {
            if (!toHeightDsp.isNullOrEmpty() && toHeightDsp != getString(R.string.hint_select)) {
                if (userProfileDTO.partner?.fromHeight!!.toFloat() > userProfileDTO.partner?.toHeight!!.toFloat()) {
                    SneakerUtils.error(this, getString(R.string.error_from_to_height))
                    return
                }
            }
        }

        // A value equal to the hint text leaves the partner's stored field as it was. Any other
        // text, including null, is written.
        if (fromAgeDsp != getString(R.string.hint_select)) {
            userProfileDTO.partner?.fromAge = fromAgeDsp
        }
        if (toAgeDsp != getString(R.string.hint_select)) {
            userProfileDTO.partner?.toAge = toAgeDsp
        }

        if (fromWeightDsp != getString(R.string.hint_select)) {
            userProfileDTO.partner?.fromWeight = fromWeightDsp
        }
        if (toWeightDsp != getString(R.string.hint_select)) {
            userProfileDTO.partner?.toWeight = toWeightDsp
        }

        // Multi-select results overwrite the stored fields unconditionally, so clearing a spinner
        // clears that preference.
        userProfileDTO.partner?.bloodGroup = spinnerBloodGroupDsp.selectedItemsAsString

        userProfileDTO.partner?.bodyType = spinnerBodyTypeDsp.selectedItemsAsString

        // Boolean preferences are derived from the selected option text by
        // getValueBooleanFromYesNo, which mirrors the index 1/2 mapping used when loading.
        userProfileDTO.partner?.spectacles = AppAndroidUtils.getValueBooleanFromYesNo(spectaclesDsp)

        userProfileDTO.partner?.complexion = spinnerComplexionDsp.selectedItemsAsString

        userProfileDTO.partner?.physicalDisabilities = AppAndroidUtils.getValueBooleanFromYesNo(physicalDsp)

        userProfileDTO.partner?.nri = AppAndroidUtils.getValueBooleanFromYesNo(nriDsp)

        if (smokingDsp != getString(R.string.hint_select)) {
            userProfileDTO.partner?.smoking = smokingDsp
        }

        if (drinkingDsp != getString(R.string.hint_select)) {
            userProfileDTO.partner?.drinking = drinkingDsp
        }

        userProfileDTO.partner?.diet = spinnerEatingHabbitDsp.selectedItemsAsString

        userProfileDTO.partner?.maritalStatus = spinnerMaritalStatusDsp.selectedItemsAsString

        userProfileDTO.partner?.motherTongue = spinnerMotherTongueDsp.selectedItemsAsString

        if (subCastDsp != null && subCastDsp != getString(R.string.hint_select)) {
            userProfileDTO.partner?.subCast = subCastDsp
        }

        userProfileDTO.partner?.horoScopeSign = spinnerHoroscopeDsp.selectedItemsAsString

        userProfileDTO.partner?.manglik = AppAndroidUtils.getValueBooleanFromYesNo(manglikDsp)

        userProfileDTO.partner?.education = spinnerEducationDsp.selectedItemsAsString

        userProfileDTO.partner?.occupation = spinnerOccupationDsp.selectedItemsAsString

        if (incomeDsp != getString(R.string.hint_select)) {
            userProfileDTO.partner?.income = incomeDsp
        }

        // Without a network connection the method ends without a request. partner must be non-null
        // here or the !! throws. A partner that already has an id is updated, and one without an
        // id is created.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val mPartner = userProfileDTO.partner!!
            if(mPartner.id!=null){
                callUpdatePartnerProfileAPI(mPartner)
            }else{
                callCreatePartnerProfileAPI(mPartner)
            }
        }
    }

    /**
     * Call Partner Profile updation API
     */
    private fun callUpdatePartnerProfileAPI(mPartner: PartnerDTO) {
        // On success the wait dialog is left showing because callAccountAPI hides it. The server's
        // copy replaces the local partner. Failure falls back to a generic apology when no message
        // is given.
        showWaitDialog()
        FenleLiaApplication.apiHelper!!.updateUserPartnerProfile(
            object : BaseAPIHelperAuth.OnRequestComplete<PartnerDTO> {
                override fun onSuccess(result: PartnerDTO) {
                    userProfileDTO.partner = result
                    callAccountAPI()
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    if (!errorMessage.isNullOrEmpty()) {
                        SneakerUtils.error(
                            this@PartnerPreferencesActivity, errorMessage
                        )
                    } else {
                        SneakerUtils.error(
                            this@PartnerPreferencesActivity,
                            resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                        )
                    }
                }

            }, mPartner
        )
    }

    /**
     * Call Partner Profile creation API
     */
    private fun callCreatePartnerProfileAPI(mPartner: PartnerDTO) {
        // Storing the returned partner matters for later saves: if the server's copy carries an
        // id, another save from this screen takes the update path instead of creating again.
        showWaitDialog()
        FenleLiaApplication.apiHelper!!.createUserPartnerProfile(
            object : BaseAPIHelperAuth.OnRequestComplete<PartnerDTO> {
                override fun onSuccess(result: PartnerDTO) {
                    userProfileDTO.partner = result
                    callAccountAPI()
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    if (!errorMessage.isNullOrEmpty()) {
                        SneakerUtils.error(
                            this@PartnerPreferencesActivity, errorMessage
                        )
                    } else {
                        SneakerUtils.error(
                            this@PartnerPreferencesActivity,
                            resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                        )
                    }
                }

            }, mPartner
        )
    }

    /**
     * Call Account API
     */
    fun callAccountAPI() {
        // Runs after a successful create or update. It refetches the account and stores its JSON
        // in preferences for other screens to read. It then hides the dialog, shows success, and
        // 300 ms later calls onBackPressed, which returns REFRESH_CODE and finishes. A failure
        // here leaves the screen open even though the partner was already saved.
        FenleLiaApplication.apiHelper!!.getAccount(object :
            BaseAPIHelperAuth.OnRequestComplete<User> {
            override fun onSuccess(result: User) {
                val userDetail: String = Gson().toJson(result)
                AppPreferenceStorage.saveUserDetails(userDetail)
                hideWaitDialog()
                SneakerUtils.success(
                    this@PartnerPreferencesActivity, getString(R.string.hint_partner_preference_successfully_update)
                )

                Handler().postDelayed({
                    onBackPressed()
                }, 300)

            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(
                        this@PartnerPreferencesActivity, errorMessage
                    )
                }
            }
        })
    }

    /**
     * This is called both for user choices and for positions set by code, such as the first layout
     * after an adapter is assigned. That keeps each *Dsp field in step with what is displayed. A
     * "from" change rebuilds its "to" list only after the user has touched that "from" spinner.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppAndroidUtils.hideKeyboard(this)
        val mSpinner = parent as Spinner
        if (mSpinner.id == R.id.spinnerFromAgeDsp) {
            fromAgeDsp = spinnerFromAgeDsp.selectedItem.toString()

            if (userIsInteractingFromAgeSpinner) {
                updateToAgeSpinner()
            }
        } else if (mSpinner.id == R.id.spinnerToAgeDsp) {
            toAgeDsp = spinnerToAgeDsp.selectedItem.toString()
        } else if (mSpinner.id == R.id.spinnerFromHeightDsp) {
            fromHeightDsp = spinnerFromHeightDsp.selectedItem.toString()

            if (userIsInteractingFromHeightSpinner) {
                updateToHeightSpinner()
            }
        } else if (mSpinner.id == R.id.spinnerToHeightDsp) {
            toHeightDsp = spinnerToHeightDsp.selectedItem.toString()
        } else if (mSpinner.id == R.id.spinnerFromWeightDsp) {
            fromWeightDsp = spinnerFromWeightDsp.selectedItem.toString()

            if (userIsInteractingFromWeigthSpinner) {
                updateToWeightSpinner()
            }
        } else if (mSpinner.id == R.id.spinnerToWeightDsp) {
            toWeightDsp = spinnerToWeightDsp.selectedItem.toString()
        } else if (mSpinner.id == R.id.spinnerSpectaclesDsp) {
            spectaclesDsp = spinnerSpectaclesDsp.selectedItem.toString()
        } else if (mSpinner.id == R.id.spinnerPhysicalStatusDsp) {
            physicalDsp = spinnerPhysicalStatusDsp.selectedItem.toString()
        } else if (mSpinner.id == R.id.spinnerNRIDsp) {
            nriDsp = spinnerNRIDsp.selectedItem.toString()
        } else if (mSpinner.id == R.id.spinnerSmokingDsp) {
            smokingDsp = spinnerSmokingDsp.selectedItem.toString()
        } else if (mSpinner.id == R.id.spinnerDrinkingDsp) {
            drinkingDsp = spinnerDrinkingDsp.selectedItem.toString()
        } else if (mSpinner.id == R.id.spinnerManglikDsp) {
            manglikDsp = spinnerManglikDsp.selectedItem.toString()
        } else if (mSpinner.id == R.id.spinnerIncomeDsp) {
            incomeDsp = spinnerIncomeDsp.selectedItem.toString()
        }
    }

    /**
     * Set by the touch listeners in setUpOnClickListener and read in onItemSelected.
     */
    private var userIsInteractingFromAgeSpinner = false
    private var userIsInteractingFromHeightSpinner = false
    private var userIsInteractingFromWeigthSpinner = false


    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    //update to weight Spinner
    private fun updateToWeightSpinner() {

        // Nothing is rebuilt while no real weight is chosen.
        if (fromWeightDsp.isNullOrEmpty() || fromWeightDsp == getString(R.string.hint_select)) {
            return
        }

        // Keeps only weights strictly greater than the chosen lower bound, dropping the hint
        // entry. For a from weight of "60", the new to-list starts at the first entry above 60.
        // Every non-hint entry must parse as a number. Replacing the adapter discards the previous
        // upper choice, and the spinner's next selection report sets toWeightDsp to the first
        // entry shown.
        var mListTo: MutableList<String> = ArrayList()
        for (S in enumDTO.weight) {
            if (S != getString(R.string.hint_select)) {
                if (fromWeightDsp?.toDouble()!! < S.toDouble())
                    mListTo.add(S)
            }
        }

        val mAdapter =
            ArrayAdapter(this, R.layout.layout_simple_spinner_item, mListTo)
        mAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerToWeightDsp.adapter = mAdapter
    }

    //update to height Spinner
    private fun updateToHeightSpinner() {
        if (fromHeightDsp.isNullOrEmpty() || fromHeightDsp == getString(R.string.hint_select)) {
            return
        }

        // Height entries are text, so order is taken from list position rather than numeric value.
        // The new list holds every entry that comes after the chosen one. If fromHeightDsp is not
        // found, mIndexOf is -1 and the whole list is kept.
        var mListTo: MutableList<String> = ArrayList()
        val mIndexOf = AppAndroidUtils.heightInFeet.indexOf(fromHeightDsp!!)
        for (S in AppAndroidUtils.heightInFeet) {
            if (mIndexOf < AppAndroidUtils.heightInFeet.indexOf(S)) {
                mListTo.add(S)
            }
        }

        val mAdapter =
            ArrayAdapter(this, R.layout.layout_simple_spinner_item, mListTo)
        mAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerToHeightDsp.adapter = mAdapter
    }

    //update to age Spinner
    private fun updateToAgeSpinner() {

        if (fromAgeDsp.isNullOrEmpty() || fromAgeDsp == getString(R.string.hint_select)) {
            return
        }

        // Same rule as weight: only ages numerically above the chosen lower bound stay, and the
        // hint entry is excluded. For a from age of "25", the to-list begins at the first age
        // above 25.
        var mListTo: MutableList<String> = ArrayList()
        for (S in enumDTO.femaleAge) {
            if (S != getString(R.string.hint_select)) {
                if (fromAgeDsp?.toDouble()!! < S.toDouble())
                    mListTo.add(S)
            }
        }

        val mAdapter =
            ArrayAdapter(this, R.layout.layout_simple_spinner_item, mListTo)
        mAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerToAgeDsp.adapter = mAdapter
    }

    /**
     * Called by the multi-select spinners through the SpinnerListenerEvent that setItems
     * registered. The string is compared ignoring case.
     */
    override fun loadDependentSpinnerResult(string: String?) {

        if (string.equals(resources.getString(R.string.hint_select_religion), ignoreCase = true)) {

        }
    }

    /**
     * Set Up ActionBar
     */
    private fun setUpActionBar() {
        // Shows the up arrow, which onOptionsItemSelected routes to onBackPressed.
        val mActionBar = supportActionBar
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Returns true for every item, so each menu selection counts as handled even when it is not
     * home.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    /**
     * Sets REFRESH_CODE on every exit, whether or not anything was saved. This lets the caller
     * reload. The activity finishes directly rather than through the superclass, and the exit
     * animation is applied after finish.
     */
    override fun onBackPressed() {
        val intent = Intent()
        setResult(AppConstants.REFRESH_CODE, intent)

        finish()
        AppAndroidUtils.startTopToBottomAnimation(this)
    }

}
