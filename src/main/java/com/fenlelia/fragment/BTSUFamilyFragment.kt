/*
 * A bottom-sheet form that collects a user's family details: parents' names and occupations,
 * sibling counts, uncle and relatives, family type, income and where the family is based. Stored
 * JSON models loaded in onCreate supply the spinner lists. Each spinner reports its choice through
 * onItemSelected into a string field, while the text boxes are read only when Save is pressed.
 * validatedFamilyEnterData checks that sibling counts are consistent, copies the chosen values
 * into a FamilyDTO, rejects an all-empty form and sends the DTO through the application's API
 * helper. Back and Skip close the sheet, and Skip may also open another sheet in MainActivity,
 * chosen by flags on the stored user.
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
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.FamilyDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.EditText

/**
 * The fragment is the listener for all eight spinners, so a single onItemSelected tells them apart
 * by view id.
 */
class BTSUFamilyFragment : BTBaseFragment(), AdapterView.OnItemSelectedListener {

    /**
     * Each of these eight fields holds the text of the item last chosen in its spinner, and stays
     * null until that spinner reports a selection. When the form is saved, the hint_select string
     * counts as no choice.
     */
    private var fatherOccupationFam: String? = null
    private var motherOccupationFam: String? = null
    private var noOfMarriedBrothersFam: String? = null
    private var noOfMarriedSistersFam: String? = null
    private var sistersFam: String? = null
    private var brothersFam: String? = null
    private var familyTypeFam: String? = null
    private var familyIncomeFam: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // user, enumDTO and globalDTO are inherited fields rebuilt from JSON strings kept in
        // AppPreferenceStorage. The !! on the enums and global models throws if either was never
        // stored, so both must be saved before this sheet is created.
        user = User().stringToJson(AppPreferenceStorage.getUserModel())
        enumDTO = EnumDTO().stringToJson(AppPreferenceStorage.getEnumsModel()!!)
        globalDTO=GlobalDTO().stringToJson(AppPreferenceStorage.getGlobalModel()!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_signup_family, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The background thread only posts setUpDataToView back to the UI thread. The adapters are
        // therefore attached after onViewCreated has returned, which is after setUpOnClickListener
        // has already wired the listeners.
        Thread(Runnable {
            getActivity()?.runOnUiThread(Runnable {
                setUpDataToView()

            })
        }).start()

        //set click listener
        setUpOnClickListener()
    }

    /**
     * Builds one ArrayAdapter per spinner from the enumDTO lists, using the same item and dropdown
     * layouts for all eight. It has to run on the UI thread after the view exists, because
     * requireView throws when there is no view.
     */
    fun setUpDataToView() {
        // Create an ArrayAdapter using the enum values and a default spinner layout
        var adapterFather = ArrayAdapter(getActivity()!!, R.layout.layout_simple_spinner_item, enumDTO.fatherOccupation)
        // Specify the layout to use when the list of choices appears
        adapterFather.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        var spinnerFatherOccupationFam = requireView().findViewById<Spinner>(R.id.spinnerFatherOccupationFam)
        if (spinnerFatherOccupationFam != null) {
            spinnerFatherOccupationFam.adapter = adapterFather
        }

        // Create an ArrayAdapter using the enum values and a default spinner layout
        var adapterMother = ArrayAdapter(getActivity()!!, R.layout.layout_simple_spinner_item, enumDTO.montherOccupation)
        // Specify the layout to use when the list of choices appears
        adapterMother.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        var spinnerMotherOccupationFam = requireView().findViewById<Spinner>(R.id.spinnerMotherOccupationFam)
        if (spinnerMotherOccupationFam != null) {
            spinnerMotherOccupationFam.adapter = adapterMother
        }

        // Create an ArrayAdapter using the enum values and a default spinner layout
        var adapterBrothers = ArrayAdapter(getActivity()!!, R.layout.layout_simple_spinner_item, enumDTO.brothers)
        // Specify the layout to use when the list of choices appears
        adapterBrothers.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        var spinnerBrothersFam = requireView().findViewById<Spinner>(R.id.spinnerBrothersFam)
        if (spinnerBrothersFam != null) {
            spinnerBrothersFam.adapter = adapterBrothers
        }

        // Create an ArrayAdapter using the enum values and a default spinner layout
        var adapterSisters = ArrayAdapter(getActivity()!!, R.layout.layout_simple_spinner_item, enumDTO.sisters)
        // Specify the layout to use when the list of choices appears
        adapterSisters.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        var spinnerSistersFam = requireView().findViewById<Spinner>(R.id.spinnerSistersFam)
        if (spinnerSistersFam != null) {
            spinnerSistersFam.adapter = adapterSisters
        }

        // Create an ArrayAdapter using the enum values and a default spinner layout
        var adapterMarriedBrothers = ArrayAdapter(getActivity()!!, R.layout.layout_simple_spinner_item, enumDTO.brothers)
        // Specify the layout to use when the list of choices appears
        adapterMarriedBrothers.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        var spinnerMarriedBrothersFam = requireView().findViewById<Spinner>(R.id.spinnerMarriedBrothersFam)
        if (spinnerMarriedBrothersFam != null) {
            spinnerMarriedBrothersFam.adapter = adapterMarriedBrothers
        }

        // Create an ArrayAdapter using the enum values and a default spinner layout
        var adapterMarriedSisters = ArrayAdapter(getActivity()!!, R.layout.layout_simple_spinner_item, enumDTO.sisters)
        // Specify the layout to use when the list of choices appears
        adapterMarriedSisters.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        var spinnerMarriedSistersFam = requireView().findViewById<Spinner>(R.id.spinnerMarriedSistersFam)
        if (spinnerMarriedSistersFam != null) {
            spinnerMarriedSistersFam.adapter = adapterMarriedSisters
        }

        // Create an ArrayAdapter using the enum values and a default spinner layout
        var adapterFamilyType = ArrayAdapter(getActivity()!!, R.layout.layout_simple_spinner_item, enumDTO.familyType)
        // Specify the layout to use when the list of choices appears
        adapterFamilyType.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        var spinnerFamilyTypeFam = requireView().findViewById<Spinner>(R.id.spinnerFamilyTypeFam)
        if (spinnerFamilyTypeFam != null) {
            spinnerFamilyTypeFam.adapter = adapterFamilyType
        }

        // Create an ArrayAdapter using the enum values and a default spinner layout
        var adapterAdapterFamilyIncome = ArrayAdapter(getActivity()!!, R.layout.layout_simple_spinner_item, enumDTO.familyIncome)
        // Specify the layout to use when the list of choices appears
        adapterAdapterFamilyIncome.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        var spinnerFamilyIncomeFam = requireView().findViewById<Spinner>(R.id.spinnerFamilyIncomeFam)
        if (spinnerFamilyIncomeFam != null) {
            spinnerFamilyIncomeFam.adapter = adapterAdapterFamilyIncome
        }
    }

    /**
     * Makes this fragment the selection listener of every spinner and gives the three buttons
     * their click handlers. Because it calls requireView, it must run only after onCreateView has
     * returned a view.
     */
    private fun setUpOnClickListener() {
        var spinnerFatherOccupationFam = requireView().findViewById<Spinner>(R.id.spinnerFatherOccupationFam)
        spinnerFatherOccupationFam.onItemSelectedListener = this

        var spinnerMotherOccupationFam = requireView().findViewById<Spinner>(R.id.spinnerMotherOccupationFam)
        spinnerMotherOccupationFam.onItemSelectedListener = this

        var spinnerBrothersFam = requireView().findViewById<Spinner>(R.id.spinnerBrothersFam)
        spinnerBrothersFam.onItemSelectedListener = this

        var spinnerMarriedBrothersFam = requireView().findViewById<Spinner>(R.id.spinnerMarriedBrothersFam)
        spinnerMarriedBrothersFam.onItemSelectedListener = this

        var spinnerSistersFam = requireView().findViewById<Spinner>(R.id.spinnerSistersFam)
        spinnerSistersFam.onItemSelectedListener = this

        var spinnerMarriedSistersFam = requireView().findViewById<Spinner>(R.id.spinnerMarriedSistersFam)
        spinnerMarriedSistersFam.onItemSelectedListener = this

        var spinnerFamilyTypeFam = requireView().findViewById<Spinner>(R.id.spinnerFamilyTypeFam)
        spinnerFamilyTypeFam.onItemSelectedListener = this

        var spinnerFamilyIncomeFam = requireView().findViewById<Spinner>(R.id.spinnerFamilyIncomeFam)
        spinnerFamilyIncomeFam.onItemSelectedListener = this

        var btnBackFam = requireView().findViewById<ImageView>(R.id.textViewBackFam)
        // Back hides the keyboard and closes the sheet without saving, so anything entered is
        // dropped.
        btnBackFam.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppAndroidUtils.hideKeyboard(getActivity())
                dismiss()
            }
        })

        var btnSkipFam = requireView().findViewById<Button>(R.id.buttonSkipFam)
        btnSkipFam.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppAndroidUtils.hideKeyboard(getActivity())
                dismiss()

                // Skip reads the stored user again rather than using the inherited field, then
                // branches on two flags. If dsp is true and socialMedia is false, the social media
                // sheet opens. If dsp is false, the partner sheet opens. If both are true, nothing
                // opens. Both flags are unwrapped with !!, so a null in either one throws.
                var user = User().stringToJson(AppPreferenceStorage.getUserModel())!!
                if (user.dsp!!) {
                    if (!user.socialMedia!!) {
                        (getActivity() as MainActivity).openSocialMediaBottomSheet()
                    }
                } else {
                    (getActivity() as MainActivity).openPartnerBottomSheet()
                }
            }
        })

        var btnSaveFam = requireView().findViewById<com.fenlelia.view.Button>(R.id.buttonSaveFam)
        // Save only hides the keyboard and hands off to validatedFamilyEnterData, which decides
        // whether a request is sent.
        btnSaveFam.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppAndroidUtils.hideKeyboard(getActivity())
                validatedFamilyEnterData()
            }
        })
    }

    /**
     * Reads the five text boxes at save time, while the spinner values come from the fields filled
     * in by onItemSelected. It stops at the first failed check and shows an error, and it calls
     * the API only when the network is available.
     */
    private fun validatedFamilyEnterData() {
        var fatherName = requireView().findViewById<EditText>(R.id.editTextFatherNameFam).text.toString()
        var motherName = requireView().findViewById<EditText>(R.id.editTextMotherNameFam).text.toString()
        var unclteName = requireView().findViewById<EditText>(R.id.editTextMamaNameFam).text.toString()
        var relativesName = requireView().findViewById<EditText>(R.id.editTextRelativesFam).text.toString()
        var familyBased = requireView().findViewById<com.fenlelia.view.EditText>(R.id.editTextFamilyBasedOutOfFam).text.toString()

        // Any sibling count other than the hint or "0" also needs a married count. For example,
        // brothers "2" with married brothers still on the hint shows the error and returns. If the
        // brothers spinner never reported a selection, both fields are null, and null does not
        // equal the hint, so the check passes.
        if (brothersFam != getString(R.string.hint_select) && brothersFam != "0" && noOfMarriedBrothersFam == getString(R.string.hint_select)) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_number_of_married_brother))
            return
        }

        if (sistersFam != getString(R.string.hint_select) && sistersFam != "0" && noOfMarriedSistersFam == getString(R.string.hint_select)) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_number_of_married_sisters))
            return
        }

        // Spinner values are copied into the DTO only when they are non-empty and not the hint, so
        // unchosen ones keep FamilyDTO's starting value. The text fields are copied exactly as
        // typed, even when empty.
        var singlePersonMap = FamilyDTO()
        singlePersonMap.fatherName = fatherName
        singlePersonMap.motherName = motherName
        if (!fatherOccupationFam.isNullOrEmpty() && fatherOccupationFam != getString(R.string.hint_select)) {
            singlePersonMap.fatherOccupation = fatherOccupationFam
        }
        if (!motherOccupationFam.isNullOrEmpty() && motherOccupationFam != getString(R.string.hint_select)) {
            singlePersonMap.motherOccupation = motherOccupationFam
        }
        if (!brothersFam.isNullOrEmpty() && brothersFam != getString(R.string.hint_select)) {
            // toInt throws NumberFormatException on any text that is not a whole number, so the
            // brothers and sisters lists may hold only numeric strings apart from the hint. For
            // example, "3" becomes 3.
            singlePersonMap.noOfBrothers = brothersFam!!.toInt()
        }
        if (!noOfMarriedBrothersFam.isNullOrEmpty() && noOfMarriedBrothersFam != getString(R.string.hint_select)) {
            singlePersonMap.marriedBrothers = noOfMarriedBrothersFam!!.toInt()
        }
        if (!sistersFam.isNullOrEmpty() && sistersFam != getString(R.string.hint_select)) {
            singlePersonMap.noOfSisters = sistersFam!!.toInt()
        }
        if (!noOfMarriedSistersFam.isNullOrEmpty() && noOfMarriedSistersFam != getString(R.string.hint_select)) {
            singlePersonMap.marriedSisters = noOfMarriedSistersFam!!.toInt()
        }
        singlePersonMap.uncleName = unclteName
        singlePersonMap.relatives = relativesName
        if (!familyTypeFam.isNullOrEmpty() && familyTypeFam != getString(R.string.hint_select)) {
            singlePersonMap.familyType = familyTypeFam
        }
        if (!familyIncomeFam.isNullOrEmpty() && familyIncomeFam != getString(R.string.hint_select)) {
            singlePersonMap.familyIncome = familyIncomeFam
        }
        singlePersonMap.familyBasedOut = familyBased

        // The form is refused only when every field is empty or unset. A single typed father name,
        // for instance, is enough for the request to go out.
        if (singlePersonMap.fatherName.isNullOrEmpty()
                && singlePersonMap.motherName.isNullOrEmpty()
                && singlePersonMap.marriedBrothers == null
                && singlePersonMap.noOfBrothers == null
                && singlePersonMap.marriedSisters == null
                && singlePersonMap.noOfSisters == null
                && singlePersonMap.fatherOccupation.isNullOrEmpty()
                && singlePersonMap.motherOccupation.isNullOrEmpty()
                && singlePersonMap.uncleName.isNullOrEmpty()
                && singlePersonMap.relatives.isNullOrEmpty()
                && singlePersonMap.familyType.isNullOrEmpty()
                && singlePersonMap.familyIncome.isNullOrEmpty()
                && singlePersonMap.familyBasedOut.isNullOrEmpty()) {
            // The error appears only while the fragment is attached, but the method returns either
            // way.
            if (isAttachedToActivity()) {
                SneakerUtils.error(mFragment!!, getString(R.string.error_please_fill_the_form))
            }
            return
        }

        // With no network available, the method returns without sending a request or showing a
        // message.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            callUpdateFamilyProfileAPI(singlePersonMap)
        }
    }

    /**
     * Shows the wait dialog before the request and hides it in both callbacks, passing the DTO as
     * the argument after the callback object. If apiHelper is null, the safe call sends nothing
     * and neither callback runs.
     */
    private fun callUpdateFamilyProfileAPI(singlePersonMap: FamilyDTO) {
        showWaitDialog()
        FenleLiaApplication.apiHelper?.createUserFamilyProfile(object : BaseAPIHelperAuth.OnRequestComplete<FamilyDTO> {
            override fun onSuccess(familyResult: FamilyDTO) {
                hideWaitDialog()
                // The no-argument Handler is created on the thread that runs onSuccess and posts
                // to that thread's looper. The success message appears at once, and
                // callAccountAPICheckSteps runs 1000 ms later.
                var runable = Handler()
                SneakerUtils.success(mFragment!!, getString(R.string.hint_family_details_successfully_update))
                runable.postDelayed(object : Runnable {
                    override fun run() {
                        callAccountAPICheckSteps()
                    }
                }, 1000)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                // The wait dialog is hidden before any message, whether or not the fragment is
                // still attached.
                hideWaitDialog()
                // The server message is shown only when it is non-empty and the fragment is
                // attached; otherwise the generic apology is shown while still attached.
                if (!errorMessage.isNullOrEmpty() && isAttachedToActivity()) {
                    SneakerUtils.error(mFragment!!, errorMessage)
                } else if (isAttachedToActivity()) {
                    SneakerUtils.error(mFragment!!, resources.getString(R.string.hint_we_apologize_for_the_inconvenience))
                }
            }
        }, singlePersonMap)
    }

    /**
     * Hides the keyboard on every selection, then matches the reporting spinner's id against the
     * eight spinner ids and stores the chosen item's text in the matching field. A selection from
     * a spinner whose id matches none of them is ignored.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppAndroidUtils.hideKeyboard(getActivity())
        var spinner = parent as Spinner
        if (spinner.id == R.id.spinnerFatherOccupationFam) {
            var spinnerFatherOccupationFam = requireView().findViewById<Spinner>(R.id.spinnerFatherOccupationFam)
            // The spinner found again by id is the one that reported the change, so selectedItem
            // here is the item at position, turned into text with toString.
            fatherOccupationFam = spinnerFatherOccupationFam.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerMotherOccupationFam) {
            var spinnerMotherOccupationFam = requireView().findViewById<Spinner>(R.id.spinnerMotherOccupationFam)
            motherOccupationFam = spinnerMotherOccupationFam.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerBrothersFam) {
            var spinnerBrothersFam = requireView().findViewById<Spinner>(R.id.spinnerBrothersFam)
            brothersFam = spinnerBrothersFam.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerMarriedBrothersFam) {
            var spinnerMarriedBrothersFam = requireView().findViewById<Spinner>(R.id.spinnerMarriedBrothersFam)
            noOfMarriedBrothersFam = spinnerMarriedBrothersFam.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerSistersFam) {
            var spinnerSistersFam = requireView().findViewById<Spinner>(R.id.spinnerSistersFam)
            sistersFam = spinnerSistersFam.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerMarriedSistersFam) {
            var spinnerMarriedSistersFam = requireView().findViewById<Spinner>(R.id.spinnerMarriedSistersFam)
            noOfMarriedSistersFam = spinnerMarriedSistersFam.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerFamilyTypeFam) {
            var spinnerFamilyTypeFam = requireView().findViewById<Spinner>(R.id.spinnerFamilyTypeFam)
            familyTypeFam = spinnerFamilyTypeFam.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerFamilyIncomeFam) {
            var spinnerFamilyIncomeFam = requireView().findViewById<Spinner>(R.id.spinnerFamilyIncomeFam)
            familyIncomeFam = spinnerFamilyIncomeFam.selectedItem.toString()
        }
    }

    /**
     * When a spinner reports that nothing is selected, nothing happens, so each field keeps its
     * last value.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }


}
