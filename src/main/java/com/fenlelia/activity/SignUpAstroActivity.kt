/*
 * Collects the marital status, mother tongue, religion, caste, sub-caste, devak, gothra,
 * horoscope, nakshatra and manglik answers for a signup step, sends them to the server and then
 * opens the main screen. onCreate loads the user, enum and global models from AppPreferenceStorage
 * and fills the spinners from them. The four spinner choices reach string fields only through
 * onItemSelected. Choosing a religion loads the caste list that the caste dialog later shows. Save
 * validates the answers and sends a BasicDTO; the refreshed account is then stored as JSON. An SMS
 * receiver registered at creation saves an arriving OTP and starts VerifyOTPService.
 */
package com.fenlelia.activity

import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson
import com.fenlelia.R
import com.fenlelia.adapter.DefaultSpinnerAdapter
import com.fenlelia.adapter.DefaultSpinnerListener
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.background.VerifyOTPService
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.BasicDTO
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.User
import com.fenlelia.receiver.MySMSBroadcastReceiver
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.TextView

import kotlinx.android.synthetic.main.activity_signup_astro.*

class SignUpAstroActivity : AppBaseActivity(),
    AdapterView.OnItemSelectedListener,
    DefaultSpinnerListener,
    MySMSBroadcastReceiver.OTPReceiveListener {

    // Replaced as a whole by each successful getCastByReligion response. The caste dialog lists
    // whatever this holds when it opens, so it is empty until a religion has been loaded.
    private var castListAstro = ArrayList<String>()
    // Both dialogs are rebuilt on every open. onItemSelectedListener dereferences them with !!, so
    // a pick must come from a dialog that was opened first.
    private var dialogMotherTongueAstro: Dialog? = null
    private var dialogCastAstro: Dialog? = null
    // These hold the text last reported by onItemSelected and are null before the first report.
    // They can equal the hint_select string, which validation treats as no answer.
    private var maritalStatusAstro: String? = null
    private var user: User = User()
    private var enumDTO: EnumDTO = EnumDTO()
    private var globalDTO: GlobalDTO = GlobalDTO()
    private var religionAstro: String? = null
    private var horoscopeAstro: String? = null
    private var manglikAstro: String? = null
    // Set by the first back press and cleared by a delayed task after 2000 ms.
    private var doubleBackToExitPressedOnce: Boolean = false
    // One receiver instance for the whole screen. It is registered on the application context in
    // onCreate and unregistered on OTP arrival or in onDestroy.
    private val smsBroadcast: MySMSBroadcastReceiver = MySMSBroadcastReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_astro)
        this.user = User().stringToJson(AppPreferenceStorage.getUserModel())
        // The enum and global models must already be stored; the !! throws NullPointerException if
        // either getter returns null.
        this.enumDTO = EnumDTO().stringToJson(AppPreferenceStorage.getEnumsModel()!!)
        this.globalDTO = GlobalDTO().stringToJson(AppPreferenceStorage.getGlobalModel()!!)
        setUpToolBar()
        setUpDataToView()
        setUpOnClickListener()
        // Retrieval is started before the receiver is given this activity as its callback and
        // registered, so a retrieved SMS ends in onOTPReceived.
        startSMSListener()
        smsBroadcast.initOTPListener(this)
        val intent = IntentFilter()
        intent.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        // The registration uses the application context, not the activity, so it has to be removed
        // explicitly.
        this.applicationContext.registerReceiver(this.smsBroadcast, intent)
    }

    private fun setUpDataToView() {
        val maritalStatusAdapter = ArrayAdapter(this, R.layout.layout_simple_spinner_item, enumDTO.maritalStatus)
        maritalStatusAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerMaritalStatusAstro.adapter = maritalStatusAdapter

        val religionsAdapter = ArrayAdapter(this, R.layout.layout_simple_spinner_item, globalDTO.religions)
        religionsAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerReligionAstro.adapter = religionsAdapter

        // Preselects the stored religion; indexOf returns the first matching position.
        // religionAstro itself is only set once the spinner reports this selection to
        // onItemSelected.
        if (!this.user.religion.isNullOrEmpty()) {
            for (religion in globalDTO.religions) {
                if (this.user.religion == religion) spinnerReligionAstro?.setSelection(
                    globalDTO.religions.indexOf(
                        religion
                    )
                )
            }
        }

        val horoscopesAdapter = ArrayAdapter(this, R.layout.layout_simple_spinner_item, enumDTO.horoscopes)
        horoscopesAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerHoroscopeAstro.adapter = horoscopesAdapter

        val manglikAdapter = ArrayAdapter(this, R.layout.layout_simple_spinner_item, enumDTO.manglik)
        manglikAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerManglikAstro.adapter = manglikAdapter

        // Only the caste text is prefilled; castListAstro stays empty until a religion is loaded.
        if (!this.user.cast.isNullOrEmpty()) editTextCastAstro?.setText(user.cast)

        updateEditTextHeader()
    }

    // Maps the stored profileCreatedFor value to a possessive prefix for every header. For
    // example, "Sister" gives hint_your_sister, so the marital status header becomes that text, a
    // space, and hint_marital_status. A null, empty or unlisted value leaves the headers as the
    // layout defines them.
    private fun updateEditTextHeader() {
        val isType: String? = AppPreferenceStorage.getProfileCreatedFor()
        if (!isType.isNullOrEmpty()) {
            when (isType) {
                "Self" -> {
                    val profileFor = getString(R.string.hint_your)
                    updateHeaderValue(profileFor)
                }
                "Brother" -> {
                    val profileFor = getString(R.string.hint_your_brother)
                    updateHeaderValue(profileFor)
                }
                "Sister" -> {
                    val profileFor = getString(R.string.hint_your_sister)
                    updateHeaderValue(profileFor)
                }
                "Friend" -> {
                    val profileFor = getString(R.string.hint_your_friend)
                    updateHeaderValue(profileFor)
                }
                "Relative" -> {
                    val profileFor = getString(R.string.hint_your_relative)
                    updateHeaderValue(profileFor)
                }
                "Daughter" -> {
                    val profileFor = getString(R.string.hint_your_daughter)
                    updateHeaderValue(profileFor)
                }
                "Son" -> {
                    val profileFor = getString(R.string.hint_your_son)
                    updateHeaderValue(profileFor)
                }
            }
        }
    }

    // Each of the ten headers is built as the prefix, one space, and that field's own hint string.
    private fun updateHeaderValue(profileFor: String) {
        textViewMaritalStatusHeader?.text = "$profileFor ${getString(R.string.hint_marital_status)}"
        textViewMotherTongueHeader?.text = "$profileFor ${getString(R.string.hint_mother_tongue)}"
        textViewReligionHeader?.text = "$profileFor ${getString(R.string.hint_religion)}"
        textViewCastHeader?.text = "$profileFor ${getString(R.string.hint_cast)}"
        textViewSubCastHeader?.text = "$profileFor ${getString(R.string.hint_sub_cast)}"
        textViewDevakHeader?.text = "$profileFor ${getString(R.string.hint_devak)}"
        textViewGothraHeader?.text = "$profileFor ${getString(R.string.hint_gothra)}"
        textViewHoroscopeHeader?.text = "$profileFor ${getString(R.string.hint_horoscope)}"
        textViewNakshatraHeader?.text = "$profileFor ${getString(R.string.hint_nakshatra)}"
        textViewManglikHeader?.text = "$profileFor ${getString(R.string.hint_manglik)}"
    }

    private fun setUpOnClickListener() {
        // All four spinners share this activity as their listener; onItemSelected tells them apart
        // by view id.
        this.spinnerMaritalStatusAstro.onItemSelectedListener = this
        this.spinnerReligionAstro.onItemSelectedListener = this
        this.spinnerHoroscopeAstro.onItemSelectedListener = this
        this.spinnerManglikAstro.onItemSelectedListener = this

        // Mother tongue and caste are picked from searchable dialogs rather than typed, so the
        // keyboard is hidden before a dialog opens.
        this.editTextMotherTongueAstro.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AppAndroidUtils.hideKeyboard(this@SignUpAstroActivity)
                showMotherTongueListDialog()
            }
        })

        this.editTextCastAstro.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AppAndroidUtils.hideKeyboard(this@SignUpAstroActivity)
                showCastListDialog()
            }
        })

        this.buttonSaveAstro.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AppAndroidUtils.hideKeyboard(this@SignUpAstroActivity)
                validatedAstroEnterData()
            }
        })
    }

    // Checks run in this order: marital status, mother tongue, religion, caste, horoscope. The
    // first failure shows its error and stops. Sub-caste, devak, gothra, nakshatra and manglik are
    // optional and may be sent as empty text.
    private fun validatedAstroEnterData() {
        val motherTongue = this.editTextMotherTongueAstro.text.toString()
        val cast = this.editTextCastAstro.text.toString()
        val subCast = this.editTextSubCasteAstro.text.toString()
        val devak = this.editTextDevakAstro.text.toString()
        val gothra = this.editTextGothraAstro.text.toString()
        val nakshatra = this.editTextNakshtraAstro.text.toString()

        if (maritalStatusAstro.isNullOrEmpty() || maritalStatusAstro == getString(R.string.hint_select)) {
            SneakerUtils.error(this, getString(R.string.error_marital_status))
            return
        }
        if (motherTongue.isEmpty()) {
            SneakerUtils.error(this, getString(R.string.error_mother_tongue))
            return
        }
        if (religionAstro.isNullOrEmpty() || religionAstro == getString(R.string.hint_select)) {
            SneakerUtils.error(this, getString(R.string.error_religion))
            return
        }
        if (cast.isEmpty()) {
            SneakerUtils.error(this, getString(R.string.error_cast))
            return
        }
        if (horoscopeAstro.isNullOrEmpty() || horoscopeAstro == getString(R.string.hint_select)) {
            SneakerUtils.error(this, getString(R.string.error_horoscope))
            return
        }
        // The guards on the three required spinners always pass after the checks above. Manglik is
        // set only when a real choice was made, converted from its yes or no text by
        // getValueBooleanFromYesNo.
        val basicDTO = BasicDTO()
        if (!maritalStatusAstro.isNullOrEmpty() && maritalStatusAstro != getString(R.string.hint_select)) basicDTO.maritalStatus =
            maritalStatusAstro
        basicDTO.motherTongue = motherTongue
        if (!religionAstro.isNullOrEmpty() && religionAstro != getString(R.string.hint_select)) basicDTO.religion =
            religionAstro
        basicDTO.cast = cast
        basicDTO.subCast = subCast
        basicDTO.devak = devak
        basicDTO.gothra = gothra
        if (!horoscopeAstro.isNullOrEmpty() && horoscopeAstro != getString(R.string.hint_select)) basicDTO.horoScopeSign =
            horoscopeAstro
        basicDTO.nakshatra = nakshatra
        if (!manglikAstro.isNullOrEmpty() && manglikAstro != getString(R.string.hint_select)) basicDTO.manglik =
            AppAndroidUtils.getValueBooleanFromYesNo(manglikAstro)
        // Without a network nothing is sent and no message is shown here.
        if (AppAndroidUtils.isNetWorkAvailable()) putAstroProfileDataAPI(basicDTO)
    }

    // The wait dialog stays up across both requests. On success the response body is ignored and
    // the account is fetched next. On failure the error is shown only when a non-empty message
    // arrives; errorCode is not used.
    private fun putAstroProfileDataAPI(basicDTO: BasicDTO) {
        showWaitDialog()
        FenleLiaApplication.getApiHelper()!!
            .putUpdateUserPersonalProfile(object : BaseAPIHelperAuth.OnRequestComplete<BasicDTO> {

                override fun onSuccess(response: BasicDTO) {
                    hideWaitDialog()
                    callAccountAPI()
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    if (!errorMessage.isNullOrEmpty()) SneakerUtils.error(
                        this@SignUpAstroActivity,
                        errorMessage
                    )
                }
            }, basicDTO)
    }

    // Stores the returned User as Gson JSON through saveUserDetails before leaving, so screens
    // opened afterwards read the updated profile. Both paths hide the wait dialog shown by
    // putAstroProfileDataAPI.
    private fun callAccountAPI() {
        FenleLiaApplication.getApiHelper()!!.getAccount(object : BaseAPIHelperAuth.OnRequestComplete<User> {
            override fun onSuccess(response: User) {

                val values = Gson().toJson(response)
                AppPreferenceStorage.saveUserDetails(values)

                hideWaitDialog()
                openMainActivityClearHistory()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) SneakerUtils.error(
                    this@SignUpAstroActivity,
                    errorMessage
                )
            }
        })
    }

    // Builds the picker from dialog_recycler_view as a single-column grid over
    // globalDTO.motherTongues. The "mother_tongue" tag is passed back in onItemSelectedListener to
    // route the pick.
    private fun showMotherTongueListDialog() {
        this.dialogMotherTongueAstro = Dialog(this, R.style.MyAppDialog)
        this.dialogMotherTongueAstro!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.dialogMotherTongueAstro!!.setContentView(R.layout.dialog_recycler_view)
        val headerTitle = this.dialogMotherTongueAstro?.findViewById(R.id.textViewTitle) as TextView
        val dialogCancel = this.dialogMotherTongueAstro?.findViewById(R.id.textViewCancel) as TextView
        val etSearch = this.dialogMotherTongueAstro?.findViewById(R.id.editTextSearch) as EditText
        val rvInfoList = this.dialogMotherTongueAstro?.findViewById(R.id.rvInfoList) as RecyclerView
        headerTitle.text = getString(R.string.hint_mother_tongue)
        rvInfoList.layoutManager = GridLayoutManager(this, 1)
        val adapter = DefaultSpinnerAdapter(globalDTO.motherTongues, this, "mother_tongue")
        rvInfoList.adapter = adapter
        // Each edit in the search box re-filters the adapter with the full current text.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                adapter.filterItemList(editable.toString())
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        })
        dialogCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialogMotherTongueAstro?.dismiss()
            }
        })
        this.dialogMotherTongueAstro!!.show()
    }

    // The adapter keeps a reference to the list castListAstro held at open time. A caste response
    // that arrives while the dialog is open replaces the field but not the list shown.
    private fun showCastListDialog() {
        this.dialogCastAstro = Dialog(this, R.style.MyAppDialog)
        this.dialogCastAstro!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.dialogCastAstro!!.setContentView(R.layout.dialog_recycler_view)
        val headerTitle = this.dialogCastAstro!!.findViewById(R.id.textViewTitle) as TextView
        val dialogCancel = this.dialogCastAstro?.findViewById(R.id.textViewCancel) as TextView
        val etSearch = this.dialogCastAstro!!.findViewById(R.id.editTextSearch) as EditText
        val rvInfoList = this.dialogCastAstro!!.findViewById(R.id.rvInfoList) as RecyclerView
        headerTitle.text = getString(R.string.hint_cast)
        rvInfoList.layoutManager = GridLayoutManager(this, 1)
        val adapter = DefaultSpinnerAdapter(castListAstro, this, "cast")
        rvInfoList.adapter = adapter
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                adapter.filterItemList(editable.toString())
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        })
        dialogCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialogCastAstro?.dismiss()
            }
        })
        this.dialogCastAstro!!.show()
    }

    // Skips empty text and the hint_select placeholder. Success swaps in the new list but leaves
    // any caste already in editTextCastAstro. Failure keeps the previous list.
    private fun getCastByReligion(religion: String) {
        if (religion.isNotEmpty() && religion != getString(R.string.hint_select)) {
            showWaitDialog()
            FenleLiaApplication.getApiHelper()!!
                .getCastByReligion(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<String>> {

                    override fun onSuccess(response: ArrayList<String>) {
                        hideWaitDialog()
                        castListAstro = response
                    }

                    override fun onFailure(errorMessage: String?, errorCode: Int) {
                        hideWaitDialog()
                        if (!errorMessage.isNullOrEmpty()) SneakerUtils.error(this@SignUpAstroActivity, errorMessage)
                    }
                }, religion)
        }
    }

    // Reads the selected item's text straight from the spinner. Every religion report, including
    // the initial one, triggers a caste reload when online.
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppAndroidUtils.hideKeyboard(this)
        val spinner = parent as Spinner
        if (spinner.id == R.id.spinnerMaritalStatusAstro) {
            this.maritalStatusAstro = spinnerMaritalStatusAstro.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerReligionAstro) {
            this.religionAstro = spinnerReligionAstro.selectedItem.toString()
            // religionAstro was just assigned from toString(), so the !! cannot fail here.
            if (AppAndroidUtils.isNetWorkAvailable()) getCastByReligion(this.religionAstro!!)
        } else if (spinner.id == R.id.spinnerHoroscopeAstro) {
            horoscopeAstro = spinnerHoroscopeAstro.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerManglikAstro) {
            this.manglikAstro = spinnerManglikAstro.selectedItem.toString()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    // Called by DefaultSpinnerAdapter when a dialog row is picked. The tag chooses which field to
    // fill and which dialog to close.
    override fun onItemSelectedListener(string: String, view: View, isType: String) {
        AppAndroidUtils.hideKeyboardFragment(this, view)
        if (isType == "mother_tongue") {
            this.editTextMotherTongueAstro.setText(string)
            dialogMotherTongueAstro!!.cancel()
        } else if (isType == "cast") {
            this.editTextCastAstro.setText(string)
            dialogCastAstro!!.cancel()
        }
    }

    private fun setUpToolBar() {
        // The title is shown in toolbarTitle, so the action bar's own title is turned off.
        setSupportActionBar(this.toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            toolbarTitle.text = getString(R.string.hint_astro_religion)
        }
    }

    // The toolbar's up arrow goes through onBackPressed, so it also needs two presses to close the
    // screen.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    // A second back press within two seconds closes the screen
    override fun onBackPressed() {
        try {
            if (doubleBackToExitPressedOnce) {
                finish()
                return
            }
            // The first press only arms the flag and shows the hint. The Handler is created on
            // this thread, and it clears the flag after 2000 ms so a later single press will not
            // close the screen.
            this.doubleBackToExitPressedOnce = true
            Toast.makeText(this, resources.getString(R.string.hint_press_again), Toast.LENGTH_SHORT).show()
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The OTP is saved to AppPreferenceStorage; the service Intent carries no extras. The receiver
    // is unregistered first so no further SMS is delivered.
    override fun onOTPReceived(otp: String) {
        try {
            AppPreferenceStorage.saveUserOTP(otp)
            this.applicationContext.unregisterReceiver(smsBroadcast)
            startService(Intent(this, VerifyOTPService::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Asks Play services to watch for one matching SMS; a match is broadcast as
    // SMS_RETRIEVED_ACTION to the receiver registered in onCreate. Both result listeners are
    // empty, so a failed start goes unreported.
    private fun startSMSListener() {
        SmsRetriever.getClient(this).startSmsRetriever()
            .addOnSuccessListener(object : OnSuccessListener<Void> {
                override fun onSuccess(aVoid: Void?) {}
            })
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {}
            })
    }

    // If onOTPReceived already unregistered the receiver, this call throws
    // IllegalArgumentException, which is caught here.
    override fun onDestroy() {
        super.onDestroy()
        try {
            this.applicationContext.unregisterReceiver(smsBroadcast)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // This uses LocalBroadcastManager, which is separate from the application-context registration
    // made in onCreate. That registration stays in place until onOTPReceived or onDestroy removes
    // it.
    override fun onStop() {
        super.onStop()
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(smsBroadcast)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
