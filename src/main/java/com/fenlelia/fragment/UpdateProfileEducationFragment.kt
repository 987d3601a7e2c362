/*
 * A fragment that edits the education part of the user profile: the qualification, occupation and
 * income spinners plus the organization, farm and place text fields. On view creation the spinners
 * get their lists from globalDTO and enumDTO and are preset from
 * mActivity.userProfileDTO.educational. Spinner picks go through onItemSelected into three fields,
 * which the update button checks. The button then writes all values straight into that shared
 * educational object and sends it as an update when it has an id, or as a create otherwise. On
 * success the server's copy replaces the local one and callAccountAPI runs.
 */
package com.fenlelia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.fenlelia.R
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.base.UpdateProfileBaseFragment
import com.fenlelia.model.EductionDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.EditText
import com.fenlelia.view.TextView

/**
 * One listener instance serves all three spinners, and onItemSelected tells them apart by view id.
 */
class UpdateProfileEducationFragment : UpdateProfileBaseFragment(), AdapterView.OnItemSelectedListener {
    /**
     * These hold the text of the last item picked in each spinner and stay null until that spinner
     * reports a selection; the validation reads only these, never the spinners directly.
     */
    private var qualificationEdu: String? = null
    private var occupationEdu: String? = null
    private var incomeEdu: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_update_profile_education, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The thread does no work itself; it only posts setUpDataToView to the UI thread. The UI
        // thread is still busy inside onViewCreated, so the setup runs after setUpOnClickListener
        // has attached the listeners, and selections made while setting adapters can reach
        // onItemSelected.
        val thread = Thread {
            activity?.runOnUiThread {
                setUpDataToView()
            }
        }
        thread.start()
        setUpOnClickListener()
    }

    internal fun setUpDataToView() {
        // activity!! throws if the fragment has lost its activity by the time the posted setup
        // runs.
        val qualificationAdapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, globalDTO.educations)
        qualificationAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        val spinnerQualification: Spinner? = requireView().findViewById(R.id.spinnerQualificationEdu)
        spinnerQualification?.let {
            it.adapter = qualificationAdapter

        }
        // Presetting happens only for a non-empty stored value and needs an exact, case-sensitive
        // match. For example, with educations ["Select", "Graduate"] and a stored "Graduate", the
        // spinner moves to index 1. A stored value not in the list leaves the spinner at position
        // 0.
        if (!mActivity!!.userProfileDTO.educational?.qualification.isNullOrEmpty()) {
            outer@ for (education: String in globalDTO.educations) {
                if (mActivity!!.userProfileDTO.educational?.qualification!! == education) {
                    val spinnerGender: Spinner? = requireView().findViewById(R.id.spinnerQualificationEdu)
                    spinnerGender?.let {
                        it.setSelection(globalDTO.educations.indexOf(education))
                    }
                    break@outer
                }
            }
        }


        val occupationAdapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, globalDTO.occupations)
        occupationAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        val spinnerOccupation: Spinner? = requireView().findViewById(R.id.spinnerOccupationEdu)
        spinnerOccupation?.let {
            it.adapter = occupationAdapter
        }
        if (!mActivity!!.userProfileDTO.educational?.occupation.isNullOrEmpty()) {
            outer@ for (education: String in globalDTO.occupations) {
                if (mActivity!!.userProfileDTO.educational?.occupation!! == education) {
                    val spinnerOccupation: Spinner? = requireView().findViewById(R.id.spinnerOccupationEdu)
                    spinnerOccupation?.let {
                        it.setSelection(globalDTO.occupations.indexOf(education))
                    }
                    break@outer
                }
            }
        }

        // The income choices come from enumDTO, not globalDTO, but are matched against the stored
        // value the same way.
        val incomeAdapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.income)
        incomeAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        val spinnerIncome: Spinner? = requireView().findViewById(R.id.spinnerIncomeEdu)
        spinnerIncome?.let {
            it.adapter = incomeAdapter
        }
        if (!mActivity!!.userProfileDTO.educational?.income.isNullOrEmpty()) {
            outer@ for (education: String in enumDTO.income) {
                if (mActivity!!.userProfileDTO.educational?.income!! == education) {
                    val spinnerIncome: Spinner? = requireView().findViewById(R.id.spinnerIncomeEdu)
                    spinnerIncome?.let {
                        it.setSelection(enumDTO.income.indexOf(education))
                    }
                    break@outer
                }
            }
        }
        // A null stored name reaches setText as null, which shows an empty field.
        requireView().findViewById<EditText>(R.id.editTextOrganizationNameEdu)?.let {
            it.setText(mActivity?.userProfileDTO?.educational?.organizationName)
        }
        requireView().findViewById<EditText>(R.id.editTextPlaceOfOrganizationEdu)?.let {
            it.setText(mActivity?.userProfileDTO?.educational?.placeOfOccupation)
        }
    }

    private fun setUpOnClickListener() {
        requireView().findViewById<Spinner>(R.id.spinnerQualificationEdu)?.let {
            it.onItemSelectedListener = this
        }
        requireView().findViewById<Spinner>(R.id.spinnerOccupationEdu)?.let {
            it.onItemSelectedListener = this
        }
        requireView().findViewById<Spinner>(R.id.spinnerIncomeEdu)?.let {
            it.onItemSelectedListener = this
        }
        // The keyboard is hidden before validation so that error messages are not covered.
        requireView().findViewById<Button>(R.id.buttonUpdateEdu)?.let {
            it.setOnClickListener {
                AppAndroidUtils.hideKeyboard(activity)
                validatedEducationEnterData()
            }
        }
    }

    /**
     * All three texts are read whether or not the occupation toggle has hidden their fields, so a
     * hidden field's contents are still saved.
     */
    private fun validatedEducationEnterData() {
        val organizationName = requireView().findViewById<EditText>(R.id.editTextOrganizationNameEdu).text.toString()
        val farmDetails = requireView().findViewById<EditText>(R.id.editTextFarmDetailsEdu).text.toString()
        val placeOfOccupation = requireView().findViewById<EditText>(R.id.editTextPlaceOfOrganizationEdu).text.toString()

        // The checks run in order and show only the first failure. A null value, an empty value,
        // or one equal to the hint_select text all count as no choice, so a list whose first item
        // is that hint cannot pass until the user picks another item.
        when {
            qualificationEdu.isNullOrEmpty() || qualificationEdu.equals(getString(R.string.hint_select)) -> {
                SneakerUtils.error(activity!!, getString(R.string.error_qualification))
            }
            occupationEdu.isNullOrEmpty() || occupationEdu.equals(getString(R.string.hint_select)) -> {
                SneakerUtils.error(activity!!, getString(R.string.error_occupation))
            }

            incomeEdu.isNullOrEmpty() || incomeEdu.equals(getString(R.string.hint_select)) -> {
                SneakerUtils.error(activity!!, getString(R.string.error_income))
            }
            else -> {
                if (!qualificationEdu.isNullOrEmpty() && !qualificationEdu.equals(getString(R.string.hint_select))) {
                    mActivity?.userProfileDTO?.educational?.qualification = qualificationEdu
                }
                if (!occupationEdu.isNullOrEmpty() && !occupationEdu.equals(getString(R.string.hint_select))) {
                    mActivity?.userProfileDTO?.educational?.occupation = occupationEdu
                }
                // The text values are written even when empty, and the shared profile object is
                // changed before the network check. With no network nothing is sent and no message
                // is shown, yet the edited values remain in mActivity's profile.
                mActivity?.userProfileDTO?.educational?.organizationName = organizationName
                mActivity?.userProfileDTO?.educational?.farmDetails = farmDetails
                mActivity?.userProfileDTO?.educational?.placeOfOccupation = placeOfOccupation
                if (!incomeEdu.isNullOrEmpty() && !incomeEdu.equals(getString(R.string.hint_select))) {
                    mActivity?.userProfileDTO?.educational?.income = incomeEdu
                }
                if ((AppAndroidUtils.isNetWorkAvailable())) {
                    // A non-null id means the record already exists on the server, so it is
                    // updated; otherwise it is created. educational!! throws if the profile has no
                    // educational object.
                    if (mActivity?.userProfileDTO?.educational!!.id != null) {
                        putUpdateEducationProfileDataAPI(mActivity?.userProfileDTO?.educational!!)
                    } else {
                        postCreateEducationProfileDataAPI(mActivity?.userProfileDTO?.educational!!)
                    }
                }
            }
        }
    }

    /**
     * A wait dialog covers the request. On success the server's returned object replaces the local
     * one, so any server-assigned id is kept and a later save takes the update path.
     */
    private fun putUpdateEducationProfileDataAPI(eductionDTO: EductionDTO) {
        showWaitDialog()
        FenleLiaApplication.apiHelper?.updateUserEductionProfile(object : BaseAPIHelperAuth.OnRequestComplete<EductionDTO> {
            override fun onSuccess(eductionDTO: EductionDTO) {
                mActivity?.userProfileDTO?.educational = eductionDTO
                hideWaitDialog()
                // The success message needs an attached activity, but callAccountAPI runs either
                // way.
                if (isAttachedToActivity()) SneakerUtils.success(activity!!, getString(R.string.hint_profile_successfully_update))
                callAccountAPI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                // The dialog is hidden first, even when detached, so it never stays open. The
                // message falls back to a generic apology when the server gives none.
                if (!isAttachedToActivity()) return
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(activity!!, errorMessage)
                } else {

                    SneakerUtils.error(activity!!, resources.getString(R.string.hint_we_apologize_for_the_inconvenience))
                }
            }
        }, eductionDTO)
    }

    /**
     * This mirrors the update path except for the create call. Here apiHelper!! throws if the
     * helper is null, whereas the update path's safe call would skip the request and leave the
     * wait dialog showing.
     */
    private fun postCreateEducationProfileDataAPI(eductionDTO: EductionDTO) {
        showWaitDialog()
        FenleLiaApplication.apiHelper!!.createUserEductionProfile(object : BaseAPIHelperAuth.OnRequestComplete<EductionDTO> {
            override fun onSuccess(eductionDTO: EductionDTO) {
                mActivity?.userProfileDTO?.educational = eductionDTO
                hideWaitDialog()
                if (isAttachedToActivity()) SneakerUtils.success(activity!!, getString(R.string.hint_profile_successfully_update))
                callAccountAPI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!isAttachedToActivity()) return
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(activity!!, errorMessage)
                } else {

                    SneakerUtils.error(activity!!, resources.getString(R.string.hint_we_apologize_for_the_inconvenience))
                }
            }
        }, eductionDTO)
    }

    /**
     * Each branch stores the chosen item's toString text for the spinner that fired. parent is
     * cast to Spinner, which holds because only spinners register this listener.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppAndroidUtils.hideKeyboard(activity)
        when ((parent as Spinner).id) {
            R.id.spinnerQualificationEdu -> {
                qualificationEdu = requireView().findViewById<Spinner>(R.id.spinnerQualificationEdu).selectedItem.toString()
            }
            R.id.spinnerOccupationEdu -> {
                occupationEdu = requireView().findViewById<Spinner>(R.id.spinnerOccupationEdu).selectedItem.toString()
                // The match is case-insensitive, so "FARMER" or "farmer" also shows the
                // farm-details field and hides the organization-name field. Any other occupation
                // does the reverse. The values of hidden fields are kept, not cleared.
                if (occupationEdu!!.toLowerCase() == "Farmer".toLowerCase()) {
                    requireView().findViewById<TextView>(R.id.textViewFramDetails).visibility = View.VISIBLE
                    requireView().findViewById<EditText>(R.id.editTextFarmDetailsEdu).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.textViewOrganizationName).visibility = View.GONE
                    requireView().findViewById<EditText>(R.id.editTextOrganizationNameEdu).visibility = View.GONE

                } else {
                    requireView().findViewById<TextView>(R.id.textViewFramDetails).visibility = View.GONE
                    requireView().findViewById<EditText>(R.id.editTextFarmDetailsEdu).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.textViewOrganizationName).visibility = View.VISIBLE
                    requireView().findViewById<EditText>(R.id.editTextOrganizationNameEdu).visibility = View.VISIBLE
                }
            }
            R.id.spinnerIncomeEdu -> {
                incomeEdu = requireView().findViewById<Spinner>(R.id.spinnerIncomeEdu).selectedItem.toString()
            }
        }
    }

    /**
     * Nothing is reset here, so each field keeps its last picked value.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
