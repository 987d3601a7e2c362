/*
 * Collects a user's desired-partner preferences from single-choice and multi-selection spinners
 * and sends them to the server as a PartnerDTO. onCreate loads the user, enum and global models
 * from AppPreferenceStorage, and the spinners are then filled from them. onItemSelected stores
 * each single-choice selection as text in the *Dsp fields, and a From age, height or weight choice
 * made by touch narrows the matching To list. Save reads those fields and the multi-selection
 * spinners, checks the required ones, converts heights to centimeters, builds the DTO and calls
 * the API; on success it runs callAccountAPICheckSteps after one second. Skip dismisses the
 * fragment and may open the social media sheet on MainActivity.
 */
package com.fenlelia.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.adapter.MultiSelectionSpinner
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.BTBaseFragment
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.PartnerDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class BTSUPartnerFragment : BTBaseFragment(), AdapterView.OnItemSelectedListener, MultiSelectionSpinner.SpinnerListenerEvent {

    /**
     * Set to true by touch listeners on the three From spinners and never reset. Selection
     * callbacks that fire while adapters are first laid out arrive while these are still false, so
     * they do not narrow the To lists; after the first touch, every later From selection does.
     */
    private var userIsInteractingFromAgeSpinner = false
    private var userIsInteractingFromHeightSpinner = false
    private var userIsInteractingFromWeigthSpinner = false

    /**
     * Text of the latest selected item in each single-choice spinner, written only by
     * onItemSelected and read at save time. Each stays null until its spinner reports a selection;
     * a field may hold the hint_select text when that entry is selected.
     */
    private var fromAgeDsp: String? = null
    private var toAgeDsp: String? = null
    private var fromHeightDsp: String? = null
    private var toHeightDsp: String? = null
    private var fromWeightDsp: String? = null
    private var toWeightDsp: String? = null
    private var physicalDsp: String? = null
    private var spectaclesDsp: String? = null
    private var nriDsp: String? = null
    private var smokingDsp: String? = null
    private var drinkingDsp: String? = null
    private var manglikDsp: String? = null
    private var incomeDsp: String? = null

    /**
     * Both the enums and global models must already be stored; the non-null assertions throw if
     * either preference is absent. enumDTO and globalDTO are read by every setup method below, so
     * they have to be assigned here before the view is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        user = User().stringToJson(AppPreferenceStorage.getUserModel())
        enumDTO = EnumDTO().stringToJson(AppPreferenceStorage.getEnumsModel()!!)
        globalDTO = GlobalDTO().stringToJson(AppPreferenceStorage.getGlobalModel()!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_signup_desired_partner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // runOnUiThread called from the new thread posts setUpDataToView to the main queue, and it
        // cannot run until onViewCreated returns. setUpOnClickListener therefore attaches the
        // selection listeners first, so the first selection reported after each adapter is set
        // reaches onItemSelected and fills the *Dsp fields.
        Thread {
            activity?.runOnUiThread {
                setUpDataToView()
            }
        }.start()
        setUpOnClickListener()
    }

    /**
     * Gives every single-choice spinner its own ArrayAdapter. The From and To spinners of a pair
     * start from the same source list but hold separate adapters, so the update*Spinner methods
     * can replace a To adapter without touching its From spinner. Both age spinners use
     * enumDTO.femaleAge.
     */
    fun setUpDataToView() {
        //SPINNER - FROM_AGE_DSP
        var adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.femaleAge)
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerFromAgeDsp)?.adapter = adapter
        //SPINNER - TO_AGE_DSP
        adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.femaleAge)
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerToAgeDsp)?.adapter = adapter
        //SPINNER - FROM_HEIGHT_DSP
        adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, AppAndroidUtils.getHeightInFeet())
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerFromHeightDsp)?.adapter = adapter
        //SPINNER - TO_HEIGHT_DSP
        adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, AppAndroidUtils.getHeightInFeet())
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerToHeightDsp)?.adapter = adapter
        //SPINNER - FROM_WEIGHT_DSP
        adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.weight)
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerFromWeightDsp)?.adapter = adapter
        //SPINNER - TO_WEIGHT_DSP
        adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.weight)
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerToWeightDsp)?.adapter = adapter
        //SPINNER - SPECTACLE_DSP
        adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.spectacles)
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerSpectaclesDsp)?.adapter = adapter
        // SPINNER - PHYSICAL_STATUS_DSP
        adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.physicalDisability)
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerPhysicalStatusDsp)?.adapter = adapter
        // SPINNER - NRI_DSP
        adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.nri)
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerNRIDsp)?.adapter = adapter
        // SPINNER - SMOKING_DSP
        adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.smoking)
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerSmokingDsp)?.adapter = adapter
        // SPINNER - DRINKING_DSP
        adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.drinking)
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerDrinkingDsp)?.adapter = adapter
        // SPINNER - MANGLIK_DSP
        adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.manglik)
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerManglikDsp)?.adapter = adapter
        // SPINNER - INCOME_DSP
        adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.income)
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerIncomeDsp)?.adapter = adapter
    }

    private fun setUpOnClickListener() {
        //CALL - ON_ITEM_SELECTED
        requireView().findViewById<Spinner>(R.id.spinnerFromAgeDsp)?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerToAgeDsp)?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerFromHeightDsp)?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerToHeightDsp)?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerFromWeightDsp)?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerToWeightDsp)?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerSpectaclesDsp)?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerPhysicalStatusDsp)?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerNRIDsp)?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerSmokingDsp)?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerDrinkingDsp)?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerManglikDsp)?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerIncomeDsp)?.onItemSelectedListener = this
        //MULTI-SELECTION SPINNERS WITH THEIR HINT TEXT
        requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerMaritalStatusDsp)?.setItems(enumDTO.maritalStatus, getString(R.string.hint_select_marital_status), this)
        requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerMotherTongueDsp)?.setItems(enumDTO.motherTongues, getString(R.string.hint_select_mother_tongue), this)
        requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerBloodGroupDsp)?.setItems(enumDTO.bloodGroup, getString(R.string.hint_select_blood_group), this)
        requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerEatingHabbitDsp)?.setItems(enumDTO.eatingHabits, getString(R.string.hint_select_eating_habits), this)
        requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerBodyTypeDsp)?.setItems(enumDTO.bodyType, getString(R.string.hint_select_body_type), this)
        requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerComplexionDsp)?.setItems(enumDTO.complexions, getString(R.string.hint_select_complexions), this)
        requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerHoroscopeDsp)?.setItems(enumDTO.horoscopes, getString(R.string.hint_select_horoscope), this)
        requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerOccupationDsp)?.setItems(globalDTO.occupations, getString(R.string.hint_select_occupatons), this)
        requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerEducationDsp)?.setItems(globalDTO.educations, getString(R.string.hint_select_educations), this)
        // Returning false lets the spinner still handle the touch and open its dropdown; the
        // lambda only marks that the user has touched this spinner.
        requireView().findViewById<Spinner>(R.id.spinnerFromAgeDsp)?.setOnTouchListener { v, event ->
            userIsInteractingFromAgeSpinner = true
            false
        }
        requireView().findViewById<Spinner>(R.id.spinnerFromHeightDsp)?.setOnTouchListener { v, event ->
            userIsInteractingFromHeightSpinner = true
            false
        }
        requireView().findViewById<Spinner>(R.id.spinnerFromWeightDsp)?.setOnTouchListener { v, event ->
            userIsInteractingFromWeigthSpinner = true
            false
        }
        requireView().findViewById<ImageView>(R.id.textViewBackDsp)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppAndroidUtils.hideKeyboard(activity)
                dismiss()
            }
        })
        // Dismisses without saving anything.
        requireView().findViewById<Button>(R.id.buttonSkipDsp)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppAndroidUtils.hideKeyboard(activity)
                dismiss()
                // Reads the user model again from preferences instead of the copy loaded in
                // onCreate. The cast requires the host activity to be MainActivity.
                if (!User().stringToJson(AppPreferenceStorage.getUserModel()).socialMedia!!) {
                    (activity as MainActivity).openSocialMediaBottomSheet()
                }

            }
        })
        requireView().findViewById<Button>(R.id.buttonSaveDsp)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppAndroidUtils.hideKeyboard(activity)
                validatedPartnerEnterData()
            }
        })
    }

    /**
     * Only marital status, mother tongue, From age and To age are required; each failed check
     * shows one error and returns before anything is built or sent. The remaining fields are
     * optional.
     */
    private fun validatedPartnerEnterData() {
        if (requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerMaritalStatusDsp)!!.getSelectedItemsAsString().isNullOrEmpty()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_marital_status))
            return
        }
        if (requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerMotherTongueDsp)!!.getSelectedItemsAsString().isNullOrEmpty()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_mother_tongue))
            return
        }
        // The hint entry counts as no selection, the same as null or empty.
        if (fromAgeDsp.isNullOrEmpty() || fromAgeDsp!! == getString(R.string.hint_select)) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_from_age))
            return
        }
        if (toAgeDsp.isNullOrEmpty() || toAgeDsp!! == getString(R.string.hint_select)) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_to_age))
            return
        }
        // Both ages are compared as integers. From 30 and To 25 gives 30 > 25 and shows the error;
        // equal ages pass.
        if (fromAgeDsp!!.toInt() > toAgeDsp!!.toInt()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_from_to_age))
            return
        }

        var partnerDTO = PartnerDTO()

        // ENGLISH symbols keep the decimal separator a dot whatever the device locale. The pattern
        // prints at most two decimals and drops trailing zeros, so 177.80 is written as 177.8.
        val symbols = DecimalFormatSymbols(Locale.ENGLISH)
        val df2 = DecimalFormat("####.##", symbols)

        // These start as the raw selection text, so a null or hint value passes through unchanged
        // whenever no conversion happens below.
        var fromHeightCm = fromHeightDsp
        var toHeightCm = toHeightDsp
        // Convert the selected feet/inch heights to centimeters
        if (!fromHeightDsp.isNullOrEmpty() && fromHeightDsp!! != getString(R.string.hint_select)) {
            // The foot mark becomes a dot and spaces are removed. For a value such as 5'10 the
            // text becomes 5.10, which is split into feet 5 and inches 10: 5 × 30.48 = 152.4 plus
            // 10 × 2.54 = 25.4, formatted as 177.8.
            var height = fromHeightDsp!!.replace("\'", ".").replace("..", "").replace(" ", "")
            var inch: String? = null
            // Inches are counted only when a part follows the dot; text such as 6 with no dot
            // yields feet alone, 6 × 30.48 = 182.88.
            if (height.trim().split(".").size > 1) {
                inch = height.trim().split(".")[1]
            }
            var feet: String = height.trim().split(".")[0]
            var feetInCm = feet.toDouble() * 30.48
            var inchInCm = 0.0
            if (inch != null) {
                inchInCm = inch.toDouble() * 2.54
            }
            height = df2.format(feetInCm + inchInCm)
            fromHeightCm = height
        }
        // If the text has no part after the split, [1] throws and is caught here. toHeightCm then
        // keeps the raw selection instead of centimeters.
        if (!toHeightDsp.isNullOrEmpty() && toHeightDsp!! != getString(R.string.hint_select)) {
            try {
                // Same steps as the From conversion, but reading the inch part without a size
                // check.
                var height = toHeightDsp!!.replace("\'", ".").replace("..", "").replace(" ", "")
                var inch = height.trim().split(".")[1]!!
                var feet: String = height.trim().split(".")[0]
                var feetInCm = feet.toDouble() * 30.48
                var inchInCm = inch.toDouble() * 2.54
                height = df2.format(feetInCm + inchInCm)
                toHeightCm = height
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        //AGE
        if (fromAgeDsp != getString(R.string.hint_select)) {
            partnerDTO.fromAge = fromAgeDsp
        }
        if (fromAgeDsp != getString(R.string.hint_select)) {
            partnerDTO.toAge = toAgeDsp
        }

        //WEIGHT
        if (fromWeightDsp != getString(R.string.hint_select)) {
            partnerDTO.fromWeight = fromWeightDsp
        }
        if (toWeightDsp != getString(R.string.hint_select)) {
            partnerDTO.toWeight = toWeightDsp
        }

        //HEIGHT
        if (toHeightDsp != getString(R.string.hint_select)) {
            partnerDTO.toHeight = toHeightCm
        }

        if (fromHeightDsp != getString(R.string.hint_select)) {
            partnerDTO.fromHeight = fromHeightCm
        }
        //bloodGroup
        if (requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerBloodGroupDsp)!!.getSelectedItemsAsString() != getString(R.string.hint_select)) {
            partnerDTO.bloodGroup = requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerBloodGroupDsp)!!.getSelectedItemsAsString()
        }
        //bodyType
        if (requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerBodyTypeDsp)!!.getSelectedItemsAsString() != getString(R.string.hint_select)) {
            partnerDTO.bodyType = requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerBodyTypeDsp)!!.getSelectedItemsAsString()
        }
        //spectacleDsp
        if (spectaclesDsp != getString(R.string.hint_select)) {
            // Spectacles, physical status, NRI and manglik go through getValueBooleanFromYesNo,
            // while smoking, drinking and income are sent as the raw selected text.
            partnerDTO.spectacles = AppAndroidUtils.getValueBooleanFromYesNo(spectaclesDsp)
        }
        //complexion
        if (requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerComplexionDsp)!!.getSelectedItemsAsString() != getString(R.string.hint_select)) {
            partnerDTO.complexion = requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerComplexionDsp)!!.getSelectedItemsAsString()
        }
        //physical
        if (physicalDsp != getString(R.string.hint_select)) {
            partnerDTO.physicalDisabilities = AppAndroidUtils.getValueBooleanFromYesNo(physicalDsp)
        }
        //nri
        if (nriDsp != getString(R.string.hint_select)) {
            partnerDTO.nri = AppAndroidUtils.getValueBooleanFromYesNo(nriDsp)
        }
        //smoking
        if (smokingDsp != getString(R.string.hint_select)) {
            partnerDTO.smoking = smokingDsp
        }
        //drinking
        if (drinkingDsp != getString(R.string.hint_select)) {
            partnerDTO.drinking = drinkingDsp
        }
        //diet
        if (requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerEatingHabbitDsp)!!.getSelectedItemsAsString() != getString(R.string.hint_select)) {
            partnerDTO.diet = requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerEatingHabbitDsp)!!.getSelectedItemsAsString()
        }
        //maritalStatus
        if (requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerMaritalStatusDsp)!!.getSelectedItemsAsString() != getString(R.string.hint_select)) {
            partnerDTO.maritalStatus = requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerMaritalStatusDsp)!!.getSelectedItemsAsString()
        }
        //motherTongue
        if (requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerMotherTongueDsp)!!.getSelectedItemsAsString() != getString(R.string.hint_select)) {
            partnerDTO.motherTongue = requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerMotherTongueDsp)!!.getSelectedItemsAsString()
        }
        //horoScopeSign
        if (requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerHoroscopeDsp)!!.getSelectedItemsAsString() != getString(R.string.hint_select)) {
            partnerDTO.horoScopeSign = requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerHoroscopeDsp)!!.getSelectedItemsAsString()
        }
        //manglik
        if (manglikDsp != getString(R.string.hint_select)) {
            partnerDTO.manglik = AppAndroidUtils.getValueBooleanFromYesNo(manglikDsp)
        }
        //education
        if (requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerEducationDsp)!!.getSelectedItemsAsString() != getString(R.string.hint_select)) {
            partnerDTO.education = requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerEducationDsp)!!.getSelectedItemsAsString()
        }
        //occuption
        if (requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerOccupationDsp)!!.getSelectedItemsAsString() != getString(R.string.hint_select)) {
            partnerDTO.occupation = requireView().findViewById<MultiSelectionSpinner>(R.id.spinnerOccupationDsp)!!.getSelectedItemsAsString()
        }
        //income
        if (incomeDsp != getString(R.string.hint_select)) {
            partnerDTO.income = incomeDsp
        }

        // The request is sent only when AppAndroidUtils.isNetWorkAvailable() returns true;
        // otherwise the method returns after building the DTO without sending it.
        if (AppAndroidUtils.isNetWorkAvailable()) callUpdatePartnerProfileAPI(partnerDTO)
    }

    /**
     * Shows the wait dialog before the request, and both callbacks hide it before showing any
     * message. The DTO is passed as the last argument of createUserPartnerProfile, after the
     * callback object.
     */
    private fun callUpdatePartnerProfileAPI(partnerDTO: PartnerDTO) {
        showWaitDialog()
        FenleLiaApplication.getApiHelper()!!.createUserPartnerProfile(object : BaseAPIHelperAuth.OnRequestComplete<PartnerDTO> {
            override fun onSuccess(`object`: PartnerDTO) {
                hideWaitDialog()
                SneakerUtils.success(mFragment!!, getString(R.string.hint_partner_preference_successfully_update))
                // The success message is shown at once; callAccountAPICheckSteps runs one second
                // later through a Handler.
                Handler().postDelayed({ callAccountAPICheckSteps() }, 1000)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                // A non-empty server message is shown as given; a null or empty one falls back to
                // the generic apology string.
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(mFragment!!, errorMessage)
                } else {
                    SneakerUtils.error(mFragment!!, resources.getString(R.string.hint_we_apologize_for_the_inconvenience))
                }
            }

        }, partnerDTO)
    }

    /**
     * One listener serves all thirteen single-choice spinners; the branch is chosen by the id of
     * the reporting spinner, and the value is read from that spinner's selected item as text.
     * Because setting a new adapter on a To spinner resets its selection, the update*Spinner
     * methods lead to a later call here that stores the To list's first entry.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppAndroidUtils.hideKeyboard(activity)
        var spinner = parent as Spinner;
        if (spinner.id == R.id.spinnerFromAgeDsp) {
            fromAgeDsp = requireView().findViewById<Spinner>(R.id.spinnerFromAgeDsp)!!.selectedItem.toString()
            // Rebuilds the To list only after the user has touched the From spinner, so selections
            // reported during setup keep the full To list.
            if (userIsInteractingFromAgeSpinner)
                updateToAgeSpinner()
        } else if (spinner.id == R.id.spinnerToAgeDsp) {
            toAgeDsp = requireView().findViewById<Spinner>(R.id.spinnerToAgeDsp)!!.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerFromHeightDsp) {
            fromHeightDsp = requireView().findViewById<Spinner>(R.id.spinnerFromHeightDsp)!!.selectedItem.toString()
            if (userIsInteractingFromHeightSpinner)
                updateToHeightSpinner()
        } else if (spinner.id == R.id.spinnerToHeightDsp) {
            toHeightDsp = requireView().findViewById<Spinner>(R.id.spinnerToHeightDsp)!!.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerFromWeightDsp) {
            fromWeightDsp = requireView().findViewById<Spinner>(R.id.spinnerFromWeightDsp)!!.selectedItem.toString()
            if (userIsInteractingFromWeigthSpinner)
                updateToWeightSpinner()
        } else if (spinner.id == R.id.spinnerToWeightDsp) {
            toWeightDsp = requireView().findViewById<Spinner>(R.id.spinnerToWeightDsp)!!.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerSpectaclesDsp) {
            spectaclesDsp = requireView().findViewById<Spinner>(R.id.spinnerSpectaclesDsp)!!.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerPhysicalStatusDsp) {
            physicalDsp = requireView().findViewById<Spinner>(R.id.spinnerPhysicalStatusDsp)!!.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerNRIDsp) {
            nriDsp = requireView().findViewById<Spinner>(R.id.spinnerNRIDsp)!!.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerSmokingDsp) {
            smokingDsp = requireView().findViewById<Spinner>(R.id.spinnerSmokingDsp)!!.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerDrinkingDsp) {
            drinkingDsp = requireView().findViewById<Spinner>(R.id.spinnerDrinkingDsp)!!.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerManglikDsp) {
            manglikDsp = requireView().findViewById<Spinner>(R.id.spinnerManglikDsp)!!.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerIncomeDsp) {
            incomeDsp = requireView().findViewById<Spinner>(R.id.spinnerIncomeDsp)!!.selectedItem.toString()
        }
    }

    /**
     * Rebuilds the To weight list from enumDTO.weight with only the entries numerically greater
     * than the From weight, leaving out the hint entry. Every other entry must parse as a Double.
     * For a From value of 60, entries 60 and below are dropped and 61 and up remain if listed.
     */
    private fun updateToWeightSpinner() {
        if (!fromWeightDsp.isNullOrEmpty() && fromWeightDsp!! != getString(R.string.hint_select)) {
            var updatedList = ArrayList<String>()
            for (space: String in enumDTO.weight) {
                if (space != getString(R.string.hint_select)) {
                    if (fromWeightDsp!!.toDouble() < space.toDouble()) {
                        updatedList.add(space)
                    }
                }
            }
            var adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, updatedList)
            adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
            requireView().findViewById<Spinner>(R.id.spinnerToWeightDsp)!!.let { it.adapter = adapter }
        }
    }

    /**
     * Height texts are compared by their position in getHeightInFeet rather than by value, so the
     * To list keeps every entry that follows the selected From height. If the From text is not
     * found, indexOf gives -1 and every entry is kept; repeated entries all take the position of
     * their first copy.
     */
    private fun updateToHeightSpinner() {
        if (!fromHeightDsp.isNullOrEmpty() && fromHeightDsp!! != getString(R.string.hint_select)) {
            var updatedList = ArrayList<String>()
            var fromIndex = AppAndroidUtils.getHeightInFeet().indexOf(fromHeightDsp!!)
            for (index: String in AppAndroidUtils.getHeightInFeet()) {
                var currentIndex = AppAndroidUtils.getHeightInFeet().indexOf(index)
                if (fromIndex < currentIndex) {
                    updatedList.add(index)
                }
            }
            var adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, updatedList)
            adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
            requireView().findViewById<Spinner>(R.id.spinnerToHeightDsp)!!.let { it.adapter = adapter };
        }
    }

    /**
     * Works like updateToWeightSpinner on enumDTO.femaleAge. With a From age of 25 the new To list
     * starts at the first age above 25, so the To age can no longer equal the From age once this
     * has run.
     */
    private fun updateToAgeSpinner() {
        if (!fromAgeDsp.isNullOrEmpty() && fromAgeDsp!! != getString(R.string.hint_select)) {
            var updatedList = ArrayList<String>()
            for (space: String in enumDTO.femaleAge) {
                if (space != getString(R.string.hint_select)) {
                    if (fromAgeDsp!!.toDouble() < space.toDouble()) {
                        updatedList.add(space)
                    }
                }
            }
            var adapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, updatedList)
            adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
            // The new list has no hint entry, so after this the To age holds a real age instead of
            // the hint.
            requireView().findViewById<Spinner>(R.id.spinnerToAgeDsp)!!.let { it.adapter = adapter }
        }
    }

    /**
     * Leaves the stored *Dsp values unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Called by the multi-selection spinners registered in setUpOnClickListener with this fragment
     * as listener. The religion comparison has an empty branch, so no message changes any state
     * here.
     */
    override fun loadDependentSpinnerResult(message: String?) {
        if (message.equals(resources.getString(R.string.hint_select_religion), ignoreCase = true)) {
        }
    }
}
