/*
 * Lets the user edit the marital, religion, caste and astrology fields of the profile held in
 * mActivity.userProfileDTO.basic, then save them to the server. Spinners are filled from enumDTO
 * and globalDTO and preset to the saved values; their selections reach the screen's state only
 * through onItemSelected. Mother tongue and caste are chosen from searchable list dialogs, whose
 * picks come back through onItemSelectedListener, and a religion selection reloads the caste list.
 * On update, the inputs are validated in a fixed order, copied into the shared BasicDTO, sent with
 * putUpdateUserPersonalProfile, and on success callAccountAPI runs.
 */
package com.fenlelia.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.EditText

/**
 * Listens to its own spinners through AdapterView.OnItemSelectedListener and to picks in the list
 * dialogs through DefaultSpinnerListener.
 */
class UpdateProfileAstroReligionFragment : UpdateProfileBaseFragment(),
    AdapterView.OnItemSelectedListener,
    DefaultSpinnerListener {

    /**
     * Holds the text of the current spinner selections. They are written only in onItemSelected,
     * so they stay null until a spinner reports a selection, and they may hold the hint_select
     * text when nothing real is chosen.
     */
    private var maritalStatusAstro: String? = null
    private var religionAstro: String? = null
    private var horoscopeAstro: String? = null
    private var manglikAstro: String? = null

    /**
     * Each dialog is kept in a field so that onItemSelectedListener can close the one that
     * produced the pick. Every open creates a new Dialog that replaces the one held before.
     */
    private var dialogMotherTongueAstro: Dialog? = null
    private var dialogCastAstro: Dialog? = null
    /**
     * Replaced, not appended, by each successful getCastByReligion response. It stays empty until
     * the first response arrives.
     */
    private var castListAstro = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_update_profile_astro_religion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The background thread only posts setUpDataToView to the main thread. The filling
        // therefore runs after onViewCreated returns, once setUpOnClickListener has already
        // attached the listeners.
        Thread {
            activity?.runOnUiThread {
                setUpDataToView()
            }
        }.start()
        // Listeners are in place before the adapters are set, so the selections made while filling
        // also reach onItemSelected and fill the four state fields.
        setUpOnClickListener()
    }

    private fun setUpDataToView() {
        val maritalStatusAdapter = ArrayAdapter<String>(
            requireActivity(),
            R.layout.layout_simple_spinner_item,
            enumDTO.maritalStatus
        )
        maritalStatusAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerMaritalStatusAstro)?.adapter =
            maritalStatusAdapter

        // Select the saved marital status
        if (!mActivity?.userProfileDTO?.basic?.maritalStatus.isNullOrEmpty()) {
            // Finds the index of the saved value in the option list. For example, a saved value
            // equal to the third entry selects position 2. When nothing matches, the spinner keeps
            // its default position.
            for (role in enumDTO.maritalStatus) {
                if (mActivity?.userProfileDTO?.basic?.maritalStatus!! == role) {
                    requireView().findViewById<Spinner>(R.id.spinnerMaritalStatusAstro)
                        ?.setSelection(enumDTO.maritalStatus.indexOf(role))
                    break
                }
            }
        }

        val religionAdapter = ArrayAdapter<String>(
            requireActivity(),
            R.layout.layout_simple_spinner_item,
            globalDTO.religions
        )
        religionAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerReligionAstro)?.adapter =
            religionAdapter

        // Select the saved religion
        if (!mActivity?.userProfileDTO?.basic?.religion.isNullOrEmpty()) {
            for (role in globalDTO.religions) {
                if (mActivity?.userProfileDTO?.basic?.religion!! == role) {
                    requireView().findViewById<Spinner>(R.id.spinnerReligionAstro)
                        ?.setSelection(globalDTO.religions.indexOf(role))
                    break
                }
            }
        }

        val horoscopeAdapter = ArrayAdapter<String>(
            requireActivity(),
            R.layout.layout_simple_spinner_item,
            enumDTO.horoscopes
        )
        horoscopeAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerHoroscopeAstro)?.adapter =
            horoscopeAdapter

        // Select the saved horoscope sign
        if (!mActivity?.userProfileDTO?.basic?.horoScopeSign.isNullOrEmpty()) {
            for (role in enumDTO.horoscopes) {
                if (mActivity?.userProfileDTO?.basic?.horoScopeSign!! == role) {
                    requireView().findViewById<Spinner>(R.id.spinnerHoroscopeAstro)
                        ?.setSelection(enumDTO.horoscopes.indexOf(role))
                    break
                }
            }
        }

        val manglikAdapter = ArrayAdapter<String>(
            requireActivity(),
            R.layout.layout_simple_spinner_item,
            enumDTO.manglik
        )
        manglikAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerManglikAstro)?.adapter =
            manglikAdapter

        // Select the saved manglik value: position 1 for yes, 2 for no
        if (mActivity?.userProfileDTO?.basic?.manglik != null) {
            // The double-bang operator is safe here because the enclosing check has already ruled
            // out null. A saved false selects position 2, not 0.
            if (mActivity?.userProfileDTO?.basic?.manglik!!) {
                requireView().findViewById<Spinner>(R.id.spinnerManglikAstro)?.setSelection(1)
            } else {
                requireView().findViewById<Spinner>(R.id.spinnerManglikAstro)?.setSelection(2)
            }
        }

        // Text fields are filled straight from the saved profile. A null value gives an empty
        // field.
        requireView().findViewById<EditText>(R.id.editTextMotherTongueAstro)
            ?.setText(mActivity?.userProfileDTO?.basic?.motherTongue)
        requireView().findViewById<EditText>(R.id.editTextCastAstro)
            ?.setText(mActivity?.userProfileDTO?.basic?.cast)
        requireView().findViewById<EditText>(R.id.editTextSubCasteAstro)
            ?.setText(mActivity?.userProfileDTO?.basic?.subCast)
        requireView().findViewById<EditText>(R.id.editTextDevakAstro)
            ?.setText(mActivity?.userProfileDTO?.basic?.devak)
        requireView().findViewById<EditText>(R.id.editTextGothraAstro)
            ?.setText(mActivity?.userProfileDTO?.basic?.gothra)
        requireView().findViewById<EditText>(R.id.editTextNakshtraAstro)
            ?.setText(mActivity?.userProfileDTO?.basic?.nakshatra)

        // The religion spinner is set to its saved value above and then locked, so the user cannot
        // change it on this screen.
        requireView().findViewById<Spinner>(R.id.spinnerReligionAstro)?.isEnabled = false

        // A disabled view receives no clicks, so the caste dialog listener attached in
        // setUpOnClickListener does not fire while this field stays disabled.
        requireView().findViewById<EditText>(R.id.editTextCastAstro)?.isEnabled = false

    }

    private fun setUpOnClickListener() {
        requireView().findViewById<Spinner>(R.id.spinnerMaritalStatusAstro)?.onItemSelectedListener =
            this

        requireView().findViewById<Spinner>(R.id.spinnerReligionAstro)?.onItemSelectedListener =
            this

        requireView().findViewById<Spinner>(R.id.spinnerHoroscopeAstro)?.onItemSelectedListener =
            this

        requireView().findViewById<Spinner>(R.id.spinnerManglikAstro)?.onItemSelectedListener =
            this

        // Tapping the field opens the picker instead of typing. The keyboard is hidden first so it
        // does not cover the dialog.
        requireView().findViewById<EditText>(R.id.editTextMotherTongueAstro)
            ?.setOnClickListener {
                AppAndroidUtils.hideKeyboard(activity)
                showMotherTongueListDialog()
            }

        requireView().findViewById<EditText>(R.id.editTextCastAstro)
            ?.setOnClickListener {
                AppAndroidUtils.hideKeyboard(activity)
                showCastListDialog()
            }

        requireView().findViewById<Button>(R.id.buttonUpdateAstro)
            ?.setOnClickListener {
                AppAndroidUtils.hideKeyboard(activity)
                validatedAstroEnterData()
            }
    }

    /**
     * Checks the required inputs and reports only the first one that fails. If every check passes,
     * it writes all values into the shared BasicDTO and sends it.
     */
    private fun validatedAstroEnterData() {
        val motherTongue = requireView().findViewById<EditText>(R.id.editTextMotherTongueAstro).text.toString()

        val cast = requireView().findViewById<EditText>(R.id.editTextCastAstro).text.toString()

        val subCaste = requireView().findViewById<EditText>(R.id.editTextSubCasteAstro).text.toString()

        val devak = requireView().findViewById<EditText>(R.id.editTextDevakAstro).text.toString()

        val gothra = requireView().findViewById<EditText>(R.id.editTextGothraAstro).text.toString()

        val nakshtra = requireView().findViewById<EditText>(R.id.editTextNakshtraAstro).text.toString()

        // Checks run in this order: marital status, mother tongue, religion, caste, horoscope. A
        // spinner still showing hint_select counts as empty. Sub-caste, devak, gothra, nakshatra
        // and manglik are optional.
        if (maritalStatusAstro.isNullOrEmpty() || maritalStatusAstro == getString(R.string.hint_select)) {
            SneakerUtils.error(requireActivity(), getString(R.string.error_marital_status))
        } else if (motherTongue.isEmpty()) {
            SneakerUtils.error(requireActivity(), getString(R.string.error_mother_tongue))
        } else if (religionAstro.isNullOrEmpty() || religionAstro == getString(R.string.hint_select)) {
            SneakerUtils.error(requireActivity(), getString(R.string.error_religion))
        } else if (cast.isEmpty()) {
            SneakerUtils.error(requireActivity(), getString(R.string.error_cast))
        } else if (horoscopeAstro.isNullOrEmpty() || horoscopeAstro == getString(R.string.hint_select)) {
            SneakerUtils.error(requireActivity(), getString(R.string.error_horoscope))
        } else {

            // Spinner values are copied only when they hold a real choice. For example, a marital
            // status of hint_select would leave the saved value unchanged, but the validation
            // above has already rejected that case.
            if (!maritalStatusAstro.isNullOrEmpty() && maritalStatusAstro != getString(R.string.hint_select)) {
                // The double-bang operator throws if the profile has no basic object. The lines
                // that follow use safe calls instead.
                mActivity?.userProfileDTO?.basic!!.maritalStatus = maritalStatusAstro
            }
            mActivity?.userProfileDTO?.basic!!.motherTongue = motherTongue

            if (!religionAstro.isNullOrEmpty() && religionAstro != getString(R.string.hint_select)) {
                mActivity?.userProfileDTO?.basic?.religion = religionAstro
            }
            mActivity?.userProfileDTO?.basic?.cast = cast
            mActivity?.userProfileDTO?.basic?.subCast = subCaste
            mActivity?.userProfileDTO?.basic?.devak = devak
            mActivity?.userProfileDTO?.basic?.gothra = gothra

            if (!horoscopeAstro.isNullOrEmpty() && horoscopeAstro != getString(R.string.hint_select)) {
                mActivity?.userProfileDTO?.basic?.horoScopeSign = horoscopeAstro
            }
            mActivity?.userProfileDTO?.basic?.nakshatra = nakshtra

            // Manglik is never validated. Leaving it at the hint keeps the stored boolean, and
            // otherwise the yes or no text is converted to a boolean.
            if (!manglikAstro.isNullOrEmpty() && manglikAstro != getString(R.string.hint_select)) {
                mActivity?.userProfileDTO?.basic?.manglik =
                    AppAndroidUtils.getValueBooleanFromYesNo(manglikAstro)
            }

            // Without a network, no request is made and no message is shown, but the edits remain
            // in the in-memory DTO.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                putAstroProfileDataAPI(mActivity?.userProfileDTO?.basic!!)
            }
        }
    }

    /**
     * The wait dialog opened here is hidden in both callbacks before anything else runs.
     */
    private fun putAstroProfileDataAPI(basicDTO: BasicDTO) {
        showWaitDialog()
        FenleLiaApplication.apiHelper?.putUpdateUserPersonalProfile(
            object : BaseAPIHelperAuth.OnRequestComplete<BasicDTO> {
                override fun onSuccess(result: BasicDTO) {
                    hideWaitDialog()
                    // Stops after hiding the wait dialog if the fragment has already left its
                    // activity, so getString and the success message are not reached.
                    val currentActivity = activity ?: return
                    SneakerUtils.success(
                        currentActivity, getString(R.string.hint_profile_successfully_update)
                    )
                    // After a successful save, callAccountAPI runs from the base fragment.
                    callAccountAPI()
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    if (!errorMessage.isNullOrEmpty()) {
                        // The error is shown only when the server sends a non-empty message. The
                        // double-bang operator throws if the fragment is detached at that point.
                        SneakerUtils.error(activity!!, errorMessage)
                    }
                }
            }, basicDTO
        )
    }

    /**
     * Builds a searchable single-column list of globalDTO.motherTongues in a new dialog each time
     * it is called.
     */
    private fun showMotherTongueListDialog() {
        dialogMotherTongueAstro = Dialog(requireActivity(), R.style.MyAppDialog)
        dialogMotherTongueAstro?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogMotherTongueAstro?.setContentView(R.layout.dialog_recycler_view)

        val textViewTitle = dialogMotherTongueAstro?.findViewById<TextView>(R.id.textViewTitle)!!
        val textViewCancel =
            dialogMotherTongueAstro?.findViewById<TextView>(R.id.textViewCancel)!!
        val editTextSearch = dialogMotherTongueAstro?.findViewById<android.widget.EditText>(R.id.editTextSearch)!!
        val recyclerView = dialogMotherTongueAstro?.findViewById<RecyclerView>(R.id.recyclerView)!!

        textViewTitle.text = getString(R.string.hint_mother_tongue)

        recyclerView.layoutManager = GridLayoutManager(requireActivity(), 1)
        var motherTongueList = globalDTO.motherTongues
        // The tag "mother_tongue" is passed back with each pick, and onItemSelectedListener uses
        // it to decide which field to fill.
        var defaultSpinnerAdapter =
            DefaultSpinnerAdapter(motherTongueList,
                this,
                "mother_tongue")
        recyclerView.adapter = defaultSpinnerAdapter

        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // The list is re-filtered after every edit of the search box, using the full
                // current text.
                defaultSpinnerAdapter.filterItemList(s.toString())
            }
        })

        textViewCancel.setOnClickListener {
            dialogMotherTongueAstro?.dismiss()
        }
        dialogMotherTongueAstro?.show()

    }

    private fun showCastListDialog() {
        dialogCastAstro = Dialog(requireActivity(), R.style.MyAppDialog)
        dialogCastAstro?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogCastAstro?.setContentView(R.layout.dialog_recycler_view)

        val textViewTitle = dialogCastAstro?.findViewById<TextView>(R.id.textViewTitle)!!
        val textViewCancel =
            dialogCastAstro?.findViewById<TextView>(R.id.textViewCancel)!!
        val editTextSearch = dialogCastAstro?.findViewById<android.widget.EditText>(R.id.editTextSearch)!!
        val recyclerView = dialogCastAstro?.findViewById<RecyclerView>(R.id.recyclerView)!!

        textViewTitle.text = getString(R.string.hint_cast)

        recyclerView.layoutManager = GridLayoutManager(requireActivity(), 1)
        // The adapter takes the list that castListAstro holds at open time. A later
        // getCastByReligion response assigns a new list to castListAstro and does not change a
        // dialog that is already open.
        var castList = castListAstro
        var defaultSpinnerAdapter =
            DefaultSpinnerAdapter(castList, this, "cast")
        recyclerView.adapter = defaultSpinnerAdapter

        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                defaultSpinnerAdapter.filterItemList(s.toString())
            }
        })

        textViewCancel.setOnClickListener {
            dialogCastAstro?.dismiss()
        }
        dialogCastAstro?.show()
    }

    /**
     * Loads the castes for a real religion into castListAstro. Empty text and the hint_select text
     * are skipped, so no request is made for them.
     */
    private fun getCastByReligion(religion: String) {
        if (religion.isNotEmpty() && religion != getString(R.string.hint_select)) {
            FenleLiaApplication.apiHelper?.getCastByReligion(object :
                BaseAPIHelperAuth.OnRequestComplete<ArrayList<String>> {
                override fun onSuccess(result: ArrayList<String>) {
                    // The result is stored only for the next caste dialog to use. Nothing on
                    // screen is refreshed here.
                    castListAstro = result
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    if (!errorMessage.isNullOrEmpty()) {
                        SneakerUtils.error(activity!!, errorMessage)
                    }
                }
            }, religion)
        }
    }

    /**
     * Works out which spinner fired by its view id and stores that spinner's selected text in the
     * matching field.
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
        AppAndroidUtils.hideKeyboard(activity)

        // The cast is unchecked. Only the four spinners in this layout are registered with this
        // listener.
        val spinner = adapterView as Spinner
        if (spinner.id == R.id.spinnerMaritalStatusAstro) {
            val spinnerMaritalStatus =
                requireView().findViewById<Spinner>(R.id.spinnerMaritalStatusAstro)
            maritalStatusAstro = spinnerMaritalStatus.selectedItem.toString()

        } else if (spinner.id == R.id.spinnerReligionAstro) {
            val spinnerReligion = requireView().findViewById<Spinner>(R.id.spinnerReligionAstro)
            religionAstro = spinnerReligion.selectedItem.toString()
            if (AppAndroidUtils.isNetWorkAvailable()) {
                // Each religion selection, including the one made while filling, starts a caste
                // reload when the network is available.
                getCastByReligion(religionAstro!!)
            }
        } else if (spinner.id == R.id.spinnerHoroscopeAstro) {
            val spinnerHoroscope = requireView().findViewById<Spinner>(R.id.spinnerHoroscopeAstro)
            horoscopeAstro = spinnerHoroscope.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerManglikAstro) {
            val spinnerManglik = requireView().findViewById<Spinner>(R.id.spinnerManglikAstro)
            manglikAstro = spinnerManglik.selectedItem.toString()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onNothingSelected(adapterView: AdapterView<*>?) {}

    /**
     * Handles a pick from either list dialog. The tag given to DefaultSpinnerAdapter decides which
     * field gets the chosen text; any other tag only hides the keyboard.
     */
    override fun onItemSelectedListener(string: String, view: View, isType: String) {
        AppAndroidUtils.hideKeyboardFragment(activity, view)
        when (isType) {

            "mother_tongue" -> {
                requireView().findViewById<EditText>(R.id.editTextMotherTongueAstro).setText(string)
                // Cancelling closes the dialog that produced the pick. The reference stays in the
                // field until the next open replaces it.
                dialogMotherTongueAstro?.cancel()
            }

            "cast" -> {
                requireView().findViewById<EditText>(R.id.editTextCastAstro).setText(string)
                dialogCastAstro?.cancel()
            }
        }
    }

}
