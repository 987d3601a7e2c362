/*
 * Lets the user edit desired-partner preferences. Single-choice Spinners and MultiSelectionSpinner
 * fields are filled from mActivity's userProfileDTO.partner, the user's choices are captured, and
 * then they are checked and written back into that same partner object before it is sent to the
 * server. onViewCreated first wires listeners and item lists through setUpOnClickListener; then a
 * worker thread posts setUpDataToView to the main looper, which sets the adapters and restores
 * saved choices. onItemSelected copies each spinner's label into a field, and once the three
 * "from" spinners are touched they narrow their "to" lists. The update button runs
 * validatedPartnerEnterData, which picks the update or the create API call depending on whether
 * the partner has an id.
 */
package com.fenlelia.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.fenlelia.R
import com.fenlelia.adapter.MultiSelectionSpinner
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.base.UpdateProfileBaseFragment
import com.fenlelia.model.PartnerDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.SneakerUtils
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Listens for item selection on the plain spinners and acts as the SpinnerListenerEvent for the
 * multi-choice ones. It uses enumDTO, globalDTO, mActivity, showWaitDialog, hideWaitDialog,
 * isAttachedToActivity and callAccountAPI, none of which is declared in this class.
 */
class UpdateProfileDesiredPartnerFragment : UpdateProfileBaseFragment(),
    AdapterView.OnItemSelectedListener, MultiSelectionSpinner.SpinnerListenerEvent {


    /**
     * Text labels of the current single-choice selections, taken from selectedItem.toString() in
     * onItemSelected and read by validatedPartnerEnterData. Each stays null until its spinner
     * reports a selection, so every read must handle null.
     */
    private var fromAgeDsp: String? = null
    private var toAgeDsp: String? = null
    private var toHeightDsp: String? = null
    private var fromHeightDsp: String? = null
    private var fromWeightDsp: String? = null
    private var toWeightDsp: String? = null
    private var spectaclesDsp: String? = null
    private var smokingDsp: String? = null
    private var drinkingDsp: String? = null
    private var incomeDsp: String? = null
    private var subCastDsp: String? = null
    private var physicalDsp: String? = null
    private var nriDsp: String? = null
    private var manglikDsp: String? = null

    /**
     * The touch listeners in setUpOnClickListener set these to true, and nothing sets them back to
     * false. Selections made by code before the first touch, such as restoring saved values,
     * therefore do not rebuild the matching "to" list. After a touch, every later selection on
     * that "from" spinner does.
     */
    private var userIsInteractingFromAgeSpinner = false
    private var userIsInteractingFromHeightSpinner = false
    private var userIsInteractingFromWeigthSpinner = false


    /**
     * Executed on the worker thread started in onViewCreated. It only posts setUpDataToView to the
     * main looper, so all view work happens on the UI thread in a later message, after
     * onViewCreated and setUpOnClickListener have returned. It keeps a reference to the fragment,
     * and the posted call does nothing if that reference is null.
     */
    private class ViewCreatedRunnable(var fragment: UpdateProfileDesiredPartnerFragment?) :
        Runnable {

        override fun run() {
            Handler(Looper.getMainLooper()).post {
                fragment?.setUpDataToView()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_update_profile_desired_partner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must come before setUpDataToView. It gives the multi-choice spinners their item
        // lists, into which setUpDataToView later restores selections. It also attaches
        // onItemSelected before any adapter is set, so the selections restored later reach
        // onItemSelected and land in the label fields.
        setUpOnClickListener()

        // The thread does nothing itself except post to the main looper; see ViewCreatedRunnable.
        val thread = Thread(ViewCreatedRunnable(this))
        thread.start()
    }

    /**
     * Gives each single-choice spinner a fresh ArrayAdapter, then selects the entry that matches
     * the saved partner value. For multi-choice spinners it only restores selections, because
     * their items were set in setUpOnClickListener. A null or empty saved value, or one with no
     * matching entry, leaves the spinner where it is. It must run on the main thread with an
     * activity attached, because it touches views and uses activity!!.
     */
    fun setUpDataToView() {


        // Ages are saved as the label text, so restoring is a plain string match against
        // enumDTO.femaleAge.
        val ageAdapter = ArrayAdapter(
            activity!!, R.layout.layout_simple_spinner_item, enumDTO.femaleAge
        )
        ageAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromAgeDsp)?.setAdapter(
            ageAdapter
        )
        // The saved fromAge is compared by exact string equality. The loop stops at the first
        // equal entry, and indexOf returns that same first position. For example, a saved "25"
        // selects whatever index "25" has in enumDTO.femaleAge.
        if (!mActivity?.userProfileDTO?.partner?.fromAge.isNullOrEmpty()) {
            for (ageItem: String in enumDTO.femaleAge) {
                if (mActivity?.userProfileDTO?.partner?.fromAge!! == ageItem) {
                    this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromAgeDsp)
                        ?.setSelection(
                            enumDTO.femaleAge.indexOf(ageItem)
                        )
                    break
                }
            }

        }


        // The to-age spinner gets its own adapter over the same list, so updateToAgeSpinner can
        // later swap in a narrowed adapter without affecting the from-age spinner.
        val ageToAgeAdapter = ArrayAdapter(
            activity!!, R.layout.layout_simple_spinner_item, enumDTO.femaleAge
        )
        ageToAgeAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerToAgeDsp)?.setAdapter(
            ageToAgeAdapter
        )
        if (!mActivity?.userProfileDTO?.partner?.toAge.isNullOrEmpty()) {
            for (ageItem: String in enumDTO.femaleAge) {
                if (mActivity?.userProfileDTO?.partner?.toAge!! == ageItem) {
                    this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerToAgeDsp)
                        ?.setSelection(
                            enumDTO.femaleAge.indexOf(ageItem)
                        )
                    break
                }
            }

        }

        // Heights are stored in centimetres but shown as the labels from
        // AppAndroidUtils.getHeightInFeet.
        val heightInFeet: ArrayList<String> = AppAndroidUtils.getHeightInFeet()
        val heightAdapter =
            ArrayAdapter(
                activity!!,
                R.layout.layout_simple_spinner_item,
                heightInFeet
            )
        heightAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromHeightDsp)
            ?.setAdapter(heightAdapter)

        if (!mActivity?.userProfileDTO?.partner?.fromHeight.isNullOrEmpty()) {
            for (heightItem: String in heightInFeet) {
                if (AppAndroidUtils.getHeightCMToFeet(
                        mActivity?.userProfileDTO?.partner?.fromHeight!!.toDouble()
                    ) == heightItem
                ) {
                    this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromHeightDsp)
                        ?.setSelection(
                            heightInFeet.indexOf(heightItem)
                        )
                    break
                }
            }

        }

        // A separate list instance backs the to-height adapter; updateToHeightSpinner later
        // replaces this adapter with a narrowed one.
        val heightToHeightInFeet: ArrayList<String> = AppAndroidUtils.getHeightInFeet()
        val toHeightAdapter =
            ArrayAdapter(
                activity!!,
                R.layout.layout_simple_spinner_item,
                heightToHeightInFeet
            )
        toHeightAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerToHeightDsp)
            ?.setAdapter(toHeightAdapter)

        if (!mActivity?.userProfileDTO?.partner?.toHeight.isNullOrEmpty()) {
            for (heightItem: String in heightToHeightInFeet) {
                if (AppAndroidUtils.getHeightCMToFeet(
                        mActivity?.userProfileDTO?.partner?.toHeight!!.toDouble()
                    ) == heightItem
                ) {
                    // The index comes from a new getHeightInFeet() list rather than from
                    // heightToHeightInFeet, so both lists must hold the same labels in the same
                    // order for the selection to land on the matched entry.
                    this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerToHeightDsp)
                        ?.setSelection(
                            AppAndroidUtils.getHeightInFeet().indexOf(heightItem)
                        )
                    break
                }
            }

        }


        // Weights, like ages, are stored as label text and restored by exact string match against
        // enumDTO.weight.
        val weightAdapter = ArrayAdapter(
            activity!!, R.layout.layout_simple_spinner_item, enumDTO.weight
        )
        weightAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromWeightDsp)?.setAdapter(
            weightAdapter
        )
        // Saved weights are not parsed here; a stored weight that differs in format from every
        // label leaves the spinner unchanged.
        if (!mActivity?.userProfileDTO?.partner?.fromWeight.isNullOrEmpty()) {
            for (weightItem: String in enumDTO.weight) {
                if (mActivity?.userProfileDTO?.partner?.fromWeight!! == weightItem) {
                    this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromWeightDsp)
                        ?.setSelection(
                            enumDTO.weight.indexOf(weightItem)
                        )
                    break
                }
            }

        }


        val weightToweightAdapter = ArrayAdapter(
            activity!!, R.layout.layout_simple_spinner_item, enumDTO.weight
        )
        weightToweightAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerToWeightDsp)
            ?.setAdapter(
                weightToweightAdapter
            )
        if (!mActivity?.userProfileDTO?.partner?.toWeight.isNullOrEmpty()) {
            for (weightItem: String in enumDTO.weight) {
                if (mActivity?.userProfileDTO?.partner?.toWeight!! == weightItem) {
                    this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerToWeightDsp)
                        ?.setSelection(
                            enumDTO.weight.indexOf(weightItem)
                        )
                    break
                }
            }

        }


        val spectaclesAdapter = ArrayAdapter(
            activity!!, R.layout.layout_simple_spinner_item, enumDTO.spectacles
        )
        spectaclesAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerSpectaclesDsp)
            ?.setAdapter(
                spectaclesAdapter
            )
        // The saved Boolean maps to fixed positions: true selects index 1 and false selects index
        // 2, so enumDTO.spectacles must keep those two answers at those indexes. null leaves the
        // spinner unchanged. When saving, validatedPartnerEnterData turns the label back into a
        // Boolean with getValueBooleanFromYesNo.
        if (mActivity?.userProfileDTO?.partner?.spectacles != null) {
            if (mActivity?.userProfileDTO?.partner?.spectacles!!) {
                this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerSpectaclesDsp)
                    ?.setSelection(
                        1
                    )
            } else {
                this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerSpectaclesDsp)
                    ?.setSelection(
                        2
                    )
            }
        }


        val physicalStatusAdapter = ArrayAdapter(
            activity!!,
            R.layout.layout_simple_spinner_item,
            enumDTO.physicalDisability
        )
        physicalStatusAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerPhysicalStatusDsp)
            ?.setAdapter(
                physicalStatusAdapter
            )
        // Uses the same fixed mapping as spectacles: true selects index 1 and false selects index
        // 2 of enumDTO.physicalDisability.
        if (mActivity?.userProfileDTO?.partner?.physicalDisabilities != null) {
            if (mActivity?.userProfileDTO?.partner?.physicalDisabilities!!) {
                this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerPhysicalStatusDsp)
                    ?.setSelection(
                        1
                    )
            } else {
                this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerPhysicalStatusDsp)
                    ?.setSelection(2)
            }
        }


        val NRIAdapter = ArrayAdapter(
            activity!!,
            R.layout.layout_simple_spinner_item,
            enumDTO.nri
        )
        NRIAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerNRIDsp)
            ?.setAdapter(
                NRIAdapter
            )
        // Uses the same fixed mapping again: true selects index 1 and false selects index 2 of
        // enumDTO.nri.
        if (mActivity?.userProfileDTO?.partner?.nri != null) {
            if (mActivity?.userProfileDTO?.partner?.nri!!) {
                this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerNRIDsp)
                    ?.setSelection(
                        1
                    )
            } else {
                this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerNRIDsp)
                    ?.setSelection(2)
            }
        }


        val smokingAdapter = ArrayAdapter(
            activity!!,
            R.layout.layout_simple_spinner_item,
            enumDTO.smoking
        )
        smokingAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerSmokingDsp)
            ?.setAdapter(
                smokingAdapter
            )
        // Smoking, drinking and income are stored as label strings and restored by exact match,
        // like ages.
        if (!mActivity?.userProfileDTO?.partner?.smoking.isNullOrEmpty()) {
            for (smokingItem: String in enumDTO.smoking) {
                if (mActivity?.userProfileDTO?.partner?.smoking!! == smokingItem) {
                    this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerSmokingDsp)
                        ?.setSelection(
                            enumDTO.smoking.indexOf(smokingItem)
                        )
                    break
                }
            }

        }


        val drinkingAdapter = ArrayAdapter(
            activity!!, R.layout.layout_simple_spinner_item, enumDTO.drinking
        )
        drinkingAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerDrinkingDsp)
            ?.setAdapter(
                drinkingAdapter
            )
        if (!mActivity?.userProfileDTO?.partner?.drinking.isNullOrEmpty()) {
            for (drinkingItem: String in enumDTO.drinking) {
                if (mActivity?.userProfileDTO?.partner?.drinking!! == drinkingItem) {
                    this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerDrinkingDsp)
                        ?.setSelection(
                            enumDTO.drinking.indexOf(drinkingItem)
                        )
                    break
                }
            }

        }

        val manglikAdapter = ArrayAdapter(
            activity!!, R.layout.layout_simple_spinner_item, enumDTO.manglik
        )
        manglikAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerManglikDsp)
            ?.setAdapter(
                manglikAdapter
            )
        // Manglik uses the same true-to-1, false-to-2 position mapping as the other yes/no
        // spinners.
        if (mActivity?.userProfileDTO?.partner?.manglik != null) {
            if (mActivity?.userProfileDTO?.partner?.manglik!!) {
                this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerManglikDsp)
                    ?.setSelection(
                        1
                    )
            } else {
                this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerManglikDsp)
                    ?.setSelection(2)
            }
        }


        val incomeAdapter = ArrayAdapter(
            activity!!, R.layout.layout_simple_spinner_item, enumDTO.income
        )
        incomeAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerIncomeDsp)
            ?.setAdapter(
                incomeAdapter
            )
        if (!mActivity?.userProfileDTO?.partner?.income.isNullOrEmpty()) {
            for (incomeItem: String in enumDTO.income) {
                if (mActivity?.userProfileDTO?.partner?.income!! == incomeItem) {
                    this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerIncomeDsp)
                        ?.setSelection(
                            enumDTO.income.indexOf(incomeItem)
                        )
                    break
                }
            }

        }


        // Each multi-choice value is stored as one string.
        // AppAndroidUtils.getListFromStringByComma turns it into the list passed to setSelection.
        // The items these spinners choose from were set earlier by setUpOnClickListener, so this
        // restore depends on that call having run.
        if (!mActivity?.userProfileDTO?.partner?.maritalStatus.isNullOrEmpty()) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerMaritalStatusDsp)
                ?.let {
                    it.setSelection(
                        AppAndroidUtils.getListFromStringByComma(
                            mActivity?.userProfileDTO?.partner?.maritalStatus!!
                        )
                    )
                }
        }


        // The remaining multi-choice fields follow the same pattern: a null or empty stored string
        // skips the restore, and a missing view skips it through the safe call.
        if (!mActivity?.userProfileDTO?.partner?.motherTongue.isNullOrEmpty()) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerMotherTongueDsp)
                ?.let {
                    it.setSelection(
                        AppAndroidUtils.getListFromStringByComma(
                            mActivity?.userProfileDTO?.partner?.motherTongue!!
                        )
                    )
                }
        }


        if (!mActivity?.userProfileDTO?.partner?.bloodGroup.isNullOrEmpty()) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerBloodGroupDsp)
                ?.let {
                    it.setSelection(
                        AppAndroidUtils.getListFromStringByComma(
                            mActivity?.userProfileDTO?.partner?.bloodGroup!!
                        )
                    )
                }
        }


        if (!mActivity?.userProfileDTO?.partner?.diet.isNullOrEmpty()) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerEatingHabbitDsp)
                ?.let {
                    it.setSelection(
                        AppAndroidUtils.getListFromStringByComma(
                            mActivity?.userProfileDTO?.partner?.diet!!
                        )
                    )
                }
        }


        if (!mActivity?.userProfileDTO?.partner?.bodyType.isNullOrEmpty()) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerBodyTypeDsp)
                ?.let {
                    it.setSelection(
                        AppAndroidUtils.getListFromStringByComma(
                            mActivity?.userProfileDTO?.partner?.bodyType!!
                        )
                    )
                }
        }


        if (!mActivity?.userProfileDTO?.partner?.complexion.isNullOrEmpty()) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerComplexionDsp)
                ?.let {
                    it.setSelection(
                        AppAndroidUtils.getListFromStringByComma(
                            mActivity?.userProfileDTO?.partner?.complexion!!
                        )
                    )
                }
        }


        if (!mActivity?.userProfileDTO?.partner?.horoScopeSign.isNullOrEmpty()) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerHoroscopeDsp)
                ?.let {
                    it.setSelection(
                        AppAndroidUtils.getListFromStringByComma(
                            mActivity?.userProfileDTO?.partner?.horoScopeSign!!
                        )
                    )
                }
        }


        if (!mActivity?.userProfileDTO?.partner?.occupation.isNullOrEmpty()) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerOccupationDsp)
                ?.let {
                    it.setSelection(
                        AppAndroidUtils.getListFromStringByComma(
                            mActivity?.userProfileDTO?.partner?.occupation!!
                        )
                    )
                }
        }


        if (!mActivity?.userProfileDTO?.partner?.education.isNullOrEmpty()) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerEducationDsp)
                ?.let {
                    it.setSelection(
                        AppAndroidUtils.getListFromStringByComma(
                            mActivity?.userProfileDTO?.partner?.education!!
                        )
                    )
                }
        }
    }

    /**
     * Called from onViewCreated before any adapter is set. It registers this fragment as the
     * item-selected listener on the thirteen single-choice spinners, gives the nine multi-choice
     * spinners their items and hints, adds touch flags to the three "from" spinners, and wires the
     * update button. The !! lookups need the fragment's view to exist, which holds once
     * onCreateView has returned it.
     */
    private fun setUpOnClickListener() {
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromAgeDsp)!!
            .setSelection(Int.MIN_VALUE, true)
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromHeightDsp)!!
            .setSelection(
                Int.MIN_VALUE,
                true
            )
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromWeightDsp)!!
            .setSelection(
                Int.MIN_VALUE,
                true
            )

        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromAgeDsp)
            ?.setOnItemSelectedListener(this);
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerToAgeDsp)
            ?.setOnItemSelectedListener(this);
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromHeightDsp)
            ?.setOnItemSelectedListener(this);
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerToHeightDsp)
            ?.setOnItemSelectedListener(this);
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromWeightDsp)
            ?.setOnItemSelectedListener(this);
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerToWeightDsp)
            ?.setOnItemSelectedListener(this);
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerSpectaclesDsp)
            ?.setOnItemSelectedListener(this);
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerPhysicalStatusDsp)
            ?.setOnItemSelectedListener(this);
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerNRIDsp)
            ?.setOnItemSelectedListener(this);
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerSmokingDsp)
            ?.setOnItemSelectedListener(this);
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerDrinkingDsp)
            ?.setOnItemSelectedListener(this);
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerManglikDsp)
            ?.setOnItemSelectedListener(this);
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerIncomeDsp)
            ?.setOnItemSelectedListener(this);


        // Most lists come from enumDTO; occupations and educations come from globalDTO. Each
        // spinner also receives its hint text and this fragment as its SpinnerListenerEvent.
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerMaritalStatusDsp)
            ?.setItems(
                enumDTO.maritalStatus,
                resources.getString(R.string.hint_select_marital_status),
                this
            )
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerMotherTongueDsp)
            ?.setItems(
                enumDTO.motherTongues,
                resources.getString(R.string.hint_select_mother_tongue),
                this
            )
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerBloodGroupDsp)
            ?.setItems(
                enumDTO.bloodGroup,
                resources.getString(R.string.hint_select_blood_group),
                this
            )
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerEatingHabbitDsp)
            ?.setItems(
                enumDTO.eatingHabits,
                resources.getString(R.string.hint_select_eating_habits),
                this
            )
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerBodyTypeDsp)
            ?.setItems(
                enumDTO.bodyType,
                resources.getString(R.string.hint_select_body_type),
                this
            )
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerComplexionDsp)
            ?.setItems(
                enumDTO.complexions,
                resources.getString(R.string.hint_select_complexions),
                this
            )
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerHoroscopeDsp)
            ?.setItems(
                enumDTO.horoscopes,
                resources.getString(R.string.hint_select_horoscope),
                this
            )
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerOccupationDsp)
            ?.setItems(
                globalDTO.occupations,
                resources.getString(R.string.hint_select_occupatons),
                this
            )
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerEducationDsp)
            ?.setItems(
                globalDTO.educations,
                resources.getString(R.string.hint_select_educations),
                this
            )

        // Returns false so the spinner still handles the touch and opens its dropdown. The
        // listener only records that the user has interacted, which lets onItemSelected tell user
        // picks apart from selections set by code.
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromAgeDsp)!!
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    userIsInteractingFromAgeSpinner = true
                    return false
                }
            })


        // Same touch flag for the from-height spinner; it gates updateToHeightSpinner.
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromHeightDsp)!!
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    userIsInteractingFromHeightSpinner = true
                    return false
                }
            })


        // Same touch flag for the from-weight spinner; it gates updateToWeightSpinner.
        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromWeightDsp)!!
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    userIsInteractingFromWeigthSpinner = true
                    return false
                }
            })

        this@UpdateProfileDesiredPartnerFragment.view?.findViewById<com.fenlelia.view.Button>(R.id.buttonUpdateDsp)
            ?.setOnClickListener(object : View.OnClickListener {
                // Hides the keyboard, then runs validation, which either shows one error or saves
                // and calls the API.
                override fun onClick(v: View?) {
                    AppAndroidUtils.hideKeyboard(activity)
                    validatedPartnerEnterData()
                }
            })

    }

    /**
     * The checks run in a fixed order and stop at the first failure, showing one error: marital
     * status, mother tongue, from age, to age, age order, then height order. After the checks,
     * values are written straight into mActivity.userProfileDTO.partner, which is the same object
     * later sent to the API. The API is called only when AppAndroidUtils.isNetWorkAvailable()
     * returns true; otherwise the method ends without any message.
     */
    private fun validatedPartnerEnterData() {

        // empty is reused as scratch for each multi-choice string read below. Here it holds the
        // marital status selection, and either null (view not found) or an empty string stops
        // validation.
        var empty =
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerMaritalStatusDsp)
                ?.selectedItemsAsString
        if (empty.isNullOrEmpty()) {
            SneakerUtils.error(activity!!, getString(R.string.error_marital_status))
            return
        }

        val motherTongueList =
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerMotherTongueDsp)
                ?.selectedItemsAsString
        if (motherTongueList == null || motherTongueList.isNullOrEmpty()) {
            SneakerUtils.error(activity!!, getString(R.string.error_mother_tongue))
            return
        }

        // An age must have been reported by its spinner and must not be the hint label. A null
        // field means that spinner never reported a selection.
        if (fromAgeDsp.isNullOrEmpty() || fromAgeDsp == getString(R.string.hint_select)) {
            SneakerUtils.error(activity!!, getString(R.string.error_from_age))
            return
        }

        if (toAgeDsp.isNullOrEmpty() || toAgeDsp == getString(R.string.hint_select)) {
            SneakerUtils.error(activity!!, getString(R.string.error_to_age))
            return
        }

        //Compare Data
        if (fromAgeDsp!!.toInt() > toAgeDsp!!.toInt()) {
            // Reached only when the from age is larger as an integer, for example 30 against 25.
            // Equal ages pass. Both labels must parse with toInt at this point.
            SneakerUtils.error(activity!!, getString(R.string.error_from_to_age))
            return
        }

        // English symbols force a '.' decimal separator whatever the device locale, so the stored
        // centimetre string parses back with toFloat below. The pattern keeps at most two fraction
        // digits and no grouping: 152.4 is written "152.4" and 167.64 is written "167.64".
        val symbols = DecimalFormatSymbols(Locale.ENGLISH)
        val decimalFormat = DecimalFormat("####.##", symbols)

        // Turns a height label into centimetres. Apostrophes become dots, a resulting double dot
        // is removed, spaces are dropped, and the result is split on the dot into feet and inches.
        // For a label written 5'6'' this gives "5.6..", then "5.6", then [5, 6], so 5 × 30.48 + 6
        // × 2.54 = 152.4 + 15.24 = 167.64, stored as "167.64". After this cleanup the label must
        // still have both a feet part and an inches part.
        if (!fromHeightDsp.isNullOrEmpty() && fromHeightDsp != getString(R.string.hint_select)) {
            val cmInput =
                fromHeightDsp!!.replace("'", ".").replace("..", "").replace(" ", "")
                    .trim().split(".")
            val centimeters =
                (cmInput.get(0).toDouble() * 30.48) + (cmInput.get(1).toDouble() * 2.54)
            mActivity?.userProfileDTO?.partner?.fromHeight =
                decimalFormat.format(centimeters)
        }

        // Same conversion for the upper bound. Both converted values are written into the partner
        // before the order check, so a rejected range still leaves the new centimetre strings in
        // that shared object.
        if (!toHeightDsp.isNullOrEmpty() && toHeightDsp != getString(R.string.hint_select)) {
            val cmInput =
                toHeightDsp!!.replace("'", ".").replace("..", "").replace(" ", "")
                    .trim().split(".")
            val centimeters =
                (cmInput.get(0).toDouble() * 30.48) + (cmInput.get(1).toDouble() * 2.54)
            mActivity?.userProfileDTO?.partner?.toHeight =
                decimalFormat.format(centimeters)
        }

        // The order check runs only when both heights were chosen, and it compares the stored
        // centimetre strings as floats. Equal heights pass, and weights are never compared.
        if (!fromHeightDsp.isNullOrEmpty() && fromHeightDsp != getString(R.string.hint_select)) {
            if (!toHeightDsp.isNullOrEmpty() && toHeightDsp != getString(R.string.hint_select)) {
                val heightA = mActivity?.userProfileDTO?.partner?.fromHeight!!.toFloat()
                val heightB = mActivity?.userProfileDTO?.partner?.toHeight!!.toFloat()
                if (heightA > heightB) {
                    SneakerUtils.error(activity!!, getString(R.string.error_from_to_height))
                    return
                }
            }
        }

        // Ages and weights are written unless they equal the hint label. Weights are not required,
        // so a weight field that is still null replaces the saved weight with null.
        if (fromAgeDsp != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.partner?.fromAge = fromAgeDsp
        }
        if (toAgeDsp != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.partner?.toAge = toAgeDsp
        }

        if (fromWeightDsp != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.partner?.fromWeight = fromWeightDsp
        }
        if (toWeightDsp != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.partner?.toWeight = toWeightDsp
        }

        // Multi-choice fields other than marital status and mother tongue are copied without
        // checks. A missing view stores null; otherwise whatever selectedItemsAsString returns is
        // stored.
        empty =
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerBloodGroupDsp)
                ?.selectedItemsAsString
        mActivity?.userProfileDTO?.partner?.bloodGroup = empty

        empty =
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerBodyTypeDsp)
                ?.selectedItemsAsString
        mActivity?.userProfileDTO?.partner?.bodyType = empty

        // Yes/no spinners are stored as Booleans through AppAndroidUtils.getValueBooleanFromYesNo;
        // setUpDataToView maps them back to positions 1 and 2.
        mActivity?.userProfileDTO?.partner?.spectacles =
            AppAndroidUtils.getValueBooleanFromYesNo(
                spectaclesDsp
            )

        empty =
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerComplexionDsp)
                ?.selectedItemsAsString
        mActivity?.userProfileDTO?.partner?.complexion = empty

        mActivity?.userProfileDTO?.partner?.physicalDisabilities =
            AppAndroidUtils.getValueBooleanFromYesNo(
                physicalDsp
            )

        mActivity?.userProfileDTO?.partner?.nri = AppAndroidUtils.getValueBooleanFromYesNo(
            nriDsp
        )

        // Smoking, drinking and income keep the label text, and the hint label is never stored. A
        // null label is written, because null differs from the hint.
        if (smokingDsp != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.partner?.smoking = smokingDsp
        }

        if (drinkingDsp != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.partner?.drinking = drinkingDsp
        }


        empty =
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerEatingHabbitDsp)
                ?.selectedItemsAsString
        mActivity?.userProfileDTO?.partner?.diet = empty


        // Marital status and mother tongue are read from the spinners again rather than reused
        // from the checks above. Nothing runs in between on the main thread, so they hold the
        // validated values.
        mActivity?.userProfileDTO?.partner?.maritalStatus =
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerMaritalStatusDsp)
                ?.selectedItemsAsString

        mActivity?.userProfileDTO?.partner?.motherTongue =
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerMotherTongueDsp)
                ?.selectedItemsAsString


        if (subCastDsp != null && subCastDsp != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.partner?.subCast = subCastDsp
        }

        empty =
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerHoroscopeDsp)
                ?.selectedItemsAsString
        mActivity?.userProfileDTO?.partner?.horoScopeSign = empty

        mActivity?.userProfileDTO?.partner?.manglik = AppAndroidUtils.getValueBooleanFromYesNo(
            manglikDsp
        )

        empty =
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerEducationDsp)
                ?.selectedItemsAsString
        mActivity?.userProfileDTO?.partner?.education = empty

        empty =
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<MultiSelectionSpinner>(R.id.spinnerOccupationDsp)
                ?.selectedItemsAsString
        mActivity?.userProfileDTO?.partner?.occupation = empty

        if (incomeDsp != getString(R.string.hint_select)) {
            mActivity?.userProfileDTO?.partner?.income = incomeDsp
        }

        // A non-null partner id sends the object to the update call; a null id sends it to the
        // create call. Both pass the shared partner object itself.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            if (mActivity?.userProfileDTO?.partner!!.id != null) {
                callUpdatePartnerProfileAPI(mActivity?.userProfileDTO?.partner!!)
            } else {
                callCreatePartnerProfileAPI(mActivity?.userProfileDTO?.partner!!)
            }

        }
    }

    /**
     * Shows the wait dialog, then sends partnerDTO through FenleLiaApplication.apiHelper. The
     * callback hides the dialog on both success and failure.
     */
    private fun callUpdatePartnerProfileAPI(partnerDTO: PartnerDTO) {
        showWaitDialog()
        FenleLiaApplication.apiHelper!!.updateUserPartnerProfile(object :
            BaseAPIHelperAuth.OnRequestComplete<PartnerDTO> {
            override fun onSuccess(result: PartnerDTO) {
                // The server's copy replaces the local partner, so the next save sends whatever id
                // and values the server returned. This runs even if the fragment is no longer
                // attached.
                mActivity?.userProfileDTO?.partner = result
                hideWaitDialog()
                // The success message needs activity!!, so it is skipped once the fragment is
                // detached; callAccountAPI runs in either case.
                if (isAttachedToActivity()) SneakerUtils.success(
                    activity!!,
                    getString(R.string.hint_partner_preference_successfully_update)
                )
                callAccountAPI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                // A detached fragment shows nothing. Otherwise the server's message is shown, or
                // the generic apology when that message is null or empty. errorCode is not used.
                if (!isAttachedToActivity()) return
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(activity!!, errorMessage)
                } else {
                    SneakerUtils.error(
                        activity!!,
                        resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                    )
                }
            }

        }, partnerDTO)
    }

    /**
     * Follows the same flow as callUpdatePartnerProfileAPI but uses createUserPartnerProfile. The
     * returned partner replaces the local one, and if it carries an id, later saves go through the
     * update call.
     */
    private fun callCreatePartnerProfileAPI(partnerDTO: PartnerDTO) {
        showWaitDialog()
        FenleLiaApplication.apiHelper!!.createUserPartnerProfile(object :
            BaseAPIHelperAuth.OnRequestComplete<PartnerDTO> {
            // On success the dialog is hidden, and callAccountAPI runs whether or not the fragment
            // is still attached.
            override fun onSuccess(result: PartnerDTO) {
                mActivity?.userProfileDTO?.partner = result
                hideWaitDialog()
                if (isAttachedToActivity()) SneakerUtils.success(
                    activity!!,
                    getString(R.string.hint_partner_preference_successfully_update)
                )
                callAccountAPI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!isAttachedToActivity()) return
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(activity!!, errorMessage)
                } else {
                    SneakerUtils.error(
                        activity!!,
                        resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                    )
                }
            }

        }, partnerDTO)
    }


    /**
     * Dispatches on the spinner's id and stores that spinner's current selectedItem as text in the
     * matching field; the position argument is not used. parent is cast to Spinner, so only
     * Spinners may be registered with this listener. For the three "from" spinners, once the user
     * has touched them, the matching "to" list is rebuilt.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Runs on every selection, including those set by code during setup.
        AppAndroidUtils.hideKeyboard(activity)
        if ((parent as Spinner).getId() == R.id.spinnerFromAgeDsp) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromAgeDsp)
                ?.let {
                    fromAgeDsp = it.selectedItem.toString()
                }
            // Skipped for selections made by code before the first touch. Restoring a saved from
            // age therefore does not replace the to-age adapter and lose the restored to-age
            // selection.
            if (userIsInteractingFromAgeSpinner) {
                updateToAgeSpinner()
            }
        } else if ((parent as Spinner).getId() == R.id.spinnerToAgeDsp) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerToAgeDsp)
                ?.let {
                    toAgeDsp = it.selectedItem.toString()
                }
        } else if ((parent as Spinner).getId() == R.id.spinnerFromHeightDsp) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromHeightDsp)
                ?.let {
                    fromHeightDsp = it.selectedItem.toString()
                }
            if (userIsInteractingFromHeightSpinner) {
                updateToHeightSpinner()
            }
        } else if ((parent as Spinner).getId() == R.id.spinnerToHeightDsp) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerToHeightDsp)
                ?.let {
                    toHeightDsp = it.selectedItem.toString()
                }
        } else if ((parent as Spinner).getId() == R.id.spinnerFromWeightDsp) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerFromWeightDsp)
                ?.let {
                    fromWeightDsp = it.selectedItem.toString()
                }
            if (userIsInteractingFromWeigthSpinner) {
                updateToWeightSpinner()
            }
        } else if ((parent as Spinner).getId() == R.id.spinnerToWeightDsp) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerToWeightDsp)
                ?.let {
                    toWeightDsp = it.selectedItem.toString()
                }
        } else if ((parent as Spinner).getId() == R.id.spinnerSpectaclesDsp) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerSpectaclesDsp)
                ?.let {
                    spectaclesDsp = it.selectedItem.toString()
                }
        } else if ((parent as Spinner).getId() == R.id.spinnerPhysicalStatusDsp) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerPhysicalStatusDsp)
                ?.let {
                    physicalDsp = it.selectedItem.toString()
                }
        } else if ((parent as Spinner).getId() == R.id.spinnerNRIDsp) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerNRIDsp)
                ?.let {
                    nriDsp = it.selectedItem.toString()
                }
        } else if ((parent as Spinner).getId() == R.id.spinnerSmokingDsp) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerSmokingDsp)
                ?.let {
                    smokingDsp = it.selectedItem.toString()
                }
        } else if ((parent as Spinner).getId() == R.id.spinnerDrinkingDsp) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerDrinkingDsp)
                ?.let {
                    drinkingDsp = it.selectedItem.toString()
                }
        } else if ((parent as Spinner).getId() == R.id.spinnerManglikDsp) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerManglikDsp)
                ?.let {
                    manglikDsp = it.selectedItem.toString()
                }
        } else if ((parent as Spinner).getId() == R.id.spinnerIncomeDsp) {
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerIncomeDsp)
                ?.let {
                    incomeDsp = it.selectedItem.toString()
                }
        }

    }

    /**
     * Rebuilds the to-weight list from enumDTO.weight, keeping only entries numerically greater
     * than the chosen from weight and dropping the hint label. For example, with entries 58, 60,
     * 62 and 65 and a from weight of 60, only 62 and 65 remain. The new list has no hint entry and
     * is empty when the from weight is the largest value. Every non-hint entry must parse as a
     * Double.
     */
    private fun updateToWeightSpinner() {
        if (!fromWeightDsp.isNullOrEmpty() && fromWeightDsp != getString(R.string.hint_select)) {
            val validItemList = ArrayList<String>()
            for (heightItem: String in enumDTO.weight) {
                if (heightItem != getString(R.string.hint_select) && fromWeightDsp!!.toDouble() < heightItem.toDouble()) {
                    validItemList.add(heightItem)
                }
            }
            val toWeightAdapter =
                ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, validItemList)
            toWeightAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
            // Replacing the adapter moves the to spinner to its first entry. That change reaches
            // onItemSelected and overwrites toWeightDsp.
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerToWeightDsp)
                ?.let {
                    it.setAdapter(
                        toWeightAdapter
                    )
                }
        }
    }

    /**
     * Height labels are not numbers, so order comes from positions in
     * AppAndroidUtils.getHeightInFeet(): entries after the from label's position are kept. With
     * the from label at index 10, the to list holds index 11 onward. If the label is not found,
     * indexOf gives -1 and every entry, index 0 included, is kept. indexOf returns the first
     * match, so duplicate labels are ranked by their first position.
     */
    private fun updateToHeightSpinner() {
        if (!fromHeightDsp.isNullOrEmpty() && fromHeightDsp != getString(R.string.hint_select)) {
            val validItemList = ArrayList<String>()

            val positionFromHeight =
                AppAndroidUtils.getHeightInFeet().indexOf(fromHeightDsp!!)
            for (heightItem: String in AppAndroidUtils.getHeightInFeet()) {
                if (positionFromHeight < AppAndroidUtils.getHeightInFeet().indexOf(heightItem)) {
                    validItemList.add(heightItem)
                }
            }


            val toHeightAdapter =
                ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, validItemList)
            toHeightAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
            // As with weight, the new adapter resets the to-height spinner to its first entry, and
            // onItemSelected then updates toHeightDsp.
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerToHeightDsp)
                ?.let {
                    it.setAdapter(
                        toHeightAdapter
                    )
                }
        }

    }

    /**
     * Same rule as updateToWeightSpinner, applied to enumDTO.femaleAge: with a from age of 25,
     * only ages above 25 remain. Once the list is narrowed, equal from and to ages cannot be
     * picked, even though validatedPartnerEnterData accepts equal ages.
     */
    private fun updateToAgeSpinner() {
        if (!fromAgeDsp.isNullOrEmpty() && fromAgeDsp != getString(R.string.hint_select)) {
            val validItemList = ArrayList<String>()
            for (ageItem: String in enumDTO.femaleAge) {
                if (ageItem != getString(R.string.hint_select) && fromAgeDsp!!.toDouble() < ageItem.toDouble()) {
                    validItemList.add(ageItem)
                }
            }
            val ageAdapter =
                ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, validItemList)
            ageAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
            this@UpdateProfileDesiredPartnerFragment.view?.findViewById<Spinner>(R.id.spinnerToAgeDsp)
                ?.let {
                    it.setAdapter(
                        ageAdapter
                    )
                }
        }

    }

    /**
     * Leaves the last stored label in its field untouched.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Required by MultiSelectionSpinner.SpinnerListenerEvent; this fragment is passed as that
     * listener in every setItems call. The comparison with the religion hint ignores case.
     */
    override fun loadDependentSpinnerResult(result: String?) {
        if (result.equals(resources.getString(R.string.hint_select_religion), true)) {

        }
    }
}
