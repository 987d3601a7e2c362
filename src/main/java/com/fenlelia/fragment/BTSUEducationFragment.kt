/*
 * Collects a user's qualification, occupation and income through three spinners, plus free-text
 * organization, farm and place fields, and sends them to the server as an EductionDTO. The cached
 * user, enum and global models are read from AppPreferenceStorage in onCreate, and the spinners
 * are filled from them. Each spinner pick is stored in a string field. On save, those fields are
 * checked and the request goes through FenleLiaApplication.apiHelper. The skip button closes the
 * sheet and opens the next unfinished signup sheet on MainActivity, chosen from flags on the
 * stored user. Header labels are prefixed with a phrase picked from the stored "profile created
 * for" value.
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
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.BTBaseFragment
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.EductionDTO
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.EditText
import com.fenlelia.view.TextView
import java.util.Locale

/**
 * The fragment is its own listener for all three spinners, and onItemSelected tells them apart by
 * view id.
 */
class BTSUEducationFragment : BTBaseFragment(), AdapterView.OnItemSelectedListener {
    /**
     * These three fields stay null until the matching spinner reports a selection. Validation
     * treats null, empty or the hint_select text as "not chosen".
     */
    private var qualificationEdu: String? = null
    private var occupationEdu: String? = null
    private var incomeEdu: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enums and global models must already be stored before this fragment is created,
        // because a missing value throws on the !! assertions.
        user = User().stringToJson(AppPreferenceStorage.getUserModel())
        enumDTO = EnumDTO().stringToJson(AppPreferenceStorage.getEnumsModel()!!)
        globalDTO = GlobalDTO().stringToJson(AppPreferenceStorage.getGlobalModel()!!)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_signup_education, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The background thread only posts setUpDataToView to the UI thread, so the adapters are
        // set after onViewCreated returns. That means the listeners from setUpOnClickListener are
        // already attached when the spinners first report their initial selection. If activity is
        // null at that moment, the spinners are never filled.
        Thread {
            activity?.runOnUiThread(Runnable {
                setUpDataToView()
            })
        }.start()
        setUpOnClickListener()
        updateEditTextHeader()
    }

    /**
     * Needs globalDTO.educations, globalDTO.occupations and enumDTO.income to be non-null. Each
     * item's toString is both what the spinner shows and what onItemSelected later stores.
     */
    fun setUpDataToView() {
        val spinnerQualificationEdu: Spinner = requireView().findViewById(R.id.spinnerQualificationEdu)!!
        val adapterQualification = ArrayAdapter(getActivity()!!, R.layout.layout_simple_spinner_item, globalDTO!!.educations!!)
        adapterQualification.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerQualificationEdu.adapter = adapterQualification
        val spinnerOccupationEdu: Spinner = requireView().findViewById(R.id.spinnerOccupationEdu)!!
        val adapterOccupation = ArrayAdapter(getActivity()!!, R.layout.layout_simple_spinner_item, globalDTO!!.occupations!!)
        adapterOccupation.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerOccupationEdu.adapter = adapterOccupation
        val spinnerIncomeEdu: Spinner = requireView().findViewById(R.id.spinnerIncomeEdu)!!
        val adapterIncomeEdu = ArrayAdapter(getActivity()!!, R.layout.layout_simple_spinner_item, enumDTO!!.income!!)
        adapterIncomeEdu.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerIncomeEdu.adapter = adapterIncomeEdu
    }


    /**
     * Only the seven exact, case-sensitive values below rewrite the headers. Any other stored
     * value, or none, leaves the layout's own header text.
     */
    private fun updateEditTextHeader(){
        if (!AppPreferenceStorage.getProfileCreatedFor().isNullOrEmpty()){
            when(AppPreferenceStorage.getProfileCreatedFor()!!){
                "Self" ->{
                    val textFor : String = getString(R.string.hint_your)
                    updateHeaderValue(textFor)
                }
                "Friend" ->{
                    val textFor : String = getString(R.string.hint_your_friend)
                    updateHeaderValue(textFor)
                }
                "Brother" ->{
                    val textFor : String = getString(R.string.hint_your_brother)
                    updateHeaderValue(textFor)
                }
                "Sister" ->{
                    val textFor : String = getString(R.string.hint_your_sister)
                    updateHeaderValue(textFor)
                }
                "Relative" ->{
                    val textFor : String = getString(R.string.hint_your_relative)
                    updateHeaderValue(textFor)
                }
                "Son" ->{
                    val textFor : String = getString(R.string.hint_your_son)
                    updateHeaderValue(textFor)
                }
                "Daughter" ->{
                    val textFor : String = getString(R.string.hint_your_daughter)
                    updateHeaderValue(textFor)
                }
            }
        }
    }
    /**
     * Joins the relation phrase and the field label with a space, for example hint_your plus
     * hint_income. A header id missing from the layout is skipped by the ?. call.
     */
    private fun updateHeaderValue(textForName : String){
        (requireView().findViewById(R.id.textViewQualificationHeader) as TextView?)?.setText("$textForName ${getString(R.string.hint_qualification)}")
        (requireView().findViewById(R.id.textViewOccupationHeader) as TextView?)?.setText("$textForName ${getString(R.string.hint_occupation)}")
        (requireView().findViewById(R.id.textViewOrganizationName) as TextView?)?.setText("$textForName ${getString(R.string.hint_organization_name)}")
        (requireView().findViewById(R.id.textViewFramDetails) as TextView?)?.setText("$textForName ${getString(R.string.hint_farm_details)}")
        (requireView().findViewById(R.id.textViewPlaceOfOccupationHeader) as TextView?)?.setText("$textForName ${getString(R.string.hint_place_of_occupation)}")
        (requireView().findViewById(R.id.textViewIncomeHeader) as TextView?)?.setText("$textForName ${getString(R.string.hint_income)}")
    }

    private fun setUpOnClickListener() {

        // The same listener is set on all three spinners, so one callback keeps all three
        // selection fields in step.
        val spinnerQualificationEdu = requireView().findViewById(R.id.spinnerQualificationEdu) as Spinner
        spinnerQualificationEdu.onItemSelectedListener = this

        val spinnerOccupationEdu = requireView().findViewById(R.id.spinnerOccupationEdu) as Spinner
        spinnerOccupationEdu.onItemSelectedListener = this

        val spinnerIncomeEdu = requireView().findViewById(R.id.spinnerIncomeEdu) as Spinner
        spinnerIncomeEdu.onItemSelectedListener = this

        val tvBackEdu = requireView().findViewById(R.id.textViewBackEdu) as ImageView
        // Back closes the sheet without saving anything.
        tvBackEdu.setOnClickListener {
            AppAndroidUtils.hideKeyboard(getActivity())
            dismiss()
        }

        val btnSkipEdu = requireView().findViewById(R.id.buttonSkipEdu) as Button
        // The user is re-read from preferences here rather than taken from the copy loaded in
        // onCreate, so the flags reflect what is stored now. The first false flag, in the order
        // fam, dsp, socialMedia, picks which sheet opens. If all three are true, no sheet opens. A
        // null flag throws on !!.
        btnSkipEdu.setOnClickListener {
            AppAndroidUtils.hideKeyboard(getActivity())
            dismiss()
            val user = User().stringToJson(AppPreferenceStorage.getUserModel())
            if (!user.fam!!) {
                (activity as MainActivity).openFamilyBottomSheet()
            }else{
                if (!user.dsp!!) {
                    (activity as MainActivity).openPartnerBottomSheet()
                }else{
                    if (!user.socialMedia!!) {
                        (activity as MainActivity).openSocialMediaBottomSheet()
                    }
                }
            }

        }

        val btnSaveEdu = requireView().findViewById(R.id.buttonSaveEdu) as Button
        // Save only validates; the request itself starts from validatedEducationEnterData.
        btnSaveEdu.setOnClickListener {
            AppAndroidUtils.hideKeyboard(getActivity())
            validatedEducationEnterData()
        }
    }

    /**
     * Checks qualification, then occupation, then income, and shows only the first error found.
     * The three text fields are optional and sent as typed, even when empty. A hidden field's text
     * is sent too, because visibility is not checked.
     */
    private fun validatedEducationEnterData() {
        val organizationNameEdu = requireView().findViewById(R.id.editTextOrganizationNameEdu) as EditText
        val organizationNameEduValue = organizationNameEdu.text.toString()

        val farmDetailsEdu = requireView().findViewById(R.id.editTextFarmDetailsEdu) as EditText
        val farmDetailsEduValue = farmDetailsEdu.text.toString()

        val placeOfOrganizationEdu = requireView().findViewById(R.id.editTextPlaceOfOrganizationEdu) as EditText
        val placeOfOrganizationEduValue = placeOfOrganizationEdu.text.toString()

        if ( qualificationEdu.isNullOrEmpty() || qualificationEdu == getString(R.string.hint_select)) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_qualification))
        } else if (occupationEdu.isNullOrEmpty() || occupationEdu == getString(R.string.hint_select)) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_occupation))
        } else if (incomeEdu.isNullOrEmpty() || incomeEdu == getString(R.string.hint_select)) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_income))
        } else {
            val educationDTO = EductionDTO()
            // After the checks above, these conditions always hold here, so qualification,
            // occupation and income are always copied into the DTO.
            if ( !qualificationEdu .isNullOrEmpty() && qualificationEdu != getString(R.string.hint_select)) {
                educationDTO.qualification = qualificationEdu
            }
            if ( !occupationEdu .isNullOrEmpty() && occupationEdu != getString(R.string.hint_select)) {
                educationDTO.occupation = occupationEdu
            }
            educationDTO.organizationName = organizationNameEduValue
            educationDTO.farmDetails = farmDetailsEduValue
            educationDTO.placeOfOccupation = placeOfOrganizationEduValue
            if (!incomeEdu.isNullOrEmpty() && incomeEdu != getString(R.string.hint_select)){educationDTO.income = incomeEdu}
            // With no network, the method returns silently: no request is made and no message is
            // shown.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                putUpdateEducationProfileDataAPI(educationDTO)
            }

        }
    }

    /**
     * The wait dialog shown here is hidden in both onSuccess and onFailure, so every reply,
     * success or failure, clears it.
     */
    private fun putUpdateEducationProfileDataAPI(eductionDTO: EductionDTO) {
        showWaitDialog()
        FenleLiaApplication.apiHelper?.createUserEductionProfile(
            object : BaseAPIHelperAuth.OnRequestComplete<EductionDTO> {
                override fun onSuccess(response: EductionDTO) {
                    hideWaitDialog()
                    SneakerUtils.success(mFragment!!, getString(R.string.hint_education_details_successfully_update))
                    // Handler() with no arguments binds to the current thread's looper.
                    // callAccountAPICheckSteps runs 1000 ms after the success message is shown.
                    Handler().postDelayed(Runnable {
                        callAccountAPICheckSteps()
                    }, 1000
                    )
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    // A null or empty server message falls back to the generic apology string.
                    if (errorMessage != null && errorMessage.isNotEmpty()) {
                        SneakerUtils.error(mFragment!!, errorMessage)
                    } else {
                        SneakerUtils.error(mFragment!!, resources.getString(R.string.hint_we_apologize_for_the_inconvenience))
                    }
                }
            }, eductionDTO
        )
    }

    /**
     * Reads selectedItem from the spinner looked up again by id, not from position, so the stored
     * text always matches what the spinner shows.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppAndroidUtils.hideKeyboard(getActivity())
        val spinner: Spinner? = parent as Spinner
        if (spinner!!.id == R.id.spinnerQualificationEdu) {
            val spinnerQualificationEdu: Spinner = requireView().findViewById(R.id.spinnerQualificationEdu)!!
            qualificationEdu = spinnerQualificationEdu.selectedItem.toString()

        }else if (spinner.id == R.id.spinnerOccupationEdu) {
            val spinnerOccupationEdu: Spinner = requireView().findViewById(R.id.spinnerOccupationEdu)!!
            // Both sides are lowercased with the default locale, so a selection of "FARMER" or
            // "farmer" matches "farmer". Any other value hides the farm details fields and shows
            // the organization fields, so switching away from Farmer restores the organization
            // inputs.
            occupationEdu = spinnerOccupationEdu.selectedItem.toString()

            // Farmers fill in farm details instead of an organization name
            if (occupationEdu!!.lowercase(Locale.getDefault()) ==
                "Farmer".lowercase(Locale.getDefault())
            ) {
                val textViewFramDetails = (requireView().findViewById(R.id.textViewFramDetails) as TextView)
                textViewFramDetails.visibility =View.VISIBLE
                val editTextFarmDetailsEdu = (requireView().findViewById(R.id.editTextFarmDetailsEdu) as EditText)
                editTextFarmDetailsEdu.visibility= View.VISIBLE

                val textViewOrganizationNameText = (requireView().findViewById(R.id.textViewOrganizationName) as TextView)
                textViewOrganizationNameText.visibility = View.GONE
                val editTextOrganizationNameEdu = (requireView().findViewById(R.id.editTextOrganizationNameEdu) as EditText)
                editTextOrganizationNameEdu.visibility = View.GONE
            }else{
                val textViewFramDetails = (requireView().findViewById(R.id.textViewFramDetails) as TextView)
                textViewFramDetails.visibility =View.GONE
                val editTextFarmDetailsEdu = (requireView().findViewById(R.id.editTextFarmDetailsEdu) as EditText)
                editTextFarmDetailsEdu.visibility= View.GONE

                val textViewOrganizationNameText = (requireView().findViewById(R.id.textViewOrganizationName) as TextView)
                textViewOrganizationNameText.visibility = View.VISIBLE
                val editTextOrganizationNameEdu = (requireView().findViewById(R.id.editTextOrganizationNameEdu) as EditText)
                editTextOrganizationNameEdu.visibility = View.VISIBLE
            }

        }else if (spinner.id == R.id.spinnerIncomeEdu) {
            // The income text is stored as is; validation later rejects it if it is the
            // hint_select text.
            val spinnerIncomeEdu: Spinner = requireView().findViewById(R.id.spinnerIncomeEdu)!!
            incomeEdu = spinnerIncomeEdu.selectedItem.toString()

        }
    }

    /**
     * The previous selection fields keep their values when nothing is selected.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
