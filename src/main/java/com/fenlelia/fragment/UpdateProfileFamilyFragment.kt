/*
 * Lets the user edit the family section of the profile held by the host activity
 * (mActivity.userProfileDTO.family), using eight spinners and five text fields. When the view is
 * created, the click and selection listeners are attached first, and setUpDataToView runs
 * afterwards on the UI thread. It fills each spinner from an enumDTO list, preselects the stored
 * value and copies stored text into the text fields. onItemSelected caches each spinner's chosen
 * text in a String field. When the button is pressed, validatedFamilyEnterData merges those cached
 * values and the field text into the shared family object, then sends it to the create or update
 * API depending on whether it already has an id.
 */
package com.fenlelia.fragment

import android.app.Activity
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
import com.fenlelia.model.FamilyDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.EditText

/**
 * Acts as the selection listener for all of its own spinners, so onItemSelected tells them apart
 * by view id.
 */
class UpdateProfileFamilyFragment : UpdateProfileBaseFragment(), AdapterView.OnItemSelectedListener {

    /**
     * Last text chosen on each matching spinner. Each stays null until onItemSelected fires for
     * that spinner. validatedFamilyEnterData treats null, empty or the hint_select string as "no
     * choice" and parses the four count fields with toInt.
     */
    private var fatherOccupationFam: String? = null
    private var motherOccupationFam: String? = null
    private var brothersFam: String? = null
    private var noOfMarriedBrothersFam: String? = null
    private var sistersFam: String? = null
    private var noOfMarriedSistersFam: String? = null
    private var familyTypeFam: String? = null
    private var familyIncomeFam: String? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_update_profile_family, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The background thread does no work of its own; it only posts setUpDataToView to the UI
        // thread. The adapters and preselections are therefore applied after onViewCreated
        // returns, later than the listeners from setUpOnClickListener. If the fragment has no
        // activity when the thread runs, nothing is filled.
        Thread(Runnable {
            activity?.runOnUiThread { setUpDataToView() }
        }).start()

        // Runs before the posted setUpDataToView, so the spinners already have this fragment as
        // their selection listener when their adapters and preselections are applied.
        setUpOnClickListener()
    }

    /**
     * Repeats one pattern for eight spinners: build an ArrayAdapter over an enumDTO list, attach
     * it, then scan the list for the stored value and select its index. When nothing matches, the
     * spinner keeps its default position. The fragment's activity must be non-null here, or a
     * NullPointerException is thrown.
     */
    private fun setUpDataToView() {
        // Create an ArrayAdapter using the option list and a default spinner layout
        var adapter = ArrayAdapter(
            activity
                ?: throw NullPointerException(),
            R.layout.layout_simple_spinner_item,
            enumDTO.fatherOccupation
        )
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        requireView().findViewById<Spinner>(R.id.spinnerFatherOccupationFam)?.adapter = adapter

        val userProfileFatherOccupation = mActivity?.userProfileDTO?.family?.fatherOccupation
        if (!userProfileFatherOccupation.isNullOrEmpty()) {
            // return@forEach ends only the current lambda call, so the scan goes on after a match.
            // setSelection uses indexOf, which picks the first equal entry even if the list has
            // duplicates.
            enumDTO.fatherOccupation.forEach { id ->
                if ((mActivity?.userProfileDTO?.family?.fatherOccupation
                        ?: throw NullPointerException()) == id
                ) {
                    requireView().findViewById<Spinner>(R.id.spinnerFatherOccupationFam)
                        ?.setSelection(enumDTO.fatherOccupation.indexOf(id))
                    return@forEach
                }
            }
        }

        adapter = ArrayAdapter(
            activity
                ?: throw NullPointerException(),
            R.layout.layout_simple_spinner_item,
            enumDTO.montherOccupation
        )
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        requireView().findViewById<Spinner>(R.id.spinnerMotherOccupationFam)?.adapter = adapter

        val userProfileMotherOccupation = mActivity?.userProfileDTO?.family?.motherOccupation
        if (!userProfileMotherOccupation.isNullOrEmpty()) {
            enumDTO.montherOccupation.forEach { id ->
                if ((mActivity?.userProfileDTO?.family?.motherOccupation
                        ?: throw NullPointerException()) == id
                ) {
                    requireView().findViewById<Spinner>(R.id.spinnerMotherOccupationFam)
                        ?.setSelection(
                            enumDTO.montherOccupation.indexOf(id)
                        )
                    return@forEach
                }
            }
        }

        adapter = ArrayAdapter(
            activity
                ?: throw NullPointerException(),
            R.layout.layout_simple_spinner_item,
            enumDTO.brothers
        )
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        requireView().findViewById<Spinner>(R.id.spinnerBrothersFam)?.adapter = adapter

        // The counts are numbers in the DTO but text in the spinner list, so they are matched
        // through toString. For example, a stored noOfBrothers of 2 matches the entry "2".
        val userProfileBrothers = mActivity?.userProfileDTO?.family?.noOfBrothers
        if (userProfileBrothers != null) {
            enumDTO.brothers.forEach { id ->
                if ((mActivity?.userProfileDTO?.family?.noOfBrothers
                        ?: throw NullPointerException()).toString() == id
                ) {
                    requireView().findViewById<Spinner>(R.id.spinnerBrothersFam)
                        ?.setSelection(enumDTO.brothers.indexOf(id))
                    return@forEach
                }
            }
        }

        adapter = ArrayAdapter(
            activity
                ?: throw NullPointerException(),
            R.layout.layout_simple_spinner_item,
            enumDTO.sisters
        )
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        requireView().findViewById<Spinner>(R.id.spinnerSistersFam)?.adapter = adapter

        val userProfileSisters = mActivity?.userProfileDTO?.family?.noOfSisters
        if (userProfileSisters != null) {
            enumDTO.sisters.forEach { id ->
                if ((mActivity?.userProfileDTO?.family?.noOfSisters
                        ?: throw NullPointerException()).toString() == id
                ) {
                    requireView().findViewById<Spinner>(R.id.spinnerSistersFam)
                        ?.setSelection(enumDTO.sisters.indexOf(id))
                    return@forEach
                }
            }
        }

        // The married-brothers spinner reuses the enumDTO.brothers list, so both spinners offer
        // the same choices. The married-sisters spinner does the same with enumDTO.sisters.
        adapter = ArrayAdapter(
            activity
                ?: throw NullPointerException(),
            R.layout.layout_simple_spinner_item,
            enumDTO.brothers
        )
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        requireView().findViewById<Spinner>(R.id.spinnerMarriedBrothersFam)?.adapter = adapter

        val userProfileMarriedBrothers = mActivity?.userProfileDTO?.family?.marriedBrothers
        if (userProfileMarriedBrothers != null) {
            enumDTO.brothers.forEach { id ->
                if ((mActivity?.userProfileDTO?.family?.marriedBrothers
                        ?: throw NullPointerException()).toString() == id
                ) {
                    requireView().findViewById<Spinner>(R.id.spinnerMarriedBrothersFam)
                        ?.setSelection(enumDTO.brothers.indexOf(id))
                    return@forEach
                }
            }
        }


        adapter = ArrayAdapter(
            activity
                ?: throw NullPointerException(),
            R.layout.layout_simple_spinner_item,
            enumDTO.sisters
        )
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        requireView().findViewById<Spinner>(R.id.spinnerMarriedSistersFam)?.adapter = adapter

        val userProfileMarriedSisters = mActivity?.userProfileDTO?.family?.marriedSisters
        if (userProfileMarriedSisters != null) {
            enumDTO.sisters.forEach { id ->
                if ((mActivity?.userProfileDTO?.family?.marriedSisters
                        ?: throw NullPointerException()).toString() == id
                ) {
                    requireView().findViewById<Spinner>(R.id.spinnerMarriedSistersFam)
                        ?.setSelection(enumDTO.sisters.indexOf(id))
                    return@forEach
                }
            }
        }

        adapter = ArrayAdapter(
            activity
                ?: throw NullPointerException(),
            R.layout.layout_simple_spinner_item,
            enumDTO.familyType
        )
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        requireView().findViewById<Spinner>(R.id.spinnerFamilyTypeFam)?.adapter = adapter

        val userProfileFamilyType = mActivity?.userProfileDTO?.family?.familyType
        if (!userProfileFamilyType.isNullOrEmpty()) {
            enumDTO.familyType.forEach { id ->
                if ((mActivity?.userProfileDTO?.family?.familyType
                        ?: throw NullPointerException()) == id
                ) {
                    requireView().findViewById<Spinner>(R.id.spinnerFamilyTypeFam)
                        ?.setSelection(enumDTO.familyType.indexOf(id))
                    return@forEach
                }
            }
        }

        adapter = ArrayAdapter(
            activity
                ?: throw NullPointerException(),
            R.layout.layout_simple_spinner_item,
            enumDTO.familyIncome
        )
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        requireView().findViewById<Spinner>(R.id.spinnerFamilyIncomeFam)?.adapter = adapter

        val userProfileFamilyIncome = mActivity?.userProfileDTO?.family?.familyIncome
        if (!userProfileFamilyIncome.isNullOrEmpty()) {
            enumDTO.familyIncome.forEach { id ->
                if ((mActivity?.userProfileDTO?.family?.familyIncome
                        ?: throw NullPointerException()) == id
                ) {
                    requireView().findViewById<Spinner>(R.id.spinnerFamilyIncomeFam)
                        ?.setSelection(enumDTO.familyIncome.indexOf(id))
                    return@forEach
                }
            }
        }

        // The text fields are filled straight from the stored family values. The "Mama" field is
        // backed by uncleName, the field that validatedFamilyEnterData writes it back to.
        requireView().findViewById<EditText>(R.id.editTextFatherNameFam)?.setText(
            mActivity?.userProfileDTO?.family?.fatherName
        )

        requireView().findViewById<EditText>(R.id.editTextMotherNameFam)?.setText(
            mActivity?.userProfileDTO?.family?.motherName
        )

        requireView().findViewById<EditText>(R.id.editTextMamaNameFam)?.setText(
            mActivity?.userProfileDTO?.family?.uncleName
        )

        requireView().findViewById<EditText>(R.id.editTextRelativesFam)?.setText(
            mActivity?.userProfileDTO?.family?.relatives
        )

        requireView().findViewById<EditText>(R.id.editTextFamilyBasedOutOfFam)?.setText(
            mActivity?.userProfileDTO?.family?.familyBasedOut
        )
    }

    /**
     * Sends every spinner's selection to this fragment's onItemSelected. The update button hides
     * the keyboard before validating, so any error message appears over an unobstructed screen.
     */
    private fun setUpOnClickListener() {
        requireView().findViewById<Spinner>(R.id.spinnerFatherOccupationFam)
            ?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerMotherOccupationFam)?.onItemSelectedListener =
            this
        requireView().findViewById<Spinner>(R.id.spinnerBrothersFam)?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerMarriedBrothersFam)?.onItemSelectedListener =
            this
        requireView().findViewById<Spinner>(R.id.spinnerSistersFam)?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerMarriedSistersFam)?.onItemSelectedListener =
            this
        requireView().findViewById<Spinner>(R.id.spinnerFamilyTypeFam)?.onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinnerFamilyIncomeFam)?.onItemSelectedListener =
            this
        requireView().findViewById<Button>(R.id.buttonUpdateFam)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                AppAndroidUtils.hideKeyboard(activity as Activity?)
                validatedFamilyEnterData()
            }

        })
    }

    /**
     * Order matters here. First the sibling counts are checked, then the inputs are written into
     * the shared family object, then the merged object is checked for emptiness, and only then is
     * the network request made. A failure in the first check leaves the family object untouched.
     */
    private fun validatedFamilyEnterData() {

        val fatherName = requireView().findViewById<EditText>(R.id.editTextFatherNameFam).text.toString()
        val motherName = requireView().findViewById<EditText>(R.id.editTextMotherNameFam).text.toString()
        val uncleName = requireView().findViewById<EditText>(R.id.editTextMamaNameFam).text.toString()
        val relatives = requireView().findViewById<EditText>(R.id.editTextRelativesFam).text.toString()
        val familyBasedOutOf = requireView().findViewById<EditText>(R.id.editTextFamilyBasedOutOfFam).text.toString()

        // A married count is required whenever a nonzero sibling count was chosen. With
        // brothersFam "3" and noOfMarriedBrothersFam still at the hint text, the error is shown
        // and the method returns. If brothersFam is null because no selection event arrived, it
        // passes the first two tests. It then fails the third unless the married value equals the
        // hint text.
        if (brothersFam != getString(R.string.hint_select)
            &&
            brothersFam != "0"
            &&
            noOfMarriedBrothersFam == getString(R.string.hint_select)
        ) {
            SneakerUtils.error(activity ?: throw NullPointerException(), getString(R.string.error_number_of_married_brother))
            return
        } else if (sistersFam != getString(R.string.hint_select)
            &&
            sistersFam != "0"
            && noOfMarriedSistersFam == getString(R.string.hint_select)
        ) {
            SneakerUtils.error(activity ?: throw NullPointerException(), getString(R.string.error_number_of_married_sisters))
            return
        }


        // The text fields overwrite their stored values unconditionally, so clearing a field
        // stores an empty string. The spinner values below are written only when a real choice was
        // cached. Leaving a spinner on the hint therefore keeps the previously stored value.
        mActivity?.userProfileDTO?.family?.fatherName = fatherName
        mActivity?.userProfileDTO?.family?.motherName = motherName

        if (!fatherOccupationFam.isNullOrEmpty()
            && fatherOccupationFam != getString(R.string.hint_select)
        ) {
            mActivity?.userProfileDTO?.family?.fatherOccupation =
                fatherOccupationFam
        }
        if (!motherOccupationFam.isNullOrEmpty()
            && motherOccupationFam != getString(R.string.hint_select)
        ) {
            mActivity?.userProfileDTO?.family?.motherOccupation =
                motherOccupationFam
        }
        if (!brothersFam.isNullOrEmpty()
            && brothersFam != getString(R.string.hint_select)
        ) {
            // toInt throws NumberFormatException if the selected list entry is not an integer
            // string.
            mActivity?.userProfileDTO?.family?.noOfBrothers =
                brothersFam?.toInt()
        }
        if (!noOfMarriedBrothersFam.isNullOrEmpty()
            && noOfMarriedBrothersFam != getString(R.string.hint_select)
        ) {
            mActivity?.userProfileDTO?.family?.marriedBrothers =
                noOfMarriedBrothersFam?.toInt()
        }
        if (!sistersFam.isNullOrEmpty()
            && sistersFam != getString(R.string.hint_select)
        ) {
            mActivity?.userProfileDTO?.family?.noOfSisters = sistersFam?.toInt()
        }
        if (!noOfMarriedSistersFam.isNullOrEmpty()
            && noOfMarriedSistersFam != getString(R.string.hint_select)
        ) {
            mActivity?.userProfileDTO?.family?.marriedSisters =
                noOfMarriedSistersFam?.toInt()
        }
        mActivity?.userProfileDTO?.family?.uncleName = uncleName
        mActivity?.userProfileDTO?.family?.relatives = relatives
        if (!familyTypeFam.isNullOrEmpty()
            && familyTypeFam != getString(R.string.hint_select)
        ) {
            mActivity?.userProfileDTO?.family?.familyType =
                familyTypeFam
        }
        if (!familyIncomeFam.isNullOrEmpty()
            && familyIncomeFam != getString(R.string.hint_select)
        ) {
            mActivity?.userProfileDTO?.family?.familyIncome =
                familyIncomeFam
        }
        mActivity?.userProfileDTO?.family?.familyBasedOut = familyBasedOutOf


        // The form is rejected only when all thirteen family values are empty or null after the
        // merge. Because of that, previously stored values also count as filled. The shared family
        // object has already been changed at this point, even if this error returns.
        if (mActivity?.userProfileDTO?.family?.fatherName.isNullOrEmpty()
            && mActivity?.userProfileDTO?.family?.motherName.isNullOrEmpty()
            && mActivity?.userProfileDTO?.family?.marriedBrothers == null
            && mActivity?.userProfileDTO?.family?.noOfBrothers == null
            && mActivity?.userProfileDTO?.family?.marriedSisters == null
            && mActivity?.userProfileDTO?.family?.noOfSisters == null
            && mActivity?.userProfileDTO?.family?.fatherOccupation.isNullOrEmpty()
            && mActivity?.userProfileDTO?.family?.motherOccupation.isNullOrEmpty()
            && mActivity?.userProfileDTO?.family?.uncleName.isNullOrEmpty()
            && mActivity?.userProfileDTO?.family?.relatives.isNullOrEmpty()
            && mActivity?.userProfileDTO?.family?.familyType.isNullOrEmpty()
            && mActivity?.userProfileDTO?.family?.familyIncome.isNullOrEmpty()
            && mActivity?.userProfileDTO?.family?.familyBasedOut.isNullOrEmpty()) {
            SneakerUtils.error(activity ?: throw NullPointerException(), getString(R.string.error_please_fill_the_form))
            return
        }

        // Without a network, the method ends without any request or message from this code. The
        // merged values stay in the shared family object.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            // A family with no id has not been created yet, so it goes to the create endpoint;
            // otherwise it goes to the update endpoint. Either call sends the same shared family
            // object.
            if ((mActivity?.userProfileDTO?.family ?: throw NullPointerException()).id != null) {
                callUpdateFamilyProfileAPI(mActivity?.userProfileDTO?.family ?: throw NullPointerException())
            } else {
                callCreateFamilyProfileAPI(mActivity?.userProfileDTO?.family ?: throw NullPointerException())
            }

        }
    }

    /**
     * Shows the wait dialog and sends familyDTO to updateUserFamilyProfile. The result arrives
     * through the OnRequestComplete callback, which hides the dialog on both paths. A
     * NullPointerException is thrown if the application has no API helper.
     */
    private fun callUpdateFamilyProfileAPI(familyDTO: FamilyDTO) {
        showWaitDialog()

        (FenleLiaApplication.getApiHelper() ?: throw NullPointerException()).updateUserFamilyProfile(object :
            BaseAPIHelperAuth.OnRequestComplete<FamilyDTO> {
            override fun onSuccess(updatedFamilyDTO: FamilyDTO) {
                // The server's returned object replaces the local family object before the isAdded
                // check. The activity's copy is therefore updated even if this fragment has since
                // been detached.
                mActivity?.userProfileDTO?.family = updatedFamilyDTO

                hideWaitDialog()
                // After detachment, activity and getString are not usable, so no message is shown
                // and callAccountAPI is skipped.
                if (!isAdded) return
                SneakerUtils.success(activity ?: throw NullPointerException(), getString(R.string.hint_profile_successfully_update))

                callAccountAPI()
            }

            // Shows the server's message when one is given; otherwise it shows the generic apology
            // string. The local family object keeps the merged but unsaved values.
            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!isAdded) return
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(activity ?: throw NullPointerException(), errorMessage)
                } else {
                    SneakerUtils.error(activity ?: throw NullPointerException(),
                        resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                    )
                }
            }
        }, familyDTO)
    }

    /**
     * Identical in flow to callUpdateFamilyProfileAPI but calls createUserFamilyProfile. On
     * success the returned object, presumably now carrying an id, replaces the local one, so later
     * saves go through the update path.
     */
    private fun callCreateFamilyProfileAPI(familyDTO: FamilyDTO) {
        showWaitDialog()

        (FenleLiaApplication.getApiHelper() ?: throw NullPointerException()).createUserFamilyProfile(object :
            BaseAPIHelperAuth.OnRequestComplete<FamilyDTO> {
            override fun onSuccess(updatedFamilyDTO: FamilyDTO) {
                // Stored before the isAdded check, as in the update flow, so the new family
                // reaches the activity even after detachment.
                mActivity?.userProfileDTO?.family = updatedFamilyDTO

                hideWaitDialog()
                if (!isAdded) return
                SneakerUtils.success(activity ?: throw NullPointerException(), getString(R.string.hint_profile_successfully_update))

                callAccountAPI()
            }

            // Same failure handling as the update flow: the server message if present, otherwise
            // the generic apology. Nothing is written back.
            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!isAdded) return
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(activity ?: throw NullPointerException(), errorMessage)
                } else {
                    SneakerUtils.error(activity ?: throw NullPointerException(),
                        resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                    )
                }
            }
        }, familyDTO)
    }

    /**
     * Also runs for selections made through setSelection and adapter attachment, so the keyboard
     * is hidden and the fields are cached then too. A null parent makes the cast throw. The value
     * is read by looking the spinner up by id, which yields the same spinner as parent for these
     * eight ids.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppAndroidUtils.hideKeyboard(activity as Activity?)
        val spinner = parent as Spinner
        // Store the selected value of the matching spinner
        when {
            spinner.id == R.id.spinnerFatherOccupationFam -> {
                fatherOccupationFam =
                    requireView().findViewById<Spinner>(R.id.spinnerFatherOccupationFam).selectedItem.toString()
            }
            spinner.id == R.id.spinnerMotherOccupationFam -> {
                motherOccupationFam =
                    requireView().findViewById<Spinner>(R.id.spinnerMotherOccupationFam).selectedItem.toString()
            }
            spinner.id == R.id.spinnerBrothersFam -> {
                brothersFam = requireView().findViewById<Spinner>(R.id.spinnerBrothersFam).selectedItem.toString()
            }
            spinner.id == R.id.spinnerMarriedBrothersFam -> {
                noOfMarriedBrothersFam =
                    requireView().findViewById<Spinner>(R.id.spinnerMarriedBrothersFam).selectedItem.toString()
            }
            spinner.id == R.id.spinnerSistersFam -> {
                sistersFam = requireView().findViewById<Spinner>(R.id.spinnerSistersFam).selectedItem.toString()
            }
            spinner.id == R.id.spinnerMarriedSistersFam -> {
                noOfMarriedSistersFam =
                    requireView().findViewById<Spinner>(R.id.spinnerMarriedSistersFam).selectedItem.toString()
            }
            spinner.id == R.id.spinnerFamilyTypeFam -> {
                familyTypeFam = requireView().findViewById<Spinner>(R.id.spinnerFamilyTypeFam).selectedItem.toString()
            }
            spinner.id == R.id.spinnerFamilyIncomeFam -> {
                familyIncomeFam =
                    requireView().findViewById<Spinner>(R.id.spinnerFamilyIncomeFam).selectedItem.toString()
            }
        }
    }

    /**
     * Leaves all cached selections unchanged, so the last chosen value is still used on save.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {}

}
