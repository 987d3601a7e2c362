/*
 * Shows a sign-up form in a bottom sheet, checks its fields, registers the account, and then runs
 * a chain of server calls before sending the user to the next screen. Tapping sign-up runs
 * validatedSignUpEnterData, then callRegisterAPI, callLoginAPI, callAccountAPI, getEnumData,
 * getGlobalDataFromAPI and finally openHomeActivity, each step starting only from the previous
 * step's success callback. One wait dialog is shown when registration starts and is hidden by
 * whichever step ends the chain. Religion is picked from a fixed local list in a searchable
 * dialog; picking one clears the caste and fetches that religion's caste list into
 * religionCastList, which the caste dialog reads when it opens. Both pickers report back through
 * onItemSelectedListener, told apart by a type tag.
 */
package com.fenlelia.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.fenlelia.R
import com.fenlelia.activity.LauncherActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.SignUpAstroActivity
import com.fenlelia.activity.SignUpGeneralActivity
import com.fenlelia.activity.WebViewActivity
import com.fenlelia.adapter.DefaultSpinnerAdapter
import com.fenlelia.adapter.DefaultSpinnerListener
import com.fenlelia.api.APIHelper
import com.fenlelia.api.ApiInterface
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.Authenticate
import com.fenlelia.model.CommonResponse
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.Login
import com.fenlelia.model.SignUp
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.AppSignatureHelper
import com.fenlelia.util.AppWaitDialog
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.CheckBox
import com.fenlelia.view.EditText
import com.fenlelia.view.ShowHidePasswordEditText
import com.fenlelia.view.TextView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements DefaultSpinnerListener so the adapters of both picker dialogs can hand the chosen
 * item back to this fragment.
 */
class BTRegisterFragment : BottomSheetDialogFragment(), DefaultSpinnerListener {


    /**
     * Holds this fragment as the target for every SneakerUtils.error message; it is set in
     * onCreate, so the many mFragment!! calls rely on onCreate having run.
     */
    private var mFragment: Fragment? = null
    /**
     * The initial instance is replaced in onCreate by the real hosting activity.
     */
    private var mActivity : LauncherActivity = LauncherActivity()
    private var mWaitDialog: AppWaitDialog? = null
    /**
     * Caste names for the religion currently chosen; getReligionCast replaces the whole list, and
     * showCastListDialog reads it when the dialog is built.
     */
    private var religionCastList = ArrayList<String>()
    /**
     * Fixed religion options, filled in onCreate and shown in this order by the religion picker.
     */
    private var religionList = ArrayList<String>()
    /**
     * Kept in fields so onItemSelectedListener can cancel the dialog that produced the selection.
     */
    private var dialogReligion: Dialog? = null
    private var dialogCast: Dialog? = null
    /**
     * First app signature from AppSignatureHelper, set in onActivityCreated and sent as
     * SignUp.hashKey.
     */
    private var hashKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        religionList.add("Buddhist")
        religionList.add("Christain")
        religionList.add("Hindu")
        religionList.add("Jain")
        religionList.add("Muslim")
        religionList.add("Sikh")
        // This cast requires the host to be a LauncherActivity; any other host throws
        // ClassCastException here.
        mActivity = activity as LauncherActivity
        mFragment = this
        // One wait dialog is created per fragment and reused by every network step.
        mWaitDialog = AppWaitDialog(activity!!)
    }

    fun showWaitDialog() {
        mWaitDialog?.show()
    }

    fun hideWaitDialog() {
        mWaitDialog?.dismiss()
    }

    /**
     * Makes the sheet's window transparent and undimmed, and turns off back-press and
     * outside-touch cancelling, so the sheet closes through the back arrow or through navigation.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The bottom sheet container exists only once the dialog is shown, so it is looked up in
        // the show listener; the !! throws if the Material layout id is not found.
        dialog.setOnShowListener { _ ->
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Keep the sheet fully expanded whenever the user starts dragging it
            bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(view: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                    }
                }

                // Only state changes matter here, so slide progress is ignored.
                override fun onSlide(p0: View, p1: Float) {
                }
            })
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_signup, container, false)
    }

    /**
     * The view exists at this point, so the requireView() calls in the setup methods succeed;
     * hashKey is read first so it is set before any sign-up tap.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only the first signature is used; indexing throws if the helper returns an empty list.
        hashKey = (AppSignatureHelper(activity).getAppSignatures())[0]
        setUpTermAndCondition()
        setUpOnClickListener()
    }

    private fun setUpOnClickListener() {
        // The religion field works as a button: a tap hides the keyboard and opens the picker
        // instead of taking typed input.
        requireView().findViewById<EditText>(R.id.editTextReligion).setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            showReligionListDialog()
        }

        // The caste picker opens only after a religion is chosen, because the caste list is
        // fetched per religion.
        requireView().findViewById<EditText>(R.id.editTextCast).setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            val editTextReligion: EditText? = requireView().findViewById<EditText>(R.id.editTextReligion)
            if ((editTextReligion?.text.toString()).length > 0) {
                showCastListDialog()
            } else {
                SneakerUtils.error(mFragment!!, getString(R.string.hint_select_religion))
            }
        }

        val editTextMobileNo: EditText? = requireView().findViewById<EditText>(R.id.editTextMobileNo)
        editTextMobileNo?.addTextChangedListener(object : TextWatcher {

            var len = 0
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                val editTextMobileNo: EditText? = requireView().findViewById<EditText>(R.id.editTextMobileNo)
                len = (editTextMobileNo?.text.toString()).length
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // A mobile number may not start with 0 to 5. The check runs whenever the field is not
            // empty, so typing or pasting a number that starts with "4" clears the field and shows an error.
            override fun afterTextChanged(s: Editable) {
                val editTextMobileNo: EditText? = requireView().findViewById<EditText>(R.id.editTextMobileNo)
                val str = editTextMobileNo?.text.toString()
                if (str.isNotEmpty()) {
                    // Example: "9876543210" passes this check, while "5123" calls
                    // updateEditTextLogin, which empties the field; that empty text calls
                    // afterTextChanged again but skips the check, so it does not loop.
                    if (str[0] in '0'..'5') {
                        updateEditTextLogin()
                    }
                }
            }
        })

        // Because the dialog is not cancelable, this arrow is the sheet's own way to close.
        val textViewBackSignUp: ImageView? = requireView().findViewById<ImageView>(R.id.textViewBackSignUp)
        textViewBackSignUp?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            dismiss()
        }

        val buttonSignUp: Button? = requireView().findViewById<Button>(R.id.buttonSignUpMain)
        buttonSignUp?.setOnClickListener {
            validatedSignUpEnterData()
        }

        // Showing or hiding only changes visibility; text already typed in the code field stays
        // and is still validated and sent by validatedSignUpEnterData.
        requireView().findViewById<CheckBox>(R.id.checkBoxHaveReferralCode).setOnClickListener {
            val checkBoxHaveReferralCode: CheckBox = requireView().findViewById<CheckBox>(R.id.checkBoxHaveReferralCode)
            if (checkBoxHaveReferralCode.isChecked) {
                requireView().findViewById<TextView>(R.id.textViewLabel).visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.editTextReferenceCode).visibility = View.VISIBLE

            } else {
                requireView().findViewById<TextView>(R.id.textViewLabel).visibility = View.GONE
                requireView().findViewById<EditText>(R.id.editTextReferenceCode).visibility = View.GONE
            }
        }
    }


    /**
     * Checks fields in a fixed order and reports only the first failure, with the focus moved to
     * that field where it can take typing; names, email and password are trimmed, while mobile,
     * religion, caste and referral code are used as typed.
     */
    private fun validatedSignUpEnterData() {
        val firstName: String = requireView().findViewById<EditText>(R.id.editTextFirstName).text.toString().trim()
        val lastName: String = requireView().findViewById<EditText>(R.id.editTextLastName).text.toString().trim()
        val mobileNumber: String = requireView().findViewById<EditText>(R.id.editTextMobileNo).text.toString()
        val email: String = requireView().findViewById<EditText>(R.id.editTextEmail).text.toString().trim()
        val religion: String = requireView().findViewById<EditText>(R.id.editTextReligion).text.toString()
        val cast: String = requireView().findViewById<EditText>(R.id.editTextCast).text.toString()
        val password: String = requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextPassword).text.toString().trim()
        val vendorCode = requireView().findViewById<EditText>(R.id.editTextReferenceCode).text.toString()
        if (firstName.isEmpty()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_first_name))
            requireView().findViewById<EditText>(R.id.editTextFirstName).requestFocus()
        } else if (lastName.isEmpty()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_last_name))
            requireView().findViewById<EditText>(R.id.editTextLastName).requestFocus()
        } else if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_invalid_email))
            requireView().findViewById<EditText>(R.id.editTextEmail).requestFocus()
        } else if (mobileNumber.isEmpty()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_mobile))
            requireView().findViewById<EditText>(R.id.editTextMobileNo).requestFocus()
        } else if (mobileNumber.length != 10) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_mobile_validate))
            requireView().findViewById<EditText>(R.id.editTextMobileNo).requestFocus()
        } else if (religion.isEmpty()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_religion))
        } else if (cast.isEmpty()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_cast))
        } else if (password.isEmpty()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_password))
            requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextPassword).requestFocus()
        } else if (password.length < 4) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_password_minimum))
            requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextPassword).requestFocus()
        } else if (password.length > 100) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_password_maximum))
            requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextPassword).requestFocus()
        } else if (vendorCode.isNotEmpty() && vendorCode.length != 6) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_reference_code))
            requireView().findViewById<EditText>(R.id.editTextReferenceCode).requestFocus()
        } else {
            val registerModel = SignUp()
            // Names are sent with the first character upper-cased by
            // AppAndroidUtils.getFirstCharacterUpper.
            registerModel.firstName = AppAndroidUtils.getFirstCharacterUpper(firstName)
            registerModel.lastName = AppAndroidUtils.getFirstCharacterUpper(lastName)
            registerModel.mobile = mobileNumber
            registerModel.email = email
            registerModel.religion = religion
            registerModel.cast = cast
            registerModel.password = password
            registerModel.langKey = AppPreferenceStorage.getUserLanguage()
            registerModel.hashKey = hashKey
            registerModel.vendorCode = vendorCode
            // The mobile number is stored before the network check, so it is saved even when no
            // request is sent.
            AppPreferenceStorage.saveMobileNumber(mobileNumber)
            // When no network is reported, this method sends nothing and leaves the form as it is.
            if (AppAndroidUtils.isNetWorkAvailable) {
                //calling API
                AppAndroidUtils.hideKeyboard(activity)
                callRegisterAPI(registerModel)
            }
        }
    }


    /**
     * Shows the wait dialog, which stays up through login, account, enum and global-data calls
     * until one of them fails or the chain completes.
     */
    private fun callRegisterAPI(signUpModel: SignUp) {
        showWaitDialog()
        val apiService = APIHelper.getClient()!!.create(ApiInterface::class.java)
        val call: Call<CommonResponse> = apiService.postRegister(signUpModel)
        call.enqueue(object : Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                Log.d("requestUrl", "" + response.raw().request())

                // On success the new account is logged in at once, with the mobile number as
                // username and the same password.
                if (response.isSuccessful) {
                    // Registration succeeded, log in with the same credentials
                    val login = Login()
                    login.username = signUpModel.mobile
                    login.password = signUpModel.password
                    callLoginAPI(login)
                } else if (response.code() == 500) {
                    hideWaitDialog()
                    SneakerUtils.error(mFragment!!, getString(R.string.hint_we_apologize_for_the_inconvenience))
                } else {
                    hideWaitDialog()
                    SneakerUtils.error(mFragment!!, getString(R.string.hint_we_apologize_for_the_inconvenience))
                }
            }

            // A transport failure only hides the wait dialog and prints the stack trace; no
            // message is shown.
            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                hideWaitDialog()
                t.printStackTrace()
            }
        })
    }

    /**
     * Posts the credentials through Retrofit; a successful response carries the token in id_token.
     */
    private fun callLoginAPI(loginModel: Login?) {
        val apiService = APIHelper.getClient()!!.create(ApiInterface::class.java)
        val call: Call<Authenticate> = apiService.postLogin(loginModel!!)
        call.enqueue(object : Callback<Authenticate> {
            override fun onResponse(call: Call<Authenticate>, response: Response<Authenticate>) {
                Log.d("requestUrl", "" + response.raw().request())
                if (response.isSuccessful) {
                    // The token is saved before callAccountAPI starts; a null body saves a null
                    // token.
                    AppPreferenceStorage.saveUserToken(response.body()?.id_token)
                    callAccountAPI()
                } else {
                    hideWaitDialog()
                    SneakerUtils.error(mFragment!!, getString(R.string.hint_invalid_login_credentials))
                }
            }

            override fun onFailure(call: Call<Authenticate>, t: Throwable) {
                hideWaitDialog()
                t.printStackTrace()
            }
        })
    }

    /**
     * Fetches the signed-in user through the application-wide apiHelper rather than a Retrofit
     * call built here.
     */
    private fun callAccountAPI() {
        val apiHelper = FenleLiaApplication.apiHelper
        apiHelper?.getAccount(object : BaseAPIHelperAuth.OnRequestComplete<User> {
            override fun onSuccess(response: User) {
                // Only an activated account continues; otherwise the chain stops with the dialog
                // hidden and no message.
                if (response.activated!!) {
                    val json = Gson().toJson(response)
                    // The user is stored as JSON; openHomeActivity later reads the user model back
                    // from AppPreferenceStorage.
                    AppPreferenceStorage.saveUserDetails(json)
                    getEnumData()
                } else {
                    hideWaitDialog()
                }
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()){
                    SneakerUtils.error(mFragment!!, errorMessage)
                }
            }
        })
    }

    /**
     * Puts the hint_select text at index 0 of every enum list, so choice lists built from the
     * stored data start with a placeholder; for example genders [Male, Female] becomes [hint,
     * Male, Female].
     */
    private fun getEnumData(){
        val apiHelper = FenleLiaApplication.apiHelper
        apiHelper?.getEnumsData(object : BaseAPIHelperAuth.OnRequestComplete<EnumDTO> {
            override fun onSuccess(response: EnumDTO) {
                response.createdFor.add(0,getString(R.string.hint_select))
                response.genders.add(0,getString(R.string.hint_select))
                response.maritalStatus.add(0,getString(R.string.hint_select))
                response.horoscopes.add(0,getString(R.string.hint_select))
                response.manglik.add(0,getString(R.string.hint_select))

                response.bloodGroup.add(0,getString(R.string.hint_select))
                response.weight.add(0,getString(R.string.hint_select))
                response.bodyType.add(0,getString(R.string.hint_select))
                response.physicalDisability.add(0,getString(R.string.hint_select))
                response.spectacles.add(0,getString(R.string.hint_select))
                response.lens.add(0,getString(R.string.hint_select))
                response.complexions.add(0,getString(R.string.hint_select))
                response.nri.add(0,getString(R.string.hint_select))

                response.smoking.add(0,getString(R.string.hint_select))
                response.drinking.add(0,getString(R.string.hint_select))
                response.eatingHabits.add(0,getString(R.string.hint_select))
                response.income.add(0,getString(R.string.hint_select))

                response.brothers.add(0,getString(R.string.hint_select))
                response.sisters.add(0,getString(R.string.hint_select))
                response.fatherOccupation.add(0,getString(R.string.hint_select))
                response.montherOccupation.add(0,getString(R.string.hint_select))
                response.familyStatus.add(0,getString(R.string.hint_select))
                response.familyType.add(0,getString(R.string.hint_select))
                response.familyIncome.add(0,getString(R.string.hint_select))

                response.maleAge.add(0,getString(R.string.hint_select))
                response.femaleAge.add(0,getString(R.string.hint_select))
                response.motherTongues.add(0,getString(R.string.hint_select))

                // The JSON is stored with the placeholders already in place, so readers of the
                // saved enums get them too.
                val json = Gson().toJson(response)
                AppPreferenceStorage.saveEnumsDetails(json)
                getGlobalDataFromAPI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()){
                    SneakerUtils.error(mFragment!!, errorMessage)
                }
            }
        })
    }

    /**
     * Last data step: adds the same hint_select placeholder to the global lists, stores them,
     * hides the wait dialog and routes the user onward.
     */
    private fun getGlobalDataFromAPI(){
        val apiHelper = FenleLiaApplication.apiHelper
        apiHelper?.getGlobalData(object : BaseAPIHelperAuth.OnRequestComplete<GlobalDTO> {
            override fun onSuccess(response: GlobalDTO) {
                response.educations.add(0, getString(R.string.hint_select))
                response.motherTongues.add(0, getString(R.string.hint_select))
                response.occupations.add(0, getString(R.string.hint_select))
                response.religions.add(0, getString(R.string.hint_select))
                response.states.add(0, getString(R.string.hint_select))
                val json = Gson().toJson(response)
                AppPreferenceStorage.saveGlobalDataDetails(json)
                hideWaitDialog()
                openHomeActivity()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()){
                    SneakerUtils.error(mFragment!!, errorMessage)
                }
            }
        })
    }

    /**
     * Marks the user as logged in, then routes by the stored flags: gen false opens general
     * sign-up, gen true with ast false opens astro sign-up, and both true open the main screen;
     * the !! calls throw if a flag is null.
     */
    private fun openHomeActivity() {
        AppPreferenceStorage.saveUserLoggedIn(true)
        val userModel: User = User().stringToJson(AppPreferenceStorage.getUserModel())
        if (!userModel.gen!!) {
            openSignUpGeneralActivitySheet()
        } else if (!userModel.ast!!) {
            openSignUpAstroActivitySheet()
        } else {
            openMainActivityClearHistory()
        }
    }

    private fun openMainActivityClearHistory() {
        AppAndroidUtils.hideKeyboard(activity)
        // Without network this method does nothing, and the user stays on the sheet.
        if (AppAndroidUtils.isNetWorkAvailable) {
            val intent = Intent(activity, MainActivity::class.java)
            // Extras handed to MainActivity as given here.
            intent.putExtra("is_type", "fragment_profile")
            intent.putExtra("is_from_deep_linking", false)
            // NEW_TASK with CLEAR_TASK replaces the whole task, and finishing the host as well
            // means back does not return to the launcher screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            activity?.finish()
            AppAndroidUtils.startFwdAnimation(activity)
        }
    }

    /**
     * Clears the task in the same way as openMainActivityClearHistory, but does not check the
     * network first.
     */
    private fun openSignUpGeneralActivitySheet() {
        val intent = Intent(activity, SignUpGeneralActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        activity?.finish()
        AppAndroidUtils.startFwdAnimation(activity)
    }

    private fun openSignUpAstroActivitySheet() {
        val intent = Intent(activity, SignUpAstroActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        activity?.finish()
        AppAndroidUtils.startFwdAnimation(activity)
    }


    /**
     * Requests castes for the religion text now in the field and the stored language; the wait
     * dialog is hidden as soon as any response arrives.
     */
    private fun getReligionCast() {
        showWaitDialog()
        val apiService = APIHelper.getClient()!!.create(ApiInterface::class.java)
        val editTextReligion: EditText? = requireView().findViewById<EditText>(R.id.editTextReligion)
        val call: Call<ArrayList<String>> = apiService.getCastByReligion(editTextReligion?.text.toString(), AppPreferenceStorage.getUserLanguage()!!)
        call.enqueue(object : Callback<ArrayList<String>> {
            override fun onResponse(call: Call<ArrayList<String>>, response: Response<ArrayList<String>>) {
                hideWaitDialog()

                Log.d("requestUrl", "" + response.raw().request())

                // A successful response with a null body keeps the previous list; an error status
                // also keeps it and only shows the apology.
                if (response.isSuccessful) {
                    val values: ArrayList<String>? = response.body()
                    if (values != null) {
                        religionCastList = values
                    }
                } else {
                    SneakerUtils.error(mFragment!!, getString(R.string.hint_we_apologize_for_the_inconvenience))
                }
            }

            override fun onFailure(call: Call<ArrayList<String>>, t: Throwable) {
                Log.e("Register", t.toString())
                hideWaitDialog()
                // A transport failure empties the list, so the caste dialog then opens with no
                // items.
                religionCastList = ArrayList()
                SneakerUtils.error(mFragment!!, getString(R.string.hint_we_apologize_for_the_inconvenience))
            }
        })
    }


    /**
     * Builds the intro text followed by two tappable links; each span starts at ssb.length minus
     * the link's length, so it covers just the text appended last.
     */
    private fun setUpTermAndCondition() {
        val ssb = SpannableStringBuilder(getString(R.string.hint_by_signing_in_to_this_app))

        ssb.append(" " + getString(R.string.hint_terms_of_service))
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openWebViewActivity(getString(R.string.hint_terms_of_service), getString(R.string.hint_url_terms_and_conditions))
            }
        }, ssb.length - getString(R.string.hint_terms_of_service).length, ssb.length, 0)

        ssb.append(" " + getString(R.string.hint_and) + " ")
        ssb.append(getString(R.string.hint_privacy_policy))
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openWebViewActivity(getString(R.string.hint_privacy_policy), getString(R.string.hint_url_privacy_policy))
            }
        }, ssb.length - getString(R.string.hint_privacy_policy).length, ssb.length, 0)

        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        requireView().findViewById<TextView>(R.id.textViewTermConditionsSignUp)?.movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.textViewTermConditionsSignUp)?.setText(ssb, android.widget.TextView.BufferType.SPANNABLE)
    }

    /**
     * WebViewActivity receives the address under key "URL" and the heading under key "title".
     */
    private fun openWebViewActivity(title: String, url: String) {
        val bundle: Bundle = Bundle()
        bundle.putString("URL", url)
        bundle.putString("title", title)
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
        AppAndroidUtils.startFwdAnimation(activity)
    }

    /**
     * isType is the tag given to DefaultSpinnerAdapter in showReligionListDialog or
     * showCastListDialog and decides which field is filled.
     */
    override fun onItemSelectedListener(string: String, view: View, isType: String) {
        AppAndroidUtils.hideKeyboardFragment(activity!!, view)
        when (isType) {
            "religion" -> {
                val editTextReligion: EditText? = requireView().findViewById<EditText>(R.id.editTextReligion)
                editTextReligion?.setText(string)

                val editTextCast: EditText? = requireView().findViewById<EditText>(R.id.editTextCast)
                // A new religion empties the caste field, since the old caste came from the
                // previous religion's list.
                editTextCast?.setText("")

                val selectCast: EditText? = requireView().findViewById<EditText>(R.id.editTextCast)
                selectCast?.hint = getString(R.string.hint_select)
                dialogReligion?.cancel()
                // The caste list is fetched after the picker closes; the caste dialog built before
                // the fetch finishes shows the list left by the last finished fetch.
                getReligionCast()
            }
            "cast" -> {
                val castIn: EditText? = requireView().findViewById<EditText>(R.id.editTextCast)
                castIn?.setText(string)
                dialogCast?.cancel()
            }
        }
    }

    /**
     * Shows the error, then empties the field; the empty text reaches afterTextChanged again and
     * passes, so the watcher does not loop.
     */
    private fun updateEditTextLogin() {
        AppAndroidUtils.hideKeyboard(activity)
        SneakerUtils.error(mFragment!!, getString(R.string.error_mobile_length_character))
        val editTextMobileNo: EditText? = requireView().findViewById<EditText>(R.id.editTextMobileNo)
        editTextMobileNo?.requestFocus()

        val editTextMobileNo1: EditText? = requireView().findViewById<EditText>(R.id.editTextMobileNo)
        editTextMobileNo1?.setText("")
    }

    /**
     * Builds a new dialog on each tap; typing in the search box filters the adapter, and Done only
     * closes the dialog, because selections arrive through onItemSelectedListener.
     */
    private fun showReligionListDialog() {
        dialogReligion = Dialog(activity!!, R.style.MyAppDialog)
        dialogReligion?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogReligion?.setContentView(R.layout.dialog_recycler_view)

        val textViewTitle: android.widget.TextView = dialogReligion?.findViewById<View>(R.id.textViewTitle) as android.widget.TextView
        val textViewDone: android.widget.TextView = dialogReligion?.findViewById<View>(R.id.textViewDone) as android.widget.TextView
        val editTextSearch: android.widget.EditText = dialogReligion?.findViewById<View>(R.id.editTextSearch) as android.widget.EditText
        val secondRecyclerView: RecyclerView = dialogReligion?.findViewById<View>(R.id.recyclerView) as RecyclerView

        textViewTitle.text = getString(R.string.hint_religion)

        secondRecyclerView.layoutManager = GridLayoutManager(activity, 1)
        // The "religion" tag sends selections to the religion branch of onItemSelectedListener.
        val adapter = DefaultSpinnerAdapter(religionList, this,"religion")
        secondRecyclerView.adapter = adapter
        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                adapter.filterItemList(editable.toString())
            }
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        })

        textViewDone.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            dialogReligion?.dismiss()
        }
        dialogReligion?.show()
    }

    /**
     * Same layout and search behaviour as the religion picker, but the adapter gets
     * religionCastList as it stands when the dialog opens.
     */
    private fun showCastListDialog() {
        dialogCast = Dialog(activity!!, R.style.MyAppDialog)
        dialogCast?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogCast?.setContentView(R.layout.dialog_recycler_view)

        val textViewTitle: android.widget.TextView = dialogCast?.findViewById<View>(R.id.textViewTitle) as android.widget.TextView
        val textViewDone: android.widget.TextView = dialogCast?.findViewById<View>(R.id.textViewDone) as android.widget.TextView
        val editTextSearch: android.widget.EditText = dialogCast?.findViewById<View>(R.id.editTextSearch) as android.widget.EditText
        val secondRecyclerView: RecyclerView = dialogCast?.findViewById<View>(R.id.recyclerView) as RecyclerView

        textViewTitle.text = getString(R.string.hint_cast)

        secondRecyclerView.layoutManager = GridLayoutManager(activity!!, 1)
        // The "cast" tag sends selections to the caste branch, which fills the field and cancels
        // this dialog.
        val adapter = DefaultSpinnerAdapter(religionCastList, this,"cast")
        secondRecyclerView.adapter = adapter
        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                adapter.filterItemList(editable.toString())
            }
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        })

        textViewDone.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity!!)
            dialogCast?.dismiss()
        }
        dialogCast?.show()
    }
}
