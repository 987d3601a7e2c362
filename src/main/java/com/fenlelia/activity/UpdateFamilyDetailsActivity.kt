/*
 * Screen for editing the signed-in user's family details. onCreate reads the cached user, enum
 * lists and global data from preferences, then, when online, fetches the full profile, and
 * getMyProfile's success fills the spinners and text fields. Spinner choices are cached as strings
 * by onItemSelected. The update button runs validatedFamilyEnterData, which merges them into
 * userProfileDTO.family and calls either the update or the create endpoint. A successful save
 * chains into callAccountAPI, which stores the refreshed account and closes the screen through
 * onBackPressed with a refresh result code.
 */
package com.fenlelia.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.google.gson.Gson
import com.fenlelia.R
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.fragment.AccountFragment
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.FamilyDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.User
import com.fenlelia.model.UserProfileDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.AppWaitDialog
import com.fenlelia.util.SneakerUtils

import kotlinx.android.synthetic.main.fragment_update_profile_family.*

class UpdateFamilyDetailsActivity : AppBaseActivity(), AdapterView.OnItemSelectedListener {
    // Created in onCreate, before any request can start.
    private var mWaitDialog: AppWaitDialog? = null
    // The eight fields below hold the text of each spinner's current selection, written by
    // onItemSelected and read by validatedFamilyEnterData. Each stays null until its spinner
    // reports a selection.
    private var fatherOccupationFam: String? = null
    private var motherOccupationFam: String? = null
    private var brothersFam: String? = null
    private var noOfMarriedBrothersFam: String? = null
    private var sistersFam: String? = null
    private var noOfMarriedSistersFam: String? = null
    private var familyTypeFam: String? = null
    private var familyIncomeFam: String? = null

    private var user: User = User()
    // Supplies the option lists for every spinner in setUpDataToView, so it must be parsed before
    // the profile arrives.
    private var enumDTO: EnumDTO = EnumDTO()
    private var globalDTO: GlobalDTO = GlobalDTO()
    // Starts as an empty default and is replaced by the getMyProfile result. Its family object is
    // edited in place and sent to the server.
    private var userProfileDTO: UserProfileDTO = UserProfileDTO()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_update_profile_family)
        mWaitDialog = AppWaitDialog(this)

        // With no stored user model the logout flow is started; otherwise the JSON is parsed into
        // user.
        val userModel = AppPreferenceStorage.getUserModel()
        if (userModel.isNullOrEmpty()) {
            AccountFragment.afterLogoutActivity(this)
        } else {
            user = User().stringToJson(userModel)
        }

        // The !! operators require the enums and globals models to be in preferences already; a
        // missing entry throws here.
        enumDTO = EnumDTO().stringToJson(AppPreferenceStorage.getEnumsModel()!!)
        globalDTO = GlobalDTO().stringToJson(AppPreferenceStorage.getGlobalModel()!!)
        setUpActionBar()
        // Listeners are set here and again after the profile loads, so a spinner that has no
        // adapter yet still ends up with its listener.
        setUpOnClickListener()
        // When offline the profile is never fetched, so the spinners get no adapters and
        // userProfileDTO keeps its empty default.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            getMyProfile()
        }
    }

    // For each spinner this builds an adapter from the matching enum list and preselects the
    // stored value by its index in that list. A value missing from the list gives index -1, which
    // leaves the default first entry selected. Setting an adapter makes Android report the initial
    // selection through onItemSelected, which fills the cached selection fields.
    private fun setUpDataToView() {
        val fatherOccupationAdapter = ArrayAdapter(
            this,
            R.layout.layout_simple_spinner_item,
            enumDTO.fatherOccupation
        )

        fatherOccupationAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerFatherOccupationFam?.adapter = fatherOccupationAdapter
        // Text values are skipped when null or empty, so the spinner keeps its default position.
        if (!userProfileDTO.family?.fatherOccupation.isNullOrEmpty()){
            val index = enumDTO.fatherOccupation.indexOf(userProfileDTO.family?.fatherOccupation)
            if (index >= 0) {
                spinnerFatherOccupationFam?.setSelection(index)
            }
        }

        val motherOccupationAdapter = ArrayAdapter(
            this,
            R.layout.layout_simple_spinner_item,
            enumDTO.montherOccupation
        )
        motherOccupationAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerMotherOccupationFam?.adapter = motherOccupationAdapter
        if (!userProfileDTO.family?.motherOccupation.isNullOrEmpty()){
            val index = enumDTO.montherOccupation.indexOf(userProfileDTO.family?.motherOccupation)
            if (index >= 0) {
                spinnerMotherOccupationFam?.setSelection(index)
            }
        }

        val brothersAdapter = ArrayAdapter(
            this,
            R.layout.layout_simple_spinner_item,
            enumDTO.brothers
        )
        brothersAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerBrothersFam?.adapter = brothersAdapter
        // The counts are Ints and are turned into text to match list entries; for example
        // noOfBrothers 2 becomes "2" and selects wherever "2" sits in enumDTO.brothers.
        if (userProfileDTO.family?.noOfBrothers != null){
            val index = enumDTO.brothers.indexOf(userProfileDTO.family?.noOfBrothers.toString())
            if (index >= 0) {
                spinnerBrothersFam?.setSelection(index)
            }
        }

        val sistersAdapter = ArrayAdapter(
            this,
            R.layout.layout_simple_spinner_item,
            enumDTO.sisters
        )
        sistersAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerSistersFam?.adapter = sistersAdapter
        if (userProfileDTO.family?.noOfSisters != null){
            val index = enumDTO.sisters.indexOf(userProfileDTO.family?.noOfSisters.toString())
            if (index >= 0) {
                spinnerSistersFam?.setSelection(index)
            }
        }

        // married brothers/sisters reuse the brothers/sisters count lists
        val marriedBrothersAdapter = ArrayAdapter(
            this,
            R.layout.layout_simple_spinner_item,
            enumDTO.brothers
        )
        marriedBrothersAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerMarriedBrothersFam?.adapter = marriedBrothersAdapter
        if (userProfileDTO.family?.marriedBrothers != null){
            val index = enumDTO.brothers.indexOf(userProfileDTO.family?.marriedBrothers.toString())
            if (index >= 0) {
                spinnerMarriedBrothersFam?.setSelection(index)
            }
        }

        val marriedSistersAdapter = ArrayAdapter(
            this,
            R.layout.layout_simple_spinner_item,
            enumDTO.sisters
        )
        marriedSistersAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerMarriedSistersFam?.adapter = marriedSistersAdapter
        if (userProfileDTO.family?.marriedSisters != null){
            val index = enumDTO.sisters.indexOf(userProfileDTO.family?.marriedSisters.toString())
            if (index >= 0) {
                spinnerMarriedSistersFam?.setSelection(index)
            }
        }

        val familyTypeAdapter = ArrayAdapter(
            this,
            R.layout.layout_simple_spinner_item,
            enumDTO.familyType
        )
        familyTypeAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerFamilyTypeFam?.adapter = familyTypeAdapter
        if (!userProfileDTO.family?.familyType.isNullOrEmpty()){
            val index = enumDTO.familyType.indexOf(userProfileDTO.family?.familyType)
            if (index >= 0) {
                spinnerFamilyTypeFam?.setSelection(index)
            }
        }

        val familyIncomeAdapter = ArrayAdapter(
            this,
            R.layout.layout_simple_spinner_item,
            enumDTO.familyIncome
        )
        familyIncomeAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item)
        spinnerFamilyIncomeFam?.adapter = familyIncomeAdapter
        if (!userProfileDTO.family?.familyIncome.isNullOrEmpty()){
            val index = enumDTO.familyIncome.indexOf(userProfileDTO.family?.familyIncome)
            if (index >= 0) {
                spinnerFamilyIncomeFam?.setSelection(index)
            }
        }

        // These fields show whatever the profile holds, and a null family leaves them empty.
        editTextFatherNameFam?.setText(userProfileDTO.family?.fatherName)
        editTextMotherNameFam?.setText(userProfileDTO.family?.motherName)
        editTextMamaNameFam?.setText(userProfileDTO.family?.uncleName)
        editTextRelativesFam?.setText(userProfileDTO.family?.relatives)
        editTextFamilyBasedOutOfFam?.setText(userProfileDTO.family?.familyBasedOut)
    }

    // Reads the form, checks the married-sibling rule, merges the choices into
    // userProfileDTO.family, rejects a fully empty result, then saves.
    private fun validatedFamilyEnterData() {
        val fatherName: String = editTextFatherNameFam.text.toString()
        val motherName: String = editTextMotherNameFam.text.toString()
        val uncleName: String = editTextMamaNameFam.text.toString()
        val relatives: String = editTextRelativesFam.text.toString()
        val familyBasedOut: String = editTextFamilyBasedOutOfFam.text.toString()

        // If a brother count other than "0" is chosen, the married count must not be left on the
        // hint entry. For example, brothers "3" with married brothers on the hint shows the error
        // and stops before anything is changed.
        if (brothersFam != getString(R.string.hint_select) && brothersFam != "0"
            && noOfMarriedBrothersFam == getString(R.string.hint_select)
        ) {
            SneakerUtils.error(this, getString(R.string.error_number_of_married_brother))
            return
        }
        if (sistersFam != getString(R.string.hint_select) && sistersFam != "0"
            && noOfMarriedSistersFam == getString(R.string.hint_select)
        ) {
            SneakerUtils.error(this, getString(R.string.error_number_of_married_sisters))
            return
        }

        // Names are always overwritten, even with empty text. Spinner values are only written when
        // a real choice is made, so leaving one on the hint keeps the value already on the
        // profile.
        userProfileDTO.family?.fatherName = fatherName
        userProfileDTO.family?.motherName = motherName

        if (!fatherOccupationFam.isNullOrEmpty() && fatherOccupationFam != getString(R.string.hint_select)){
            userProfileDTO.family?.fatherOccupation =
                fatherOccupationFam
        }

        if (!motherOccupationFam.isNullOrEmpty() && motherOccupationFam != getString(R.string.hint_select)){
            userProfileDTO.family?.motherOccupation =
                motherOccupationFam
        }

        if (!brothersFam.isNullOrEmpty() && brothersFam != getString(R.string.hint_select)){
            // toInt throws NumberFormatException for non-numeric text, so the count lists must
            // hold only digits apart from the hint entry.
            userProfileDTO.family?.noOfBrothers = brothersFam?.toInt()
        }
        if (!noOfMarriedBrothersFam.isNullOrEmpty() && noOfMarriedBrothersFam != getString(R.string.hint_select)){
            userProfileDTO.family?.marriedBrothers = noOfMarriedBrothersFam?.toInt()
        }

        if (!sistersFam.isNullOrEmpty() && sistersFam != getString(R.string.hint_select)){
            userProfileDTO.family?.noOfSisters = sistersFam?.toInt()
        }
        if (!noOfMarriedSistersFam.isNullOrEmpty() && noOfMarriedSistersFam != getString(R.string.hint_select)){
            userProfileDTO.family?.marriedSisters = noOfMarriedSistersFam?.toInt()
        }

        userProfileDTO.family?.uncleName = uncleName

        userProfileDTO.family?.relatives = relatives

        if (!familyTypeFam.isNullOrEmpty() && familyTypeFam != getString(R.string.hint_select)){
            userProfileDTO.family?.familyType = familyTypeFam
        }

        if (!familyIncomeFam.isNullOrEmpty() && familyIncomeFam != getString(R.string.hint_select)){
            userProfileDTO.family?.familyIncome = familyIncomeFam
        }

        userProfileDTO.family?.familyBasedOut = familyBasedOut

        // Checked after the merge, so it only fires when neither the stored profile nor the form
        // supplies any family value.
        if (userProfileDTO.family?.fatherName.isNullOrEmpty() && userProfileDTO.family?.motherName.isNullOrEmpty()
            && userProfileDTO.family?.marriedBrothers == null && userProfileDTO.family?.noOfBrothers == null
            && userProfileDTO.family?.marriedSisters == null && userProfileDTO.family?.noOfSisters == null
            && userProfileDTO.family?.fatherOccupation.isNullOrEmpty() && userProfileDTO.family?.motherOccupation.isNullOrEmpty()
            && userProfileDTO.family?.uncleName.isNullOrEmpty() && userProfileDTO.family?.relatives.isNullOrEmpty()
            && userProfileDTO.family?.familyType.isNullOrEmpty() && userProfileDTO.family?.familyIncome.isNullOrEmpty()
            && userProfileDTO.family?.familyBasedOut.isNullOrEmpty()){
            SneakerUtils.error(this, getString(R.string.error_please_fill_the_form))
            return
        }

        // Offline, the button does nothing and shows no message.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            // A null id means no family record exists on the server yet, so one is created;
            // otherwise the existing record is updated. family!! throws if the profile came back
            // without a family object.
            if (userProfileDTO.family!!.id != null){
                val familyDTO = userProfileDTO.family
                callUpdateFamilyProfileAPI(familyDTO!!)
            }else{
                val familyDTO = userProfileDTO.family
                callCreateFamilyProfileAPI(familyDTO!!)
            }
        }
    }

    // Shows the wait dialog and sends the family. On success the server copy replaces the local
    // one and callAccountAPI takes over, and that call is the one that hides the dialog. On
    // failure the dialog is hidden and the server message is shown, or a generic apology when the
    // message is empty.
    private fun callUpdateFamilyProfileAPI(familyDTO: FamilyDTO) {
        showWaitDialog()
        val apiHelper = FenleLiaApplication.apiHelper

        apiHelper!!.updateUserFamilyProfile(object : BaseAPIHelperAuth.OnRequestComplete<FamilyDTO>{
            override fun onSuccess(result: FamilyDTO) {
                userProfileDTO.family = result
                callAccountAPI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(this@UpdateFamilyDetailsActivity, errorMessage)
                }else{
                    SneakerUtils.error(
                        this@UpdateFamilyDetailsActivity,
                        resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                    )
                }
            }
        }, familyDTO)
    }

    // Same flow as the update call, but through the create endpoint, which is used when the family
    // record has no id yet.
    private fun callCreateFamilyProfileAPI(familyDTO: FamilyDTO) {
        showWaitDialog()
        val apiHelper = FenleLiaApplication.apiHelper

        apiHelper!!.createUserFamilyProfile(object : BaseAPIHelperAuth.OnRequestComplete<FamilyDTO>{
            override fun onSuccess(result: FamilyDTO) {
                userProfileDTO.family = result
                callAccountAPI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(this@UpdateFamilyDetailsActivity, errorMessage)
                }else{
                    SneakerUtils.error(
                        this@UpdateFamilyDetailsActivity,
                        resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                    )
                }
            }
        }, familyDTO)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    // parent is cast to Spinner, so this listener must only be attached to spinners. The spinner
    // id picks which cached field gets the selected item's text.
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppAndroidUtils.hideKeyboard(this)
        val spinner: Spinner = parent as Spinner
        if (spinner.id == R.id.spinnerFatherOccupationFam) {
            fatherOccupationFam = spinnerFatherOccupationFam.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerMotherOccupationFam) {
            motherOccupationFam = spinnerMotherOccupationFam.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerBrothersFam) {
            brothersFam = spinnerBrothersFam.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerMarriedBrothersFam) {
            noOfMarriedBrothersFam = spinnerMarriedBrothersFam.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerSistersFam) {
            sistersFam = spinnerSistersFam.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerMarriedSistersFam) {
            noOfMarriedSistersFam = spinnerMarriedSistersFam.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerFamilyTypeFam) {
            familyTypeFam = spinnerFamilyTypeFam.selectedItem.toString()
        } else if (spinner.id == R.id.spinnerFamilyIncomeFam) {
            familyIncomeFam = spinnerFamilyIncomeFam.selectedItem.toString()
        }
    }

    // Safe to call more than once: each call only reassigns the same listeners.
    private fun setUpOnClickListener() {
        spinnerFatherOccupationFam?.onItemSelectedListener = this
        spinnerMotherOccupationFam?.onItemSelectedListener = this
        spinnerBrothersFam?.onItemSelectedListener = this
        spinnerMarriedBrothersFam?.onItemSelectedListener = this
        spinnerSistersFam?.onItemSelectedListener = this
        spinnerMarriedSistersFam?.onItemSelectedListener = this
        spinnerFamilyTypeFam?.onItemSelectedListener = this
        spinnerFamilyIncomeFam?.onItemSelectedListener = this

        /* button Update */
        buttonUpdateFam?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppAndroidUtils.hideKeyboard(this@UpdateFamilyDetailsActivity)
                validatedFamilyEnterData()
            }
        })
    }

    // On success it stores the profile, rewires the listeners and fills the views, in that order.
    // On failure it only shows a message when one is given, and the form stays unpopulated.
    private fun getMyProfile() {
        showWaitDialog()
        val apiHelper = FenleLiaApplication.apiHelper
        apiHelper!!.getMyProfile(object : BaseAPIHelperAuth.OnRequestComplete<UserProfileDTO> {

            override fun onSuccess(result: UserProfileDTO) {
                hideWaitDialog()
                userProfileDTO = result
                setUpOnClickListener()
                setUpDataToView()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(this@UpdateFamilyDetailsActivity, errorMessage)
                }
            }
        })
    }

    // Fetches the account after a save and stores it as JSON in preferences, so the cached user
    // reflects the change.
    fun callAccountAPI() {
        val apiHelper = FenleLiaApplication.apiHelper

        apiHelper!!.getAccount(object : BaseAPIHelperAuth.OnRequestComplete<User> {
            override fun onSuccess(result: User) {
                val userString = Gson().toJson(result)
                AppPreferenceStorage.saveUserDetails(userString)
                hideWaitDialog()
                SneakerUtils.success(
                    this@UpdateFamilyDetailsActivity,
                    getString(R.string.hint_profile_successfully_update)
                )
                // The 300 ms delay lets the success message appear before the screen closes.
                Handler().postDelayed({
                    onBackPressed()
                }, 300)
            }

            // On failure the family save has already succeeded, but the screen stays open and the
            // stored user is not refreshed.
            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(this@UpdateFamilyDetailsActivity, errorMessage)
                }
            }
        })
    }

    private fun setUpActionBar() {
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    // The toolbar up arrow takes the same path as the back button, so it also sets the refresh
    // result.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Always returns REFRESH_CODE, saved or not, so the calling screen reloads, then plays the
    // top-to-bottom exit animation after finish.
    override fun onBackPressed() {
        val intent = Intent()
        setResult(AppConstants.REFRESH_CODE, intent)
        finish()
        AppAndroidUtils.startTopToBottomAnimation(this)
    }
}
