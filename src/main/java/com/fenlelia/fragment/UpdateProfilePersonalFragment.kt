/*
 * Lets the user edit the personal part of a profile through twelve spinners and a save button:
 * blood group, height, weight, body type, physical status, spectacles, lens, complexion, NRI,
 * smoking, drinking and diet. setUpDataToView fills each spinner and preselects the value already
 * stored in mActivity.userProfileDTO.basic. onItemSelected copies each chosen label into a
 * matching field. The update button runs validatedPersonalEnterData, which writes those fields
 * back into the shared basic object and sends it with putUpdateUserPersonalProfile. The activity's
 * basic object is changed in place before the request, so the edits stay in it whatever the server
 * answers.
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
import com.fenlelia.activity.UpdateProfileActivity
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.base.UpdateProfileBaseFragment
import com.fenlelia.model.BasicDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Listens to its own spinners through AdapterView.OnItemSelectedListener, so one onItemSelected
 * handles all twelve and tells them apart by view id.
 */
class UpdateProfilePersonalFragment : UpdateProfileBaseFragment(), AdapterView.OnItemSelectedListener {
    /**
     * These fields hold the last label each spinner reported, as shown text rather than model
     * values. Each stays null until its spinner reports a selection, and validation treats null
     * the same as the hint_select label.
     */
    private var bloodGroupPer: String? = null
    private var heightPer: String? = null
    private var weightPer: String? = null
    private var bodyTypePer: String? = null
    private var disabilitiesPer: String? = null
    private var spectaclesPer: String? = null
    private var lensPer: String? = null
    private var complexionPer: String? = null
    private var nriPer: String? = null
    private var smokingPer: String? = null
    private var drinkingPer: String? = null
    private var eatingHabitsPer: String? = null

    /**
     * Only inflates the layout; spinners and listeners are wired later in onViewCreated, once
     * requireView() can return this view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_update_profile_personal, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fill the spinners on the UI thread once the activity is available
        val thread = Thread {
            activity?.runOnUiThread { setUpDataToView() }
        }
        thread.start()
        // runOnUiThread, called from the worker thread, posts the fill step to the main queue, so
        // it usually runs after this method has returned and the listeners below are already
        // attached. If activity is null by then, the spinners are never filled.
        setUpOnClickListener()

    }

    /**
     * Must run on the main thread while the view exists, because requireView() and
     * requireActivity() throw otherwise. Each block sets an adapter, then looks up the stored
     * value in the same list and selects its index. A stored value with no matching entry leaves
     * the spinner at its default position.
     */
    fun setUpDataToView() {
        val bloodGroupAdapter = ArrayAdapter(requireActivity(), R.layout.layout_simple_spinner_item, enumDTO.bloodGroup)
        bloodGroupAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerBloodGroupPer)?.setAdapter(bloodGroupAdapter)
        // The !! on mActivity means this block throws if the activity reference is null; the later
        // blocks use ?. instead.
        if (!mActivity!!.userProfileDTO.basic?.bloodGroup.isNullOrEmpty()) {
            var bloodGroup: String? = null
            // Scans for the first entry equal to the stored text, so a blood group stored under
            // different spelling or case is not preselected.
            for (bloodGroup1 in enumDTO.bloodGroup) {
                if (mActivity?.userProfileDTO?.basic?.bloodGroup!! == bloodGroup1) {
                    bloodGroup = bloodGroup1
                    break
                }
            }
            if (bloodGroup != null) requireView().findViewById<Spinner>(R.id.spinnerBloodGroupPer)?.setSelection(enumDTO.bloodGroup.indexOf(bloodGroup))
        }

        val heightAdapter = ArrayAdapter(requireActivity(), R.layout.layout_simple_spinner_item, AppAndroidUtils.heightInFeet)
        heightAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerHeightPer)?.setAdapter(heightAdapter)
        if (!mActivity!!.userProfileDTO.basic?.height.isNullOrEmpty()) {
            var height: String? = null
            for (height1 in AppAndroidUtils.heightInFeet) {
                if (AppAndroidUtils.getHeightCMToFeet(mActivity?.userProfileDTO?.basic?.height!!.toDouble()) == height1) {
                    height = height1
                    break
                }
            }
            if (height != null) requireView().findViewById<Spinner>(R.id.spinnerHeightPer)?.setSelection(AppAndroidUtils.heightInFeet.indexOf(height))
        }

        val weightAdapter = ArrayAdapter(requireActivity(), R.layout.layout_simple_spinner_item, enumDTO.weight)
        weightAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerWeightPer)?.setAdapter(weightAdapter)
        if (!mActivity?.userProfileDTO?.basic?.weight.isNullOrEmpty()) {
            var weight: String? = null
            for (weight1 in enumDTO.weight) {
                if (mActivity?.userProfileDTO?.basic?.weight!! == weight1) {
                    weight = weight1
                    break
                }
            }
            if (weight != null) requireView().findViewById<Spinner>(R.id.spinnerWeightPer)?.setSelection(enumDTO.weight.indexOf(weight))
        }

        val bodyTypeAdapter = ArrayAdapter(requireActivity(), R.layout.layout_simple_spinner_item, enumDTO.bodyType)
        bodyTypeAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerBodyTypePer).setAdapter(bodyTypeAdapter)
        if (!mActivity?.userProfileDTO?.basic?.bodyType.isNullOrEmpty()) {
            var bodyType: String? = null
            for (bodyType1 in enumDTO.bodyType) {
                if (mActivity?.userProfileDTO?.basic?.bodyType!! == bodyType1) {
                    bodyType = bodyType1
                    break
                }
            }
            if (bodyType != null) requireView().findViewById<Spinner>(R.id.spinnerBodyTypePer)?.setSelection(enumDTO.bodyType.indexOf(bodyType))
        }

        val disabilityAdapter = ArrayAdapter(requireActivity(), R.layout.layout_simple_spinner_item, enumDTO.physicalDisability)
        disabilityAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerPhysicalStatusPer)?.setAdapter(disabilityAdapter)
        // For the Boolean fields, true selects position 1 and false selects position 2, so these
        // lists must keep the true entry at index 1 and the false entry at index 2. A null value
        // leaves the spinner at its default.
        if (mActivity?.userProfileDTO?.basic?.physicalDisabilities != null) {
            if (mActivity?.userProfileDTO?.basic?.physicalDisabilities == true) {
                requireView().findViewById<Spinner>(R.id.spinnerPhysicalStatusPer)?.setSelection(1)
            } else {
                requireView().findViewById<Spinner>(R.id.spinnerPhysicalStatusPer)?.setSelection(2)
            }
        }

        val spectaclesAdapter = ArrayAdapter(requireActivity(), R.layout.layout_simple_spinner_item, enumDTO.spectacles)
        spectaclesAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerSpectaclesPer)?.setAdapter(spectaclesAdapter)
        if (mActivity?.userProfileDTO?.basic?.spectacles != null) {
            if (mActivity?.userProfileDTO?.basic?.spectacles == true) {
                requireView().findViewById<Spinner>(R.id.spinnerSpectaclesPer)?.setSelection(1)
            } else {
                requireView().findViewById<Spinner>(R.id.spinnerSpectaclesPer)?.setSelection(2)
            }
        }

        val lensAdapter = ArrayAdapter(requireActivity(), R.layout.layout_simple_spinner_item, enumDTO.lens)
        lensAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerLensPer)?.setAdapter(lensAdapter)
        if (mActivity?.userProfileDTO?.basic?.lens != null) {
            if (mActivity?.userProfileDTO?.basic?.lens == true) {
                requireView().findViewById<Spinner>(R.id.spinnerLensPer)?.setSelection(1)
            } else {
                requireView().findViewById<Spinner>(R.id.spinnerLensPer)?.setSelection(2)
            }
        }

        val complexionAdapter = ArrayAdapter(requireActivity(), R.layout.layout_simple_spinner_item, enumDTO.complexions)
        complexionAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerComplexionPer)?.setAdapter(complexionAdapter)
        if (!mActivity?.userProfileDTO?.basic?.complexion.isNullOrEmpty()) {
            var complexion: String? = null
            for (complexion1 in enumDTO.complexions) {
                if (mActivity?.userProfileDTO?.basic?.complexion!! == complexion1) {
                    complexion = complexion1
                    break
                }
            }
            if (complexion != null) requireView().findViewById<Spinner>(R.id.spinnerComplexionPer)?.setSelection(enumDTO.complexions.indexOf(complexion))
        }

        val nriAdapter = ArrayAdapter(requireActivity(), R.layout.layout_simple_spinner_item, enumDTO.nri)
        nriAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerNRIPer)?.setAdapter(nriAdapter)
        if (mActivity?.userProfileDTO?.basic?.nri != null) {
            if (mActivity?.userProfileDTO?.basic?.nri == true) {
                requireView().findViewById<Spinner>(R.id.spinnerNRIPer)?.setSelection(1)
            } else {
                requireView().findViewById<Spinner>(R.id.spinnerNRIPer)?.setSelection(2)
            }
        }

        val smokingAdapter = ArrayAdapter(requireActivity(), R.layout.layout_simple_spinner_item, enumDTO.smoking)
        smokingAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerSmokingPer)?.setAdapter(smokingAdapter)
        if (!mActivity?.userProfileDTO?.basic?.smoking.isNullOrEmpty()) {
            var smoking: String? = null
            for (smoking1 in enumDTO.smoking) {
                if (mActivity?.userProfileDTO?.basic?.smoking!! == smoking1) {
                    smoking = smoking1
                    break
                }
            }
            if (smoking != null) requireView().findViewById<Spinner>(R.id.spinnerSmokingPer)?.setSelection(enumDTO.smoking.indexOf(smoking))
        }

        val drinkingAdapter = ArrayAdapter(requireActivity(), R.layout.layout_simple_spinner_item, enumDTO.drinking)
        drinkingAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerDrinkingPer)?.setAdapter(drinkingAdapter)
        if (!mActivity?.userProfileDTO?.basic?.drinking.isNullOrEmpty()) {
            var drinking: String? = null
            for (drinking1 in enumDTO.drinking) {
                if (mActivity?.userProfileDTO?.basic?.drinking!! == drinking1) {
                    drinking = drinking1
                    break
                }
            }
            if (drinking != null) requireView().findViewById<Spinner>(R.id.spinnerDrinkingPer)?.setSelection(enumDTO.drinking.indexOf(drinking))
        }

        val eatingHabitsAdapter = ArrayAdapter(requireActivity(), R.layout.layout_simple_spinner_item, enumDTO.eatingHabits)
        eatingHabitsAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerEatingHabitsPer)?.setAdapter(eatingHabitsAdapter)
        if (!mActivity?.userProfileDTO?.basic?.diet.isNullOrEmpty()) {
            // Unlike the blocks above, this one selects inside the loop, with the same result: the
            // index of the first matching diet, or no change.
            for (diet1 in enumDTO.eatingHabits) {
                if (mActivity?.userProfileDTO?.basic?.diet!! == diet1) {
                    requireView().findViewById<Spinner>(R.id.spinnerEatingHabitsPer)?.setSelection(enumDTO.eatingHabits.indexOf(diet1))
                    break
                }
            }
        }

    }

    private fun setUpOnClickListener() {
        // All spinners share this fragment as their listener; the handler tells them apart by view
        // id.
        requireView().findViewById<Spinner>(R.id.spinnerBloodGroupPer)?.setOnItemSelectedListener(this)
        requireView().findViewById<Spinner>(R.id.spinnerHeightPer)?.setOnItemSelectedListener(this)
        requireView().findViewById<Spinner>(R.id.spinnerWeightPer)?.setOnItemSelectedListener(this)
        requireView().findViewById<Spinner>(R.id.spinnerBodyTypePer)?.setOnItemSelectedListener(this)
        requireView().findViewById<Spinner>(R.id.spinnerPhysicalStatusPer)?.setOnItemSelectedListener(this)
        requireView().findViewById<Spinner>(R.id.spinnerSpectaclesPer)?.setOnItemSelectedListener(this)
        requireView().findViewById<Spinner>(R.id.spinnerLensPer)?.setOnItemSelectedListener(this)
        requireView().findViewById<Spinner>(R.id.spinnerComplexionPer)?.setOnItemSelectedListener(this)
        requireView().findViewById<Spinner>(R.id.spinnerNRIPer)?.setOnItemSelectedListener(this)
        requireView().findViewById<Spinner>(R.id.spinnerSmokingPer)?.setOnItemSelectedListener(this)
        requireView().findViewById<Spinner>(R.id.spinnerDrinkingPer)?.setOnItemSelectedListener(this)
        requireView().findViewById<Spinner>(R.id.spinnerEatingHabitsPer)?.setOnItemSelectedListener(this)

        // Hides the keyboard before validating so that any error or success message is not hidden
        // behind it.
        requireView().findViewById<Button>(R.id.buttonUpdatePer)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            validatedPersonalEnterData()

        }
    }

    /**
     * Height and weight are required: a missing value or the hint_select label stops here with an
     * error. Every other field is optional and is copied into basic only when the user picked a
     * real entry, so unpicked fields keep their earlier server values. Nothing is sent when
     * AppAndroidUtils.isNetWorkAvailable() returns false.
     */
    private fun validatedPersonalEnterData() {

        if (heightPer.isNullOrEmpty() || heightPer == getString(R.string.hint_select)) {
            SneakerUtils.error(requireActivity(), getString(R.string.error_height))
            return
        }

        if (weightPer.isNullOrEmpty() || weightPer == getString(R.string.hint_select)) {
            SneakerUtils.error(requireActivity(), getString(R.string.error_weight))
            return
        }

        // The hint_select string is the spinner's "nothing chosen" label, so it is never written
        // into the profile.
        if (!bloodGroupPer.isNullOrEmpty() && bloodGroupPer != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.basic?.bloodGroup = bloodGroupPer
        }

        val otherSymbols = DecimalFormatSymbols(Locale.ENGLISH)
        // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale. The
        // pattern allows at most two fraction digits, so 180.34 stays 180.34 and 182.88 stays
        // 182.88.
        val decimalFormat = DecimalFormat("####.##", otherSymbols)
        if (!heightPer.isNullOrEmpty() && heightPer != getString(R.string.hint_select)) {
            // Turn the feet/inches label into "feet.inches" and convert it to centimetres
            val totalFeet = heightPer!!.replace("'", ".")
                    .replace("..", "")
                    .replace(" ", "")
            // For a label written as 5'6'', the replacements give "5.6.." and then "5.6", so the
            // split yields ["5", "6"]. With a space, as in 5' 6'', the text becomes "5. 6.." and
            // then "5.6" after the blank is removed. Index 0 is feet and index 1 is inches.
            val totalFeetSecond = totalFeet.trim().split(".")
            // Uses 30.48 cm per foot and 2.54 cm per inch: 5 ft 6 in gives 152.4 + 15.24 = 167.64,
            // stored as the text "167.64". A label that does not split into two numeric parts
            // throws here.
            mActivity?.userProfileDTO?.basic?.height = decimalFormat.format(totalFeetSecond[0].toDouble() * 30.48 + totalFeetSecond[1].toDouble() * 2.54)
        }

        if (!weightPer.isNullOrEmpty() && weightPer != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.basic?.weight = weightPer
        }

        if (!bodyTypePer.isNullOrEmpty() && bodyTypePer != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.basic?.bodyType = bodyTypePer
        }

        if (!disabilitiesPer.isNullOrEmpty() && disabilitiesPer != getString(R.string.hint_select)) {
            // getValueBooleanFromYesNo turns the yes/no label back into the Boolean that
            // setUpDataToView later maps to position 1 or 2.
            mActivity?.userProfileDTO?.basic?.physicalDisabilities = AppAndroidUtils.getValueBooleanFromYesNo(disabilitiesPer)
        }

        if (!spectaclesPer.isNullOrEmpty() && spectaclesPer != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.basic?.spectacles = AppAndroidUtils.getValueBooleanFromYesNo(spectaclesPer)
        }

        if (!lensPer.isNullOrEmpty() && lensPer != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.basic?.lens = AppAndroidUtils.getValueBooleanFromYesNo(lensPer)
        }

        if (!complexionPer.isNullOrEmpty() && complexionPer != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.basic?.complexion = complexionPer
        }

        if (!nriPer.isNullOrEmpty() && nriPer != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.basic?.nri = AppAndroidUtils.getValueBooleanFromYesNo(nriPer)
        }

        if (!smokingPer.isNullOrEmpty() && smokingPer != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.basic?.smoking = smokingPer
        }

        if (!drinkingPer.isNullOrEmpty() && drinkingPer != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.basic?.drinking = drinkingPer
        }

        if (!eatingHabitsPer.isNullOrEmpty() && eatingHabitsPer != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.basic?.diet = eatingHabitsPer
        }

        if (AppAndroidUtils.isNetWorkAvailable()) {
            // Sends the same basic object the activity holds, after the changes above; the !!
            // throws if basic is null.
            putUpdatePersonalProfileDataAPI(mActivity?.userProfileDTO?.basic!!)
        }
    }

    /**
     * Shows a wait dialog until one of the callbacks hides it. Each callback checks
     * isAttachedToActivity() before calling requireActivity(), because the response can arrive
     * after the fragment has been detached.
     */
    private fun putUpdatePersonalProfileDataAPI(basic: BasicDTO) {
        showWaitDialog()
        FenleLiaApplication.apiHelper!!.putUpdateUserPersonalProfile(object : BaseAPIHelperAuth.OnRequestComplete<BasicDTO> {
            override fun onSuccess(response: BasicDTO) {
                hideWaitDialog()
                // The success message is skipped when detached, but callAccountAPI still runs.
                if (isAttachedToActivity()) SneakerUtils.success(requireActivity(), getString(R.string.hint_profile_successfully_update))
                callAccountAPI()
            }

            // Shows the server's message when there is one and otherwise a generic apology.
            // errorCode does not change what is shown.
            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!isAttachedToActivity()) return
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(requireActivity(), errorMessage)
                } else {
                    SneakerUtils.error(requireActivity(), getString(R.string.hint_we_apologize_for_the_inconvenience))
                }
            }
        }, basic)
    }

    /**
     * Reads selectedItem.toString() rather than position, so each field holds the displayed label
     * that validation compares with hint_select. The cast throws if a non-Spinner AdapterView
     * reaches this listener, and ids not listed here are ignored.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppAndroidUtils.hideKeyboard(activity)
        val spinner = parent as Spinner
        if (spinner.id == R.id.spinnerBloodGroupPer) {
            // Looks up the same spinner again by id. It is the view passed in as parent, so
            // reading parent.selectedItem would give the same label.
            val spinner: Spinner = requireView().findViewById(R.id.spinnerBloodGroupPer)
            bloodGroupPer = spinner.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerHeightPer) {
            val spinner: Spinner = requireView().findViewById(R.id.spinnerHeightPer)
            heightPer = spinner.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerWeightPer) {
            val spinner: Spinner = requireView().findViewById(R.id.spinnerWeightPer)
            weightPer = spinner.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerBodyTypePer) {
            val spinner: Spinner = requireView().findViewById(R.id.spinnerBodyTypePer)
            bodyTypePer = spinner.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerPhysicalStatusPer) {
            val spinner: Spinner = requireView().findViewById(R.id.spinnerPhysicalStatusPer)
            disabilitiesPer = spinner.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerSpectaclesPer) {
            val spinner: Spinner = requireView().findViewById(R.id.spinnerSpectaclesPer)
            spectaclesPer = spinner.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerLensPer) {
            val spinner: Spinner = requireView().findViewById(R.id.spinnerLensPer)
            lensPer = spinner.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerComplexionPer) {
            val spinner: Spinner = requireView().findViewById(R.id.spinnerComplexionPer)
            complexionPer = spinner.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerNRIPer) {
            val spinner: Spinner = requireView().findViewById(R.id.spinnerNRIPer)
            nriPer = spinner.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerSmokingPer) {
            val spinner: Spinner = requireView().findViewById(R.id.spinnerSmokingPer)
            smokingPer = spinner.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerDrinkingPer) {
            val spinner: Spinner = requireView().findViewById(R.id.spinnerDrinkingPer)
            drinkingPer = spinner.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerEatingHabitsPer) {
            val spinner: Spinner = requireView().findViewById(R.id.spinnerEatingHabitsPer)
            eatingHabitsPer = spinner.selectedItem.toString()
        }
    }

    /**
     * Nothing to do: the last stored label stays in place when the selection is cleared.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

}
