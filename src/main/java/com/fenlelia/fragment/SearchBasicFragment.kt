/*
 * Runs a basic profile search form: spinners for marital status and education, four state and city
 * pickers, and range seekbars for age and height, all sent to MatchesSearchActivity on Apply.
 * onCreate parses the enum and global models from preference storage, and onActivityCreated then
 * fills the spinners, sets up the seekbars and wires the listeners. Each state or city field opens
 * a searchable list dialog built on DefaultSpinnerAdapter. A pick returns through
 * onItemSelectedListener, keyed by a type string. Picking a state clears its city and starts an
 * async getCityByState call, which fills the list the matching city dialog reads.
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
import android.widget.Spinner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.MatchesSearchActivity
import com.fenlelia.adapter.DefaultSpinnerAdapter
import com.fenlelia.adapter.DefaultSpinnerListener
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.BaseFragment
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.interfaces.OnRangeSeekbarChangeListener
import com.fenlelia.interfaces.OnRangeSeekbarFinalValueListener
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.SearchDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.AppRangeSeekbar
import com.fenlelia.view.Button
import com.fenlelia.view.EditText
import com.fenlelia.view.TextView

/**
 * {@link BaseFragment} subclass.
 */
class SearchBasicFragment : BaseFragment(), DefaultSpinnerListener {

    /**
     * Set in onCreate by casting the host activity, so hosting this fragment in any other activity
     * throws there. It is used for hideKeyboard on Clear and for the error banners shown by the
     * city click handlers.
     */
    private var mMainActivity: MainActivity? = null

    /**
     * Each field holds the latest dialog built by its show method, replaced with a new Dialog on
     * every open, so onItemSelectedListener can cancel the one on screen after a pick.
     */
    private var dialogCurrentState: Dialog? = null
    private var dialogCurrentCity: Dialog? = null
    private var dialogBelongsToState: Dialog? = null
    private var dialogBelongsToCity: Dialog? = null

    /**
     * Both lists start empty and are replaced wholesale by getCityByState, so a city dialog opened
     * before any fetch succeeds lists nothing.
     */
    private var currentCityList: ArrayList<String> = ArrayList()
    private var belongsToCityList: ArrayList<String> = ArrayList()

    /**
     * These hold what is sent in the search, set from the age and height seekbars' final-value
     * callbacks. The ages start at the age thumbs' start values, so an undragged bar sends what it
     * shows. The Clear button resets the seekbars and restores these fields to their initial values.
     */
    private var minAge: Int? = 25
    private var maxAge: Int? = 45
    private var minHeight: String = ""
    private var maxHeight: String = ""

    /**
     * Placeholders replaced in onCreate; since onCreate runs before onActivityCreated,
     * setUpDataWithView builds its spinner adapters from the parsed data, not from these defaults.
     */
    private var enumDTO = EnumDTO()
    private var globalDTO = GlobalDTO()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // container only supplies layout params.
        return inflater.inflate(R.layout.fragment_search_basic, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // requireView is valid from here on because onCreateView has already returned the inflated
        // layout; both setup methods depend on it.
        setUpDataWithView()
        setUpViewListener()


    }


    private fun setUpDataWithView() {
        // activity!! throws if the fragment is detached. validatedBasicSearch later treats a
        // selected item equal to hint_select as no choice.
        val maritalStatusList = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, enumDTO.maritalStatus)
        maritalStatusList.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerMaritalStatus)?.adapter = maritalStatusList


        val educationList = ArrayAdapter(activity!!, R.layout.layout_simple_spinner_item, globalDTO.educations)
        educationList.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerEducation)?.adapter = educationList


        // Age range is 18 to 80 with thumbs at 25 and 45, the same values minAge and maxAge start
        // with and the Clear button restores.
        requireView().findViewById<AppRangeSeekbar>(R.id.seekBarAge)?.setMinValue(18f)?.
                setMaxValue(80f)?.
                setMinStartValue(25f)?.
                setMaxStartValue(45f)?.apply()

        // Height range is 106 to 244 with thumbs at 137 and 182, but minHeight and maxHeight stay
        // empty until a drag ends, so an untouched bar sends empty heights.
        requireView().findViewById<AppRangeSeekbar>(R.id.seekBarHeight)?.setMinValue(106f)?.
                setMaxValue(244f)?.
                setMinStartValue(137f)?.
                setMaxStartValue(182f)?.apply()


    }

    private fun setUpViewListener() {

        // Clear puts every control back to its starting state: both spinners to position 0, all
        // four location fields emptied, and both seekbars rebuilt with the same ranges and start
        // values used in setUpDataWithView.
        requireView().findViewById<Button>(R.id.textViewClear)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(mMainActivity)

            requireView().findViewById<Spinner>(R.id.spinnerMaritalStatus)?.setSelection(0)
            requireView().findViewById<Spinner>(R.id.spinnerEducation)?.setSelection(0)

            requireView().findViewById<EditText>(R.id.editTextCurrentState)?.setText("")
            requireView().findViewById<EditText>(R.id.editTextCurrentCity)?.setText("")
            requireView().findViewById<EditText>(R.id.editTextBelongsToState)?.setText("")
            requireView().findViewById<EditText>(R.id.editTextBelongsToCity)?.setText("")

            requireView().findViewById<AppRangeSeekbar>(R.id.seekBarAge)?.setMinValue(18f)?.
                    setMaxValue(80f)?.
                    setMinStartValue(25f)?.
                    setMaxStartValue(45f)?.apply()


            requireView().findViewById<AppRangeSeekbar>(R.id.seekBarHeight)?.setMinValue(106f)?.
                    setMaxValue(244f)?.
                    setMinStartValue(137f)?.
                    setMaxStartValue(182f)?.apply()

            // Restored directly so the next search matches the reset bars: ages 25 and 45, and
            // heights empty as at start.
            minAge = 25
            maxAge = 45
            minHeight = ""
            maxHeight = ""

        }

        // The state pickers open without preconditions. The city pickers below need their state
        // filled first, because the city list is fetched per state.
        requireView().findViewById<EditText>(R.id.editTextCurrentState)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            showCurrentStateListDialog()
        }

        requireView().findViewById<EditText>(R.id.editTextCurrentCity)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            // With an empty current state the click shows an error banner, and
            // return@setOnClickListener leaves only this lambda, so no dialog opens.
            if (requireView().findViewById<EditText>(R.id.editTextCurrentState).text.toString().isEmpty()) {
                SneakerUtils.error(mMainActivity!!, getString(R.string.hint_please_select_current_state_first))
                return@setOnClickListener
            }
            showCurrentCityListDialog()
        }


        requireView().findViewById<EditText>(R.id.editTextBelongsToState)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            showBelongsToStateListDialog()
        }

        requireView().findViewById<EditText>(R.id.editTextBelongsToCity)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            if (requireView().findViewById<EditText>(R.id.editTextBelongsToState).text.toString().isEmpty()) {
                SneakerUtils.error(mMainActivity!!, getString(R.string.hint_please_select_belongs_to_state_first))
                return@setOnClickListener
            }
            // The belongs-to city dialog opens only when the network check passes; otherwise the
            // click ends with no message.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                showBelongsToCityListDialog()
            }

        }

        // valueChanged only rewrites the labels while the thumbs move, e.g. a leading space, the
        // value and " Yrs". Stored values change only in the final-value listener below.
        requireView().findViewById<AppRangeSeekbar>(R.id.seekBarAge)?.
                setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener {
                    override fun valueChanged(minValue: Number, maxValue: Number) {
                        requireView().findViewById<TextView>(R.id.textViewMinAge)?.text = " "+minValue.toString()+" Yrs"
                        requireView().findViewById<TextView>(R.id.textViewMaxAge)?.text = " "+maxValue.toString()+" Yrs"
                    }
                })

        requireView().findViewById<AppRangeSeekbar>(R.id.seekBarAge)?.
                setOnRangeSeekbarFinalValueListener(object : OnRangeSeekbarFinalValueListener {
                    override fun finalValue(minValue: Number, maxValue: Number) {
                        // toInt truncates toward zero, so a final value of 30.7 would be stored as
                        // 30.
                        minAge = minValue.toInt()
                        maxAge = maxValue.toInt()
                    }
                })

        requireView().findViewById<AppRangeSeekbar>(R.id.seekBarHeight)?.
                setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener {
                    override fun valueChanged(minValue: Number, maxValue: Number) {
                        // The labels show feet computed by getHeightCMToFeet, while the stored
                        // minHeight and maxHeight keep the raw seekbar values.
                        requireView().findViewById<TextView>(R.id.textViewMinHeight)?.text =
                                " "+AppAndroidUtils.getHeightCMToFeet(minValue.toDouble())+" Ft"

                        requireView().findViewById<TextView>(R.id.textViewMaxHeight)?.text =
                                " "+AppAndroidUtils.getHeightCMToFeet(maxValue.toDouble())+" Ft"



                    }
                })

        requireView().findViewById<AppRangeSeekbar>(R.id.seekBarHeight)?.
                setOnRangeSeekbarFinalValueListener(object : OnRangeSeekbarFinalValueListener {
                    override fun finalValue(minValue: Number, maxValue: Number) {
                        // Stored with Number.toString, so the text format depends on the runtime
                        // type of the number the seekbar passes.
                        minHeight = minValue.toString()
                        maxHeight = maxValue.toString()

                    }
                })


        // Apply hides the keyboard and builds the search from whatever the form holds; there is no
        // separate submit state.
        requireView().findViewById<Button>(R.id.buttonApply)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            validatedBasicSearch()
        }

    }

    /**
     * Reads the current widget state plus the seekbar fields into a new SearchDTO and starts
     * MatchesSearchActivity with it. Empty fields are not rejected, so an untouched form sends
     * blank strings with ages 25 to 45.
     */
    private fun validatedBasicSearch() {
        val searchDTO = SearchDTO()


        var maritalStatus = requireView().findViewById<Spinner>(R.id.spinnerMaritalStatus).selectedItem.toString()
        // The spinner's hint entry maps to an empty string. For example, a selected item equal to
        // hint_select sends maritalStatus as "".
        if (maritalStatus == getString(R.string.hint_select)) {
            maritalStatus = ""
        }

        var education = requireView().findViewById<Spinner>(R.id.spinnerEducation).selectedItem.toString()
        if (education == getString(R.string.hint_select)) {
            education = ""
        }

        searchDTO.maritalStatus = maritalStatus
        searchDTO.education = education
        // Location fields are sent as typed, or as picked from the dialogs. A field cleared by
        // Clear or by a state change is sent as "".
        searchDTO.currentState = requireView().findViewById<EditText>(R.id.editTextCurrentState).text.toString()
        searchDTO.currentCity = requireView().findViewById<EditText>(R.id.editTextCurrentCity).text.toString()
        searchDTO.belongsState = requireView().findViewById<EditText>(R.id.editTextBelongsToState).text.toString()
        searchDTO.belongsCity = requireView().findViewById<EditText>(R.id.editTextBelongsToCity).text.toString()
        searchDTO.minAge = minAge
        searchDTO.maxAge = maxAge
        searchDTO.minHeight = minHeight
        searchDTO.maxHeight = maxHeight


        // putExtra only accepts SearchDTO here if it is Serializable or Parcelable. The receiving
        // activity reads the "model", "is_from_deep_linking" and "is_type" keys.
        val intent = Intent(activity!!, MatchesSearchActivity::class.java)
        intent.putExtra("model", searchDTO)
        intent.putExtra("is_from_deep_linking", false)
        intent.putExtra("is_type", "fragment_search")
        startActivity(intent)
        AppAndroidUtils.startFwdAnimation(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers the fragment to take part in the host's options menu.
        setHasOptionsMenu(true)

        // activity is non-null in onCreate, and the unchecked cast throws if the host is not
        // MainActivity.
        mMainActivity = activity as MainActivity

        // The !! throws if preference storage has no stored model. stringToJson's return value
        // replaces the placeholder created at field initialisation.
        enumDTO = EnumDTO().stringToJson(AppPreferenceStorage.getEnumsModel()!!)
        globalDTO = GlobalDTO().stringToJson(AppPreferenceStorage.getGlobalModel()!!)


    }

    /**
     * Builds a fresh untitled dialog on each open from the shared dialog_recycler_view layout,
     * listing globalDTO.states in one column. The "current_state" tag routes a tapped row back
     * through onItemSelectedListener. Each edit of the search box calls filterItemList with the
     * full text, and OK only dismisses without choosing.
     */
    private fun showCurrentStateListDialog() {
        dialogCurrentState = Dialog(activity!!, R.style.MyAppDialog)
        dialogCurrentState?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogCurrentState?.setContentView(R.layout.dialog_recycler_view)
        val textViewTitle = dialogCurrentState?.findViewById(R.id.textViewTitle) as TextView
        val textViewOK = dialogCurrentState?.findViewById(R.id.textViewOK) as TextView
        val editSearch = dialogCurrentState?.findViewById(R.id.editTextSearch) as EditText
        val recyclerView = dialogCurrentState?.findViewById(R.id.recyclerView) as RecyclerView



        textViewTitle.text = resourceToString(R.string.hint_current_state)
        recyclerView.layoutManager = GridLayoutManager(activity!!, 1)
        val spinnerDialogListAdapter = DefaultSpinnerAdapter(globalDTO.states, this, "current_state")
        recyclerView.adapter = spinnerDialogListAdapter
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                spinnerDialogListAdapter.filterItemList(s.toString())
            }
        })
        textViewOK.setOnClickListener {
            dialogCurrentState?.dismiss()
        }
        dialogCurrentState?.show()
    }


    /**
     * The adapter keeps the list reference current at the time the dialog opens. A getCityByState
     * call finishing later assigns a new list to the field, which shows up only when the dialog is
     * opened again.
     */
    private fun showCurrentCityListDialog() {
        dialogCurrentCity = Dialog(activity!!, R.style.MyAppDialog)
        dialogCurrentCity?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogCurrentCity?.setContentView(R.layout.dialog_recycler_view)
        val textViewTitle = dialogCurrentCity?.findViewById(R.id.textViewTitle) as TextView
        val textViewOK = dialogCurrentCity?.findViewById(R.id.textViewOK) as TextView
        val editSearch = dialogCurrentCity?.findViewById(R.id.editTextSearch) as EditText
        val recyclerView = dialogCurrentCity?.findViewById(R.id.recyclerView) as RecyclerView



        textViewTitle.text = resourceToString(R.string.hint_current_city)
        recyclerView.layoutManager = GridLayoutManager(activity!!, 1)
        // belongsToCityList holds the cities loaded for the selected current state
        val spinnerDialogListAdapter = DefaultSpinnerAdapter(belongsToCityList, this, "current_city")
        recyclerView.adapter = spinnerDialogListAdapter
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                spinnerDialogListAdapter.filterItemList(s.toString())
            }
        })
        textViewOK.setOnClickListener {
            dialogCurrentCity?.dismiss()
        }
        dialogCurrentCity?.show()
    }

    /**
     * Same layout and behaviour as the current-state dialog, and it reads the same
     * globalDTO.states, but picks are tagged "belongs_to_state".
     */
    private fun showBelongsToStateListDialog() {
        dialogBelongsToState = Dialog(activity!!, R.style.MyAppDialog)
        dialogBelongsToState?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogBelongsToState?.setContentView(R.layout.dialog_recycler_view)
        val textViewTitle = dialogBelongsToState?.findViewById(R.id.textViewTitle) as TextView
        val textViewOK = dialogBelongsToState?.findViewById(R.id.textViewOK) as TextView
        val editSearch = dialogBelongsToState?.findViewById(R.id.editTextSearch) as EditText
        val recyclerView = dialogBelongsToState?.findViewById(R.id.recyclerView) as RecyclerView



        textViewTitle.text = resourceToString(R.string.hint_belongs_to_state)
        recyclerView.layoutManager = GridLayoutManager(activity!!, 1)
        val spinnerDialogListAdapter = DefaultSpinnerAdapter(globalDTO.states, this, "belongs_to_state")
        recyclerView.adapter = spinnerDialogListAdapter
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                spinnerDialogListAdapter.filterItemList(s.toString())
            }
        })
        textViewOK.setOnClickListener {
            dialogBelongsToState?.dismiss()
        }
        dialogBelongsToState?.show()
    }


    /**
     * Lists the cities fetched for the belongs-to state. Picks are tagged "belongs_to_city" and
     * fill editTextBelongsToCity.
     */
    private fun showBelongsToCityListDialog() {
        dialogBelongsToCity = Dialog(activity!!, R.style.MyAppDialog)
        dialogBelongsToCity?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogBelongsToCity?.setContentView(R.layout.dialog_recycler_view)
        val textViewTitle = dialogBelongsToCity?.findViewById(R.id.textViewTitle) as TextView
        val textViewOK = dialogBelongsToCity?.findViewById(R.id.textViewOK) as TextView
        val editSearch = dialogBelongsToCity?.findViewById(R.id.editTextSearch) as EditText
        val recyclerView = dialogBelongsToCity?.findViewById(R.id.recyclerView) as RecyclerView



        textViewTitle.text = resourceToString(R.string.hint_belongs_to_city)
        recyclerView.layoutManager = GridLayoutManager(activity!!, 1)
        // currentCityList holds the cities loaded for the selected belongs-to state
        val spinnerDialogListAdapter = DefaultSpinnerAdapter(currentCityList, this, "belongs_to_city")
        recyclerView.adapter = spinnerDialogListAdapter
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                spinnerDialogListAdapter.filterItemList(s.toString())
            }
        })
        textViewOK.setOnClickListener {
            dialogBelongsToCity?.dismiss()
        }
        dialogBelongsToCity?.show()
    }


    /**
     * Receives each row tap from the four list dialogs, with isType naming the dialog that
     * produced it. It writes the picked text into the matching field and cancels that dialog.
     */
    override fun onItemSelectedListener(string: String, view: View, isType: String) {

        AppAndroidUtils.hideKeyboardFragment(activity, view)

        when (isType) {

            "current_state" -> {
                // Picking the hint entry empties the state field and shows the hint instead; any
                // other entry becomes the field's text.
                if (string == getString(R.string.hint_select)) {
                    requireView().findViewById<EditText>(R.id.editTextCurrentState).hint = string
                    requireView().findViewById<EditText>(R.id.editTextCurrentState).setText("")
                } else {
                    requireView().findViewById<EditText>(R.id.editTextCurrentState).setText(string)
                }

                // The city is cleared whenever the state changes, because the city list that
                // supplied it belonged to the previous state.
                requireView().findViewById<EditText>(R.id.editTextCurrentCity)?.setText("")
                requireView().findViewById<EditText>(R.id.editTextCurrentCity)?.hint = getString(R.string.hint_select)

                dialogCurrentState?.cancel()

                // Cities are fetched only for a real state. For example, picking the hint leaves
                // the field empty, so no request is made and the city list keeps its previous
                // contents.
                if (requireView().findViewById<EditText>(R.id.editTextCurrentState).text.toString().isNotEmpty()) {
                    getCityByState(requireView().findViewById<EditText>(R.id.editTextCurrentState).text.toString(), true)
                }

            }
            "current_city" -> {
                requireView().findViewById<EditText>(R.id.editTextCurrentCity).setText(string)
                dialogCurrentCity?.cancel()
            }
            "belongs_to_state" -> {
                // Same handling as the current state, but with the belongs-to fields, and
                // getCityByState is called with false.
                if (string == getString(R.string.hint_select)) {
                    requireView().findViewById<EditText>(R.id.editTextBelongsToState).hint = string
                    requireView().findViewById<EditText>(R.id.editTextBelongsToState).setText("")
                } else {
                    requireView().findViewById<EditText>(R.id.editTextBelongsToState).setText(string)
                }

                requireView().findViewById<EditText>(R.id.editTextBelongsToCity)?.setText("")
                requireView().findViewById<EditText>(R.id.editTextBelongsToCity)?.hint = getString(R.string.hint_select)

                dialogBelongsToState?.cancel()

                if (requireView().findViewById<EditText>(R.id.editTextBelongsToState).text.toString().isNotEmpty()) {
                    getCityByState(requireView().findViewById<EditText>(R.id.editTextBelongsToState).text.toString(), false)
                }

            }
            "belongs_to_city" -> {
                requireView().findViewById<EditText>(R.id.editTextBelongsToCity).setText(string)
                dialogBelongsToCity?.cancel()
            }
            else -> {
            }
        }
    }

    /**
     * Shows the wait dialog and asks the API helper for the cities of the given state. The
     * callback hides the wait dialog on both success and failure.
     */
    private fun getCityByState(state: String, isCurrentCity: Boolean) {
        showWaitDialog()
        FenleLiaApplication.apiHelper?.getCityByState(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<String>> {

            override fun onSuccess(result: ArrayList<String>) {
                hideWaitDialog()
                // true fills belongsToCityList, which showCurrentCityListDialog reads; false fills
                // currentCityList, which showBelongsToCityListDialog reads.
                if (isCurrentCity) {
                    belongsToCityList = result
                } else {
                    currentCityList = result
                }
            }

            override fun onFailure(errorResponse: String?, errorCodeStatus: Int) {
                hideWaitDialog()
                // Both !! operators throw if the error text is null or the fragment has detached
                // before the callback arrives.
                SneakerUtils.error(activity!!, errorResponse!!)
            }
        }, state)
    }

}
