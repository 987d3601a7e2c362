/*
 * A bottom sheet for the personal-details step of sign-up: each spinner is filled from cached
 * lists, each pick is saved as text, and Save sends the picks to the server. onCreate loads the
 * user, enum and global models from stored JSON. onViewCreated posts the spinner filling to the UI
 * thread and wires the listeners right away, so the listeners are already attached when the
 * adapters arrive. Each selection goes through the shared onItemSelected into one nullable string
 * field. Save checks that height and weight are set, builds a BasicDTO with the height converted
 * to centimetres, and sends it as a PUT; Skip closes the sheet and opens the first sign-up step
 * that is still incomplete.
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
import com.fenlelia.model.BasicDTO
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.TextView

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class BTSUPersonalFragment : BTBaseFragment(), AdapterView.OnItemSelectedListener {

    /**
     * Each of these fields holds the text of the item last picked in its spinner, written only by
     * onItemSelected. It stays null until that spinner fires a selection, and
     * validatedPersonalEnterData treats null, empty and the select-hint text alike as "not
     * chosen".
     */
    private var bloodGroupPer: String? = null
    private var heightPer: String? = null
    private var weightPer: String? = null
    private var bodyTypePer: String? = null
    private var disabilitiesPer: String? = null
    private var lensPer: String? = null
    private var spectaclesPer: String? = null
    private var complexionPer: String? = null
    private var nriPer: String? = null
    private var smokingPer: String? = null
    private var drinkingPer: String? = null
    private var eatingHabitsPer: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cached models are parsed once, when the fragment is created, and the spinners and
        // later steps read them from the base class fields.
        user = User().stringToJson(AppPreferenceStorage.getUserModel())
        // The `!!` here and on the next line throws if the enums or global model was never stored,
        // so both must be saved in preferences before this sheet is created.
        enumDTO = EnumDTO().stringToJson(AppPreferenceStorage.getEnumsModel()!!)
        globalDTO = GlobalDTO().stringToJson(AppPreferenceStorage.getGlobalModel()!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.bottom_sheet_signup_personal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fill the spinners on the UI thread once a background thread has started
        Thread(Runnable {
            // runOnUiThread from the worker thread posts the work, so setUpDataToView runs after
            // onViewCreated has returned and setUpOnClickListener has attached the listeners. If
            // the fragment has no activity by then, the `?.` skips the work and the spinners stay
            // empty.
            activity?.runOnUiThread(Runnable {
                setUpDataToView()
            })
        }).start()

        setUpOnClickListener()
    }

    /**
     * Each spinner gets an ArrayAdapter over one list, using the same item and dropdown layouts.
     * It must run on the UI thread while the view exists, since requireView throws otherwise.
     * Setting an adapter makes the spinner report its first position to onItemSelected, so every
     * field gets a first value without the user touching it.
     */
    fun setUpDataToView() {

        val bloodGroupAdapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.bloodGroup)
        bloodGroupAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerBloodGroupPer)?.adapter = bloodGroupAdapter

        // Height comes from a utility instead of the enum model. Its strings must use the
        // apostrophe feet-and-inches form that validatedPersonalEnterData parses into centimetres.
        val heightAdapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, AppAndroidUtils.getHeightInFeet())
        heightAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerHeightPer)?.adapter = heightAdapter

        val weightAdapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.weight)
        weightAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerWeightPer)?.adapter = weightAdapter

        val bodyTypeAdapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.bodyType)
        bodyTypeAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerBodyTypePer)?.adapter = bodyTypeAdapter

        val physicalDisabilitiesAdapter =
            ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.physicalDisability)
        physicalDisabilitiesAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerPhysicalStatusPer)?.adapter = physicalDisabilitiesAdapter

        val spectAdapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.spectacles)
        spectAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerSpectaclesPer)?.adapter = spectAdapter

        val lensAdapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.lens)
        lensAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerLensPer)?.adapter = lensAdapter

        val complexionAdapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.complexions)
        complexionAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerComplexionPer)?.adapter = complexionAdapter

        val nriAdapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.nri)
        nriAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerNRIPer)?.adapter = nriAdapter

        val smokingAdapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.smoking)
        smokingAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerSmokingPer)?.adapter = smokingAdapter

        val drinkingAdapter = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.drinking)
        drinkingAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerDrinkingPer)?.adapter = drinkingAdapter

        val eatingHabitsAdapter =
            ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.eatingHabits)
        eatingHabitsAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerEatingHabitsPer)?.adapter = eatingHabitsAdapter
    }

    private fun updateEditTextHeader() {
        if (!AppPreferenceStorage.getProfileCreatedFor().isNullOrEmpty()) {
            when (AppPreferenceStorage.getProfileCreatedFor()!!) {
                "Self" -> {
                    updateHeaderValue(getString(R.string.hint_your))
                }
                "Son" -> {
                    updateHeaderValue(getString(R.string.hint_your_son))
                }
                "Daughter" -> {
                    updateHeaderValue(getString(R.string.hint_your_daughter))
                }
                "Brother" -> {
                    updateHeaderValue(getString(R.string.hint_your_brother))
                }
                "Sister" -> {
                    updateHeaderValue(getString(R.string.hint_your_sister))
                }
                "Relative" -> {
                    updateHeaderValue(getString(R.string.hint_your_relative))
                }
                "Friend" -> {
                    updateHeaderValue(getString(R.string.hint_your_friend))
                }
            }
        }
    }

    private fun updateHeaderValue(profileFor: String) {
        requireView().findViewById<TextView>(R.id.textViewBloodGroupHeader)?.text = profileFor + " " + getString(R.string.hint_blood_group)
        requireView().findViewById<TextView>(R.id.textViewHeightHeader)?.text = profileFor + " " + getString(R.string.hint_height)
        requireView().findViewById<TextView>(R.id.textViewWeightHeader)?.text = profileFor + " " + getString(R.string.hint_weight)
        requireView().findViewById<TextView>(R.id.textViewBodyTypeHeader)?.text = profileFor + " " + getString(R.string.hint_body_type)
        requireView().findViewById<TextView>(R.id.textViewPhysicalStatusHeader)?.text = profileFor + " " + getString(R.string.hint_physical_disabilities)
        requireView().findViewById<TextView>(R.id.textViewSpectaclesHeader)?.text = profileFor + " " + getString(R.string.hint_spectacles)
        requireView().findViewById<TextView>(R.id.textViewLensHeader)?.text = profileFor + " " + getString(R.string.hint_lens)
        requireView().findViewById<TextView>(R.id.textViewComplexionHeader)?.text = profileFor + " " + getString(R.string.hint_complexion)
        requireView().findViewById<TextView>(R.id.textViewNRIHeader)?.text = profileFor + " " + getString(R.string.hint_nri)
        requireView().findViewById<TextView>(R.id.textViewSmokingHeader)?.text = profileFor + " " + getString(R.string.hint_smoking)
        requireView().findViewById<TextView>(R.id.textViewDrinkingHeader)?.text = profileFor + " " + getString(R.string.hint_drinking)
        requireView().findViewById<TextView>(R.id.textViewEatingHabitsHeader)?.text = profileFor + " " + getString(R.string.hint_eating_habits)
    }

    /**
     * Wires all twelve spinners to this fragment and sets the back, skip and save button handlers.
     * It runs before the adapters are set, so the first automatic selections are already caught.
     */
    private fun setUpOnClickListener() {

        // One listener serves every spinner; onItemSelected tells them apart by the spinner's view
        // id.
        requireView().findViewById<Spinner>(R.id.spinnerBloodGroupPer)?.onItemSelectedListener =
            this@BTSUPersonalFragment

        requireView().findViewById<Spinner>(R.id.spinnerHeightPer)?.onItemSelectedListener =
            this@BTSUPersonalFragment

        requireView().findViewById<Spinner>(R.id.spinnerWeightPer)?.onItemSelectedListener =
            this@BTSUPersonalFragment

        requireView().findViewById<Spinner>(R.id.spinnerBodyTypePer)?.onItemSelectedListener =
            this@BTSUPersonalFragment

        requireView().findViewById<Spinner>(R.id.spinnerPhysicalStatusPer)?.onItemSelectedListener =
            this@BTSUPersonalFragment

        requireView().findViewById<Spinner>(R.id.spinnerSpectaclesPer)?.onItemSelectedListener =
            this@BTSUPersonalFragment

        requireView().findViewById<Spinner>(R.id.spinnerLensPer)?.onItemSelectedListener =
            this@BTSUPersonalFragment

        requireView().findViewById<Spinner>(R.id.spinnerComplexionPer)?.onItemSelectedListener =
            this@BTSUPersonalFragment

        requireView().findViewById<Spinner>(R.id.spinnerNRIPer)?.onItemSelectedListener =
            this@BTSUPersonalFragment

        requireView().findViewById<Spinner>(R.id.spinnerSmokingPer)?.onItemSelectedListener =
            this@BTSUPersonalFragment

        requireView().findViewById<Spinner>(R.id.spinnerDrinkingPer)?.onItemSelectedListener =
            this@BTSUPersonalFragment

        requireView().findViewById<Spinner>(R.id.spinnerEatingHabitsPer)?.onItemSelectedListener =
            this@BTSUPersonalFragment

        // Back only hides the keyboard and closes the sheet; picks that were not saved are thrown
        // away.
        requireView().findViewById<ImageView>(R.id.textViewBackPer)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            dismiss()
        }

        // Skip closes this sheet without saving anything, then routes to the next sign-up step.
        requireView().findViewById<Button>(R.id.buttonSkipPer)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            dismiss()
            // Open the first sign-up step that is still incomplete
            val user = User().stringToJson(AppPreferenceStorage.getUserModel())
            // The flags are checked in a fixed order: education, family, dsp, then social media.
            // Only the first false flag opens its sheet, and if all four are true nothing further
            // opens. A null flag throws at `!!`, and the cast requires the host activity to be
            // MainActivity.
            when {
                !user.edu!! -> {
                    (activity as MainActivity).openEductionBottomSheet()
                }
                !user.fam!! -> {
                    (activity as MainActivity).openFamilyBottomSheet()
                }
                !user.dsp!! -> {
                    (activity as MainActivity).openPartnerBottomSheet()
                }
                !user.socialMedia!! -> {
                    (activity as MainActivity).openSocialMediaBottomSheet()
                }
            }
        }

        // Save hides the keyboard before checking, so the error or progress UI is not hidden
        // behind it.
        requireView().findViewById<Button>(R.id.buttonSavePer)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            validatedPersonalEnterData()
        }
    }

    /**
     * Only height and weight are required, and each missing one shows its own error, height first.
     * Every other field is copied into the DTO only when a real item was picked, so unset fields
     * keep BasicDTO's defaults.
     */
    private fun validatedPersonalEnterData() {
        // A picked item equal to the select-hint string counts as missing, the same as null or
        // empty. With height picked but weight still on the hint, only the weight error is shown.
        if (heightPer.isNullOrEmpty() || heightPer == getString(R.string.hint_select)) {
            SneakerUtils.error(
                mFragment!!, getString(R.string.error_height)
            )
        } else if (weightPer.isNullOrEmpty() || weightPer == getString(R.string.hint_select)) {
            SneakerUtils.error(
                mFragment!!, getString(R.string.error_weight)
            )
        } else {
            // A new DTO is built on every Save, so a failed attempt leaves no partial state
            // behind.
            val basicDTO = BasicDTO()

            if (!bloodGroupPer.isNullOrEmpty() && bloodGroupPer != getString(R.string.hint_select)) {
                basicDTO.bloodGroup = bloodGroupPer
            }

            // Locale.ENGLISH fixes the decimal separator as a dot whatever the device locale is.
            // The pattern prints at most two decimals and drops trailing zeros, so 152.40 prints
            // as "152.4".
            val decimalFormat = DecimalFormat("####.##", DecimalFormatSymbols(Locale.ENGLISH))
            if (!heightPer.isNullOrEmpty() && heightPer != getString(R.string.hint_select)) {
                // Convert the feet/inches selection to centimetres
                val heightFeet = heightPer!!.replace("'", ".").replace("..", "").replace(" ", "")
                val listHeight = heightFeet.trim().split(".")
                basicDTO.height =
                    decimalFormat.format(listHeight[0].toDouble() * 30.48 + listHeight[1].toDouble() * 2.54)
            }

            if (!weightPer.isNullOrEmpty() && weightPer != getString(R.string.hint_select)) {
                // Weight is sent as the picked text without any conversion.
                basicDTO.weight = weightPer
            }

            if (!bodyTypePer.isNullOrEmpty() && bodyTypePer != getString(R.string.hint_select)) {
                basicDTO.bodyType = bodyTypePer
            }

            if (!disabilitiesPer.isNullOrEmpty() && disabilitiesPer != getString(R.string.hint_select)) {
                // Yes/no answers are turned into booleans by a helper; physical disabilities,
                // spectacles, lens and NRI all go through this path.
                basicDTO.physicalDisabilities =
                    AppAndroidUtils.getValueBooleanFromYesNo(disabilitiesPer)
            }

            if (!spectaclesPer.isNullOrEmpty() && spectaclesPer != getString(R.string.hint_select)) {
                basicDTO.spectacles = AppAndroidUtils.getValueBooleanFromYesNo(spectaclesPer)
            }

            if (!lensPer.isNullOrEmpty() && lensPer != getString(R.string.hint_select)) {
                basicDTO.lens = AppAndroidUtils.getValueBooleanFromYesNo(lensPer)
            }

            if (!complexionPer.isNullOrEmpty() && complexionPer != getString(R.string.hint_select)) {
                basicDTO.complexion = complexionPer
            }

            if (!nriPer.isNullOrEmpty() && nriPer != getString(R.string.hint_select)) {
                basicDTO.nri = AppAndroidUtils.getValueBooleanFromYesNo(nriPer)
            }

            if (!smokingPer.isNullOrEmpty() && smokingPer != getString(R.string.hint_select)) {
                basicDTO.smoking = smokingPer
            }

            if (!drinkingPer.isNullOrEmpty() && drinkingPer != getString(R.string.hint_select)) {
                basicDTO.drinking = drinkingPer
            }

            if (!eatingHabitsPer.isNullOrEmpty() && eatingHabitsPer != getString(R.string.hint_select)) {
                // The eating-habits pick is stored in the DTO's diet field.
                basicDTO.diet = eatingHabitsPer
            }

            // With no network, nothing is sent and this method shows no message.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                putUpdatePersonalProfileDataAPI(basicDTO)
            }
        }
    }

    /**
     * Shows the wait dialog, then sends the DTO through the shared API helper. Both callbacks hide
     * the dialog before showing their message. If apiHelper is null, the `?.` skips the request
     * and the dialog stays open.
     */
    private fun putUpdatePersonalProfileDataAPI(basicDTO: BasicDTO) {
        showWaitDialog()
        FenleLiaApplication.apiHelper?.putUpdateUserPersonalProfile(object :
            BaseAPIHelperAuth.OnRequestComplete<BasicDTO> {
            override fun onSuccess(basicDTO: BasicDTO) {
                hideWaitDialog()
                // After the success message, the next step check waits 1000 ms, which leaves the
                // message on screen before callAccountAPICheckSteps runs.
                SneakerUtils.success(
                    mFragment!!, resources.getString(R.string.hint_personal_information_successfully_update)
                )
                Handler().postDelayed({
                    callAccountAPICheckSteps()
                }, 1000)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                // A non-empty server message is shown as it is; a null or empty one falls back to
                // the generic apology text.
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(mFragment!!, errorMessage)
                } else {
                    SneakerUtils.error(
                        mFragment!!, resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                    )
                }
            }
        }, basicDTO)
    }

    /**
     * Nothing is cleared here, so a field keeps its last picked value.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * This runs for both user picks and the automatic first selection after an adapter is set. The
     * keyboard is hidden on every pick. Each branch looks up its spinner by id and stores
     * selectedItem as text. The cast to Spinner assumes this listener is only set on spinners, as
     * setUpOnClickListener does.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppAndroidUtils.hideKeyboard(activity)
        val mSpinner = parent as Spinner
        // Only the twelve ids wired in setUpOnClickListener have branches; any other id falls
        // through and changes nothing.
        when (mSpinner.id) {
            R.id.spinnerBloodGroupPer -> {
                val bloodGroupSpinner = requireView().findViewById<Spinner>(R.id.spinnerBloodGroupPer)
                bloodGroupPer = bloodGroupSpinner?.selectedItem.toString()
            }

            R.id.spinnerHeightPer -> {
                val heightSpinner = requireView().findViewById<Spinner>(R.id.spinnerHeightPer)
                heightPer = heightSpinner?.selectedItem.toString()
            }

            R.id.spinnerWeightPer -> {
                val weightSpinner = requireView().findViewById<Spinner>(R.id.spinnerWeightPer)
                weightPer = weightSpinner?.selectedItem.toString()
            }

            R.id.spinnerBodyTypePer -> {
                val bodyTypeSpinner = requireView().findViewById<Spinner>(R.id.spinnerBodyTypePer)
                bodyTypePer = bodyTypeSpinner?.selectedItem.toString()
            }

            R.id.spinnerPhysicalStatusPer -> {
                val physicalDisabilitiesSpinner =
                    requireView().findViewById<Spinner>(R.id.spinnerPhysicalStatusPer)
                disabilitiesPer = physicalDisabilitiesSpinner?.selectedItem.toString()
            }

            R.id.spinnerSpectaclesPer -> {
                val spectSpinner = requireView().findViewById<Spinner>(R.id.spinnerSpectaclesPer)
                spectaclesPer = spectSpinner?.selectedItem.toString()
            }

            R.id.spinnerLensPer -> {
                val lensSpinner = requireView().findViewById<Spinner>(R.id.spinnerLensPer)
                lensPer = lensSpinner?.selectedItem.toString()
            }

            R.id.spinnerComplexionPer -> {
                val complexionSpinner = requireView().findViewById<Spinner>(R.id.spinnerComplexionPer)
                complexionPer = complexionSpinner?.selectedItem.toString()
            }

            R.id.spinnerNRIPer -> {
                val nriSpinner = requireView().findViewById<Spinner>(R.id.spinnerNRIPer)
                nriPer = nriSpinner?.selectedItem.toString()
            }

            R.id.spinnerSmokingPer -> {
                val smokingSpinner = requireView().findViewById<Spinner>(R.id.spinnerSmokingPer)
                smokingPer = smokingSpinner?.selectedItem.toString()
            }

            R.id.spinnerDrinkingPer -> {
                val drinkingSpinner = requireView().findViewById<Spinner>(R.id.spinnerDrinkingPer)
                drinkingPer = drinkingSpinner?.selectedItem.toString()
            }

            R.id.spinnerEatingHabitsPer -> {
                val eatingHabitsSpinner = requireView().findViewById<Spinner>(R.id.spinnerEatingHabitsPer)
                eatingHabitsPer = eatingHabitsSpinner?.selectedItem.toString()
            }
        }
    }
}
