/*
 * Shows a match-search filter screen with two modes: a basic search built from spinners, state and
 * city pickers and age and height range seekbars, and a lookup by profile id. onActivityCreated
 * fills the spinners and seekbars, then wires the listeners. Seekbar callbacks store age and
 * height in fields, and state and city choices come back from the list dialogs through
 * onItemSelectedListener. Picking a state calls getCityByState, which replaces a cached city list
 * that the matching city dialog reads when it is next opened. The apply button uses isBasicSearch
 * to either send a SearchDTO to MatchesSearchActivity or open UserProfileDetailsActivity for the
 * typed id.
 */
package com.fenlelia.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.activity.MatchesSearchActivity
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.adapter.DefaultSpinnerAdapter
import com.fenlelia.adapter.DefaultSpinnerListener
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.BTBaseFragment
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.interfaces.OnRangeSeekbarChangeListener
import com.fenlelia.interfaces.OnRangeSeekbarFinalValueListener
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.SearchDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.SneakerUtils
import kotlinx.android.synthetic.main.bottom_sheet_matches_filter.view.*

class BTMatchesFiltersFragment : BTBaseFragment(), DefaultSpinnerListener {

    // Each picker dialog is rebuilt on every open and kept here only so onItemSelectedListener can
    // cancel the one that produced the selection.
    private var dialogCurrentState: Dialog? = null
    private var dialogCurrentCity: Dialog? = null
    private var dialogBelongsToState: Dialog? = null
    private var dialogBelongsToCity: Dialog? = null

    // Decides which branch the apply button takes; buttonBasic sets it true and buttonSearchById
    // sets it false, and the screen starts in basic mode.
    private var isBasicSearch: Boolean = true
    // Both city lists are replaced as a whole rather than changed in place when getCityByState
    // succeeds, so a dialog already built keeps the list it was given.
    private var currentCityList = arrayListOf<String>()
    private var belongsToCityList = arrayListOf<String>()
    // Starts at 25 and 45 to match the age seekbar's start thumbs, so a search made without
    // touching that seekbar still sends this range.
    private var minAge: Int? = 25
    private var maxAge: Int? = 45
    // Stays empty until the height seekbar reports a final value, so a search made without
    // dragging it sends empty heights even though the bar shows its start range.
    private var minHeight = ""
    private var maxHeight = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.bottom_sheet_matches_filter, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Runs once the view exists, so requireView is usable; the data setup comes before the
        // listener setup.
        super.onActivityCreated(savedInstanceState)
        setUpDataWithView()
        setUpViewListener()
    }

    private fun setUpDataWithView() {
        // An entry equal to hint_select is later read as no choice by validatedBasicSearch, so it
        // must match that string exactly.
        val maritalStatusAdapter =
            ArrayAdapter(
                activity!!,
                R.layout.layout_simple_spinner_item,
                enumDTO.maritalStatus
            )
        maritalStatusAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().spinnerMaritalStatus?.adapter = maritalStatusAdapter

        val educationAdapter =
            ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, globalDTO.educations)
        educationAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().spinnerEducation?.adapter = educationAdapter

        // Age runs 18 to 80 with thumbs at 25 and 45, the same values textViewClear restores and
        // minAge and maxAge start with.
        requireView().seekBarAge.setMinValue(18F)
            .setMaxValue(80F)
            .setMinStartValue(25F)
            .setMaxStartValue(45F)
            .apply()

        // Height runs 106 to 244 with thumbs at 137 and 182; the change listener shows these
        // values through getHeightCMToFeet.
        requireView().seekBarHeight.setMinValue(106F)
            .setMaxValue(244F)
            .setMinStartValue(137F)
            .setMaxStartValue(182F)
            .apply()

    }

    private fun setUpViewListener() {
        requireView().textViewBack.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            dismiss()
        }

        // Resets every field and both seekbars to their starting values; the cached city lists are
        // left as they are.
        requireView().textViewClear.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            requireView().spinnerMaritalStatus.setSelection(0)
            requireView().spinnerEducation.setSelection(0)
            requireView().editTextSearchView?.setText("")
            requireView().editTextCurrentState?.setText("")
            requireView().editTextCurrentCity?.setText("")
            requireView().editTextBelongsToState?.setText("")
            requireView().editTextBelongsToCity?.setText("")

            requireView().seekBarAge.setMinValue(18F)
                .setMaxValue(80F)
                .setMinStartValue(25F)
                .setMaxStartValue(45F)
                .apply()

            requireView().seekBarHeight.setMinValue(106F)
                .setMaxValue(244F)
                .setMinStartValue(137F)
                .setMaxStartValue(182F)
                .apply()
            // The stored fields are reset too, with age back to the seekbar start values and
            // height back to empty as at first.
            minAge = 25
            maxAge = 45
            minHeight = ""
            maxHeight = ""

        }
        // Basic mode shows llBasicSearch and hides the id field; the button label and border swap
        // show the chosen mode.
        requireView().buttonBasic.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            isBasicSearch = true
            requireView().buttonBasic.setBackgroundResource(R.drawable.bg_primary_square_border)
            requireView().buttonSearchById.setBackgroundResource(R.drawable.bg_gray_square_border)
            requireView().buttonApply?.text = getString(R.string.hint_apply_filter)
            requireView().editTextSearchView.visibility = View.GONE
            requireView().llBasicSearch.visibility = View.VISIBLE
        }
        requireView().buttonSearchById.setOnClickListener {
            // The id field is handled separately before the general keyboard hide, since it is the
            // field likely to hold focus.
            AppAndroidUtils.hideKeyboardFragment(activity, requireView().editTextSearchView)
            AppAndroidUtils.hideKeyboard(activity)
            isBasicSearch = false
            requireView().buttonBasic.setBackgroundResource(R.drawable.bg_gray_square_border)
            requireView().buttonSearchById.setBackgroundResource(R.drawable.bg_primary_square_border)
            requireView().buttonApply?.text = getString(R.string.hint_search)
            requireView().editTextSearchView.visibility = View.VISIBLE
            requireView().llBasicSearch.visibility = View.GONE
        }
        requireView().editTextCurrentState.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            showCurrentStateListDialog()
        }
        // A city can only be picked after a state, because cities are loaded only once a state is
        // chosen in onItemSelectedListener.
        requireView().editTextCurrentCity.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            if (requireView().editTextCurrentState.text.toString().isEmpty()) {
                SneakerUtils.error(
                    mFragment!!, getString(R.string.hint_please_select_current_state_first)
                )
                return@setOnClickListener
            }
            showCurrentCityListDialog()
        }
        requireView().editTextBelongsToState.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            showBelongsToStateListDialog()
        }
        requireView().editTextBelongsToCity.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            if (requireView().editTextBelongsToState.text.toString().isEmpty()) {
                SneakerUtils.error(
                    mFragment!!, getString(R.string.hint_please_select_belongs_to_state_first)
                )
                return@setOnClickListener
            }

            // Without a network this click does nothing and shows no message; the current-city
            // click has no such check.
            if (AppAndroidUtils.isNetWorkAvailable()) {

                showBelongsToCityListDialog()
            }
        }


        //Age Sekabars
        requireView().seekBarAge.setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener {
            // Fires while the thumbs move and only updates the labels; the values are stored only
            // by the final-value listener.
            override fun valueChanged(min: Number, max: Number) {
                requireView().textViewMinAge?.text = " $min Yrs"
                requireView().textViewMaxAge?.text = " $max Yrs"
            }
        })
        requireView().seekBarAge.setOnRangeSeekbarFinalValueListener(object : OnRangeSeekbarFinalValueListener {
            override fun finalValue(minValue: Number, maxValue: Number) {
                // toInt drops any fraction, e.g. 30.7 becomes 30.
                minAge = minValue.toInt()
                maxAge = maxValue.toInt()
            }
        })

        //Height Sekabars
        requireView().seekBarHeight.setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener {
            override fun valueChanged(min: Number, max: Number) {
                requireView().textViewMinHeight?.text =
                    " ${AppAndroidUtils.getHeightCMToFeet(min.toDouble())} Ft"
                requireView().textViewMaxHeight?.text =
                    " ${AppAndroidUtils.getHeightCMToFeet(max.toDouble())} Ft"
            }
        })
        requireView().seekBarHeight.setOnRangeSeekbarFinalValueListener(object : OnRangeSeekbarFinalValueListener {
            override fun finalValue(minValue: Number, maxValue: Number) {
                // Stored as the Number's own string form without conversion, so SearchDTO receives
                // the seekbar's value text as is.
                minHeight = minValue.toString()
                maxHeight = maxValue.toString()
            }
        })

        requireView().buttonApply.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            // The same button either runs the filter search or the profile-id lookup, depending on
            // the mode last chosen.
            if (isBasicSearch) validatedBasicSearch() else validatedEnterProfileId()
        }

    }

    private fun validatedBasicSearch() {
        val searchDTO = SearchDTO()
        // A spinner left on the hint_select entry sends an empty string; any other entry is sent
        // unchanged.
        val maritalStatus: String = if (requireView().spinnerMaritalStatus.selectedItem.toString() == getString(R.string.hint_select)) "" else requireView().spinnerMaritalStatus.selectedItem.toString()
        val education: String = if (requireView().spinnerEducation.selectedItem.toString() == getString(R.string.hint_select)) "" else requireView().spinnerEducation.selectedItem.toString()
        searchDTO.maritalStatus = maritalStatus
        searchDTO.education = education
        // Location fields are sent as shown, so each is empty when nothing was picked or the
        // picker's hint row was chosen.
        searchDTO.currentState = requireView().editTextCurrentState.text.toString()
        searchDTO.currentCity = requireView().editTextCurrentCity.text.toString()
        searchDTO.belongsState = requireView().editTextBelongsToState.text.toString()
        searchDTO.belongsCity = requireView().editTextBelongsToCity.text.toString()
        searchDTO.minAge = minAge
        searchDTO.maxAge = maxAge
        searchDTO.minHeight = minHeight
        searchDTO.maxHeight = maxHeight
        // The receiving screen gets every filter, empty strings included, in one SearchDTO under
        // the "model" key, with deep linking set to false and "is_type" set so that it runs the search.
        val intent = Intent(activity!!, MatchesSearchActivity::class.java)
        intent.putExtra("model", searchDTO)
        intent.putExtra("is_from_deep_linking", false)
        intent.putExtra("is_type", "fragment_search")
        startActivity(intent)
        AppAndroidUtils.startFwdAnimation(activity)
    }

    private fun validatedEnterProfileId() {
        val profileId = requireView().editTextSearchView.text.toString()
        // An empty id stops here with an error and opens nothing.
        if (profileId.isEmpty()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_profile_id_is_required))
            return
        }
        // Case-insensitive substring test, so "MJ1024" and "abmjx" pass and "1024" fails; the
        // letters may sit anywhere in the id.
        if (!profileId.contains("mj", true)) {
            SneakerUtils.error(
                mFragment!!,
                getString(R.string.error_valid_profile_id_is_required)
            )
            return
        }
        // With no network nothing happens and no message is shown.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            AppAndroidUtils.hideKeyboard(activity)
            val profileDTO = ProfileDTO()
            profileDTO.profileId = profileId
            // Marks the profile as opened from search for the receiving screen.
            profileDTO.resource = "is_from_search"
            val intent = Intent(activity!!, UserProfileDetailsActivity::class.java)
            intent.putExtra("model", profileDTO)
            intent.putExtra("position", 0)
            intent.putExtra("is_from_deep_linking", false)
            startActivity(intent)
            AppAndroidUtils.startFwdAnimation(activity)
        }
    }


    // Builds a new list dialog over globalDTO.states on every open; a tapped row comes back
    // through onItemSelectedListener tagged "current_state".
    private fun showCurrentStateListDialog() {
        dialogCurrentState = Dialog(activity!!, R.style.MyAppDialog)
        dialogCurrentState?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogCurrentState?.setContentView(R.layout.dialog_recycler_view)
        // The casts require dialog_recycler_view to hold these ids with these types; a missing
        // view makes the cast throw.
        val textViewTitle = dialogCurrentState?.findViewById<View>(R.id.textViewTitle) as TextView
        val textViewClose = dialogCurrentState?.findViewById<View>(R.id.textViewClose) as TextView
        val editTextSearch = dialogCurrentState?.findViewById<View>(R.id.editTextSearch) as EditText
        val recyclerViewStates = dialogCurrentState?.findViewById<View>(R.id.recyclerView_) as RecyclerView
        textViewTitle.text = resourceToString(R.string.hint_current_state)

        recyclerViewStates.layoutManager = GridLayoutManager(
            activity!!, 1
        )

        val adapter = DefaultSpinnerAdapter(globalDTO.states, this, "current_state")
        recyclerViewStates.adapter = adapter

        // Only afterTextChanged does work: each edit refilters the adapter with the whole current
        // text.
        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                adapter.filterItemList(editable.toString())
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

        })

        // Closing dismisses without a selection, so the state field keeps its earlier value.
        textViewClose.setOnClickListener {
            dialogCurrentState?.dismiss()
        }

        dialogCurrentState?.show()
    }

    // The list is read when the dialog opens, so cities fetched later appear only after reopening
    // it.
    private fun showCurrentCityListDialog() {

        dialogCurrentCity = Dialog(activity!!, R.style.MyAppDialog)
        dialogCurrentCity?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogCurrentCity?.setContentView(R.layout.dialog_recycler_view)
        val textViewTitle = dialogCurrentCity?.findViewById<View>(R.id.textViewTitle) as TextView
        val textViewClose = dialogCurrentCity?.findViewById<View>(R.id.textViewClose) as TextView
        val editTextSearch = dialogCurrentCity?.findViewById<View>(R.id.editTextSearch) as EditText
        val recyclerViewCity = dialogCurrentCity?.findViewById<View>(R.id.recyclerView_) as RecyclerView
        textViewTitle.text = resourceToString(R.string.hint_current_city)
        recyclerViewCity.layoutManager = GridLayoutManager(activity!!, 1)
        // Cities of the current state are loaded into belongsToCityList by getCityByState
        val adapter =
            DefaultSpinnerAdapter(belongsToCityList, this, "current_city")
        // Rows come back tagged "current_city", which onItemSelectedListener writes into
        // editTextCurrentCity.
        recyclerViewCity.adapter = adapter

        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                adapter.filterItemList(editable.toString())
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

        })

        textViewClose.setOnClickListener {
            dialogCurrentCity?.dismiss()
        }

        dialogCurrentCity?.show()
    }

    // Same list as the current-state dialog, but rows come back tagged "belongs_to_state" so they
    // fill the belongs-to field.
    private fun showBelongsToStateListDialog() {
        dialogBelongsToState = Dialog(activity!!, R.style.MyAppDialog)
        dialogBelongsToState?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogBelongsToState?.setContentView(R.layout.dialog_recycler_view)
        val textViewTitle = dialogBelongsToState?.findViewById<View>(R.id.textViewTitle) as TextView
        val textViewClose = dialogBelongsToState?.findViewById<View>(R.id.textViewClose) as TextView
        val editTextSearch = dialogBelongsToState?.findViewById<View>(R.id.editTextSearch) as EditText
        val recyclerViewStates =
            dialogBelongsToState?.findViewById<View>(R.id.recyclerView_) as RecyclerView
        textViewTitle.text = resourceToString(R.string.hint_belongs_to_state)
        recyclerViewStates.layoutManager = GridLayoutManager(activity!!, 1)
        val adapter =
            DefaultSpinnerAdapter(globalDTO.states, this, "belongs_to_state")
        recyclerViewStates.adapter = adapter

        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                adapter.filterItemList(editable.toString())
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

        })

        textViewClose.setOnClickListener {
            dialogBelongsToState?.dismiss()
        }
        dialogBelongsToState?.show()
    }

    // Opened only after a belongs-to state is set and a network is present.
    private fun showBelongsToCityListDialog() {
        dialogBelongsToCity = Dialog(activity!!, R.style.MyAppDialog)
        dialogBelongsToCity?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogBelongsToCity?.setContentView(R.layout.dialog_recycler_view)
        val textViewTitle = dialogBelongsToCity?.findViewById<View>(R.id.textViewTitle) as TextView
        val textViewClose = dialogBelongsToCity?.findViewById<View>(R.id.textViewClose) as TextView
        val editTextSearch = dialogBelongsToCity?.findViewById<View>(R.id.editTextSearch) as EditText
        val recyclerViewCity = dialogBelongsToCity?.findViewById<View>(R.id.recyclerView_) as RecyclerView
        textViewTitle.text = resourceToString(R.string.hint_belongs_to_city)
        recyclerViewCity.layoutManager = GridLayoutManager(activity!!, 1)
        // Cities of the belongs-to state are loaded into currentCityList by getCityByState
        val adapter =
            DefaultSpinnerAdapter(currentCityList, this, "belongs_to_city")
        // Rows come back tagged "belongs_to_city", which onItemSelectedListener writes into
        // editTextBelongsToCity.
        recyclerViewCity.adapter = adapter

        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                adapter.filterItemList(editable.toString())
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

        })

        textViewClose.setOnClickListener {
            dialogBelongsToCity?.dismiss()
        }
        dialogBelongsToCity?.show()
    }


    /*
    * Callback from the state and city selection lists
    * */

    override fun onItemSelectedListener(string: String, view: View, isType: String) {
        // The isType tag is the one each dialog gave its DefaultSpinnerAdapter, so it tells which
        // field the chosen string belongs to.
        AppAndroidUtils.hideKeyboardFragment(activity, view)
        when (isType) {
            "current_state" -> {
                // Choosing the hint_select row empties the state and shows the hint instead, so
                // the isNotEmpty check below skips the city request.
                if (string == getString(R.string.hint_select)) {
                    requireView().editTextCurrentState.hint = string
                    requireView().editTextCurrentState.setText("")
                } else {
                    requireView().editTextCurrentState.setText(string)
                }
                // Any earlier city belonged to the old state, so it is cleared whichever way the
                // state changed.
                requireView().editTextCurrentCity?.setText("")
                requireView().editTextCurrentCity?.hint = getString(R.string.hint_select)
                dialogCurrentState?.cancel()
                if (requireView().editTextCurrentState.text.toString().isNotEmpty()) {
                    // true sends the result into belongsToCityList, the list the current-city
                    // dialog reads.
                    getCityByState(requireView().editTextCurrentState.text.toString(), true)
                }
            }

            "belongs_to_state" -> {
                if (string == getString(R.string.hint_select)) {
                    requireView().editTextBelongsToState.hint = string
                    requireView().editTextBelongsToState.setText("")
                } else {
                    requireView().editTextBelongsToState.setText(string)
                }
                requireView().editTextBelongsToCity?.setText("")
                requireView().editTextBelongsToCity?.hint = getString(R.string.hint_select)
                dialogBelongsToState?.cancel()
                if (requireView().editTextBelongsToState.text.toString().isNotEmpty()) {
                    // false sends the result into currentCityList, the list the belongs-to-city
                    // dialog reads.
                    getCityByState(requireView().editTextBelongsToState.text.toString(), false)
                }
            }

            "current_city" -> {
                // Picking a city touches only its own field and closes its dialog; no request
                // follows.
                requireView().editTextCurrentCity.setText(string)
                dialogCurrentCity?.cancel()
            }

            "belongs_to_city" -> {
                requireView().editTextBelongsToCity.setText(string)
                dialogBelongsToCity?.cancel()
            }
        }
    }


    // Shows the wait dialog, requests the cities of stateName and on success stores them in the
    // list chosen by isCurrentCity; nothing else is refreshed, so the new list is seen only when a
    // city dialog is next opened.
    private fun getCityByState(stateName: String, isCurrentCity: Boolean) {
        showWaitDialog()
        // apiHelper is nullable, and when it is null the safe call makes no request.
        val apiHelperAuth = FenleLiaApplication.apiHelper
        apiHelperAuth?.getCityByState(
            object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<String>> {
                override fun onSuccess(status: ArrayList<String>) {
                    hideWaitDialog()
                    if (isCurrentCity) {
                        belongsToCityList = status
                    } else {
                        currentCityList = status
                    }
                }

                override fun onFailure(error: String?, errorCode: Int) {
                    hideWaitDialog()
                    // A null or empty message shows nothing, so only the wait dialog is hidden and
                    // the old city list stays.
                    if (!error.isNullOrEmpty()) SneakerUtils.error(activity!!, error)
                }
            }, stateName
        )
    }
}
