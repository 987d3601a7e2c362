/*
 * Lets the user choose English, Hindi or Marathi ("en", "hi", "mr"), saves the code in
 * AppPreferenceStorage, applies it as the locale and restarts the screen to show it. Tapping a
 * language row calls saveUserLanguage, then updateUIBasedOnLanguage, which calls setNewLocale and
 * then refresh. The confirm button starts a chain of requests: callChangeLanguageAPI,
 * callAccountAPI, getEnumData, getGlobalDataFromAPI. Each step starts only from the previous one's
 * onSuccess. The wait dialog shown at the start stays up through the chain and is hidden on any
 * failure, on an inactive account or at the end. The stored language code is the shared state:
 * every method here reads it back instead of passing it along.
 */
package com.fenlelia.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.fenlelia.R
import com.fenlelia.api.APIHelperAuth
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.CommonResponse
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppLocaleManager
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import kotlinx.android.synthetic.main.activity_change_language.*

class ChangeLanguageActivity : AppBaseActivity() {

    // Runs on first open and again after each refresh restart. The restarted instance redraws the
    // highlight here from the stored code, so the row tapped before the restart stays marked.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_change_language)

        setUpToolBar()
        setUpOnClickListener()

        // With no stored language, no row is marked and the button keeps its layout background.
        if (!AppPreferenceStorage.getUserLanguage().isNullOrEmpty()){
            buttonChangeLanguage.background = ContextCompat.getDrawable(this, R.color.colorPrimary)

            // A stored code other than the three below matches no branch, so no row is highlighted
            // and no tick is shown.
            when (AppPreferenceStorage.getUserLanguage()) {
                "en" -> {
                    imageViewENSelected.visibility = View.VISIBLE
                    imageViewHISelected.visibility = View.GONE
                    imageViewMRSelected.visibility = View.GONE
                    llEnglish.background = ContextCompat.getDrawable(this, R.color.light_goldenrod_yellow)
                    llHindi.background = ContextCompat.getDrawable(this, R.color.white)
                    llMarathi.background = ContextCompat.getDrawable(this, R.color.white)
                }
                "hi" -> {
                    imageViewENSelected.visibility = View.GONE
                    imageViewHISelected.visibility = View.VISIBLE
                    imageViewMRSelected.visibility = View.GONE
                    llEnglish.background = ContextCompat.getDrawable(this, R.color.white)
                    llHindi.background = ContextCompat.getDrawable(this, R.color.light_goldenrod_yellow)
                    llMarathi.background = ContextCompat.getDrawable(this, R.color.white)
                }
                "mr" -> {
                    imageViewENSelected.visibility = View.GONE
                    imageViewHISelected.visibility = View.GONE
                    imageViewMRSelected.visibility = View.VISIBLE
                    llEnglish.background = ContextCompat.getDrawable(this, R.color.white)
                    llHindi.background = ContextCompat.getDrawable(this, R.color.white)
                    llMarathi.background = ContextCompat.getDrawable(this, R.color.light_goldenrod_yellow)
                }
            }
        }
    }

    // Reads back the code that the click listener saved just before, applies it as the locale and
    // marks that row. It then restarts the screen even when the stored value is empty and nothing
    // else ran.
    private fun updateUIBasedOnLanguage() {
        if (!AppPreferenceStorage.getUserLanguage().isNullOrEmpty()){
            buttonChangeLanguage.background = ContextCompat.getDrawable(this, R.color.colorPrimary)
            when (AppPreferenceStorage.getUserLanguage()) {
                "en" -> {
                    // The locale is set before refresh() so that the new instance is created after
                    // the change.
                    setNewLocale("en")

                    imageViewENSelected.visibility = View.VISIBLE
                    imageViewHISelected.visibility = View.GONE
                    imageViewMRSelected.visibility = View.GONE
                    llEnglish.background = ContextCompat.getDrawable(this, R.color.light_goldenrod_yellow)
                    llHindi.background = ContextCompat.getDrawable(this, R.color.white)
                    llMarathi.background = ContextCompat.getDrawable(this, R.color.white)
                }
                "hi" -> {
                    setNewLocale("hi")

                    imageViewENSelected.visibility = View.GONE
                    imageViewHISelected.visibility = View.VISIBLE
                    imageViewMRSelected.visibility = View.GONE
                    llEnglish.background = ContextCompat.getDrawable(this, R.color.white)
                    llHindi.background = ContextCompat.getDrawable(this, R.color.light_goldenrod_yellow)
                    llMarathi.background = ContextCompat.getDrawable(this, R.color.white)
                }
                "mr" -> {
                    setNewLocale("mr")

                    imageViewENSelected.visibility = View.GONE
                    imageViewHISelected.visibility = View.GONE
                    imageViewMRSelected.visibility = View.VISIBLE
                    llEnglish.background = ContextCompat.getDrawable(this, R.color.white)
                    llHindi.background = ContextCompat.getDrawable(this, R.color.white)
                    llMarathi.background = ContextCompat.getDrawable(this, R.color.light_goldenrod_yellow)
                }
            }
        }
        // The highlight set above belongs to the instance being finished. The new instance's
        // onCreate sets it again from storage.
        refresh()
    }

    // Restarts this screen in place. It finishes this instance and starts a new one from the same
    // launching Intent. overridePendingTransition(0, 0) around finish/start and
    // FLAG_ACTIVITY_NO_ANIMATION suppress the exit and enter animations, so the reload does not
    // look like navigation.
    private fun refresh() {
        val intent = intent
        overridePendingTransition(0, 0)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        finish()

        overridePendingTransition(0, 0)
        startActivity(intent) // refresh current activity.
    }

    // Each row saves its code before calling updateUIBasedOnLanguage, because that method takes
    // the language from storage and not from a parameter. Swapping the two calls would apply the
    // previous choice.
    private fun setUpOnClickListener() {
        llEnglish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppAndroidUtils.hideKeyboard(this@ChangeLanguageActivity)

                AppPreferenceStorage.saveUserLanguage("en")
                updateUIBasedOnLanguage()
            }
        })

        llHindi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppAndroidUtils.hideKeyboard(this@ChangeLanguageActivity)

                AppPreferenceStorage.saveUserLanguage("hi")
                updateUIBasedOnLanguage()
            }
        })

        llMarathi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppAndroidUtils.hideKeyboard(this@ChangeLanguageActivity)

                AppPreferenceStorage.saveUserLanguage("mr")
                updateUIBasedOnLanguage()
            }
        })

        // The button only sends the already-stored language to the server. The local locale change
        // has already happened when a row was tapped.
        buttonChangeLanguage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppAndroidUtils.hideKeyboard(this@ChangeLanguageActivity)

                callChangeLanguageAPI()
            }
        })
    }

    // First request of the chain. It shows the wait dialog and sends the stored language code,
    // passed as the last argument of putChangeLanguage.
    private fun callChangeLanguageAPI() {
        showWaitDialog()

        val apiHelper: APIHelperAuth? = FenleLiaApplication.getApiHelper()
        if (apiHelper != null) {
            apiHelper.putChangeLanguage(object : BaseAPIHelperAuth.OnRequestComplete<CommonResponse> {

                // The dialog is deliberately left showing here. The next request continues under
                // it.
                override fun onSuccess(response: CommonResponse) {
                    callAccountAPI()
                }

                // Each failure handler in the chain hides the dialog and shows a Sneaker error
                // only when the message is non-empty. An empty or null message ends the chain with
                // no visible feedback.
                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    if (!errorMessage.isNullOrEmpty()){
                        SneakerUtils.error(this@ChangeLanguageActivity, errorMessage)
                    }
                }

            }, AppPreferenceStorage.getUserLanguage())
        }
    }

    // Reloads the user's account after the language change and caches it as Gson JSON through
    // saveUserDetails before moving on to the enums.
    private fun callAccountAPI() {
        val apiHelper: APIHelperAuth? = FenleLiaApplication.getApiHelper()
        if (apiHelper != null) {
            apiHelper.getAccount(object : BaseAPIHelperAuth.OnRequestComplete<User> {

                override fun onSuccess(response: User) {
                    // For an inactive account the chain stops here. The dialog is hidden, no
                    // message is shown, and enums and global data are not reloaded.
                    if(response.activated!!){
                        val gson = Gson()
                        val json = gson.toJson(response)
                        AppPreferenceStorage.saveUserDetails(json)

                        getEnumData()
                    } else {
                        hideWaitDialog()
                    }
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    if (!errorMessage.isNullOrEmpty()){
                        SneakerUtils.error(this@ChangeLanguageActivity, errorMessage)
                    }
                }

            })
        }
    }

    // Fetches the enum lists, prefixes each with a placeholder, caches them as JSON and then
    // requests the global data.
    private fun getEnumData() {
        val apiHelper: APIHelperAuth? = FenleLiaApplication.getApiHelper()
        if (apiHelper != null) {
            apiHelper.getEnumsData(object : BaseAPIHelperAuth.OnRequestComplete<EnumDTO> {

                override fun onSuccess(response: EnumDTO) {
                    // Inserts the hint_select text at index 0 of every list. A list [A, B] is
                    // stored as [hint, A, B], so code reading these lists back finds the
                    // placeholder first. The hint is read through this activity's resources, so
                    // its text follows the locale those resources resolve to at this moment.
                    response.createdFor.add(0, getString(R.string.hint_select))
                    response.genders.add(0, getString(R.string.hint_select))
                    response.maritalStatus.add(0, getString(R.string.hint_select))
                    response.horoscopes.add(0, getString(R.string.hint_select))
                    response.manglik.add(0, getString(R.string.hint_select))
                    response.bloodGroup.add(0, getString(R.string.hint_select))

                    response.weight.add(0, getString(R.string.hint_select))
                    response.bodyType.add(0, getString(R.string.hint_select))
                    response.physicalDisability.add(0, getString(R.string.hint_select))
                    response.spectacles.add(0, getString(R.string.hint_select))
                    response.lens.add(0, getString(R.string.hint_select))
                    response.complexions.add(0, getString(R.string.hint_select))
                    response.nri.add(0, getString(R.string.hint_select))
                    response.smoking.add(0, getString(R.string.hint_select))
                    response.drinking.add(0, getString(R.string.hint_select))
                    response.eatingHabits.add(0, getString(R.string.hint_select))
                    response.income.add(0, getString(R.string.hint_select))
                    response.brothers.add(0, getString(R.string.hint_select))
                    response.sisters.add(0, getString(R.string.hint_select))
                    response.fatherOccupation.add(0, getString(R.string.hint_select))
                    response.montherOccupation.add(0, getString(R.string.hint_select))
                    response.familyStatus.add(0, getString(R.string.hint_select))
                    response.familyType.add(0, getString(R.string.hint_select))
                    response.familyIncome.add(0, getString(R.string.hint_select))
                    response.maleAge.add(0, getString(R.string.hint_select))
                    response.femaleAge.add(0, getString(R.string.hint_select))
                    response.motherTongues.add(0, getString(R.string.hint_select))

                    val gson = Gson()
                    val json = gson.toJson(response)
                    // The stored JSON includes the inserted placeholders. Real values therefore
                    // start at index 1 of each list.
                    AppPreferenceStorage.saveEnumsDetails(json)

                    getGlobalDataFromAPI()
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    if (!errorMessage.isNullOrEmpty()){
                        SneakerUtils.error(this@ChangeLanguageActivity, errorMessage)
                    }
                }
            })
        }
    }

    // Last request of the chain. It prefixes the global lists with the same placeholder and caches
    // them before leaving the screen.
    private fun getGlobalDataFromAPI() {
        val apiHelper: APIHelperAuth? = FenleLiaApplication.getApiHelper()
        if (apiHelper != null) {
            apiHelper.getGlobalData(object : BaseAPIHelperAuth.OnRequestComplete<GlobalDTO> {

                override fun onSuccess(response: GlobalDTO) {
                    // The same index-0 placeholder rule applies to these five lists. For example,
                    // states [X, Y] is saved as [hint, X, Y].
                    response.educations.add(0, getString(R.string.hint_select))
                    response.motherTongues.add(0, getString(R.string.hint_select))
                    response.occupations.add(0, getString(R.string.hint_select))
                    response.religions.add(0, getString(R.string.hint_select))
                    response.states.add(0, getString(R.string.hint_select))

                    val gson = Gson()
                    val json = gson.toJson(response)
                    AppPreferenceStorage.saveGlobalDataDetails(json)

                    // The only place where the chain completes. The dialog is hidden before
                    // navigation, then the inherited openMainActivityClearHistory opens the main
                    // screen.
                    hideWaitDialog()
                    openMainActivityClearHistory()
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    if (!errorMessage.isNullOrEmpty()){
                        SneakerUtils.error(this@ChangeLanguageActivity, errorMessage)
                    }
                }
            })
        }
    }

    // Passes the code to AppLocaleManager.setNewLocale with this activity as the context. The !!
    // throws on null; the only callers pass the literal codes.
    private fun setNewLocale(language: String?) {
        AppLocaleManager.setNewLocale(this, language!!)
    }

    // Installs the layout toolbar as the action bar with a white back arrow. It hides the default
    // title and shows hint_change_language in toolbarTitle instead. None of this runs if
    // supportActionBar is null.
    private fun setUpToolBar() {
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(false)

            toolbarTitle.text = getString(R.string.hint_change_language)
        }
    }

    // The toolbar's up arrow arrives as android.R.id.home. It is routed through onBackPressed so
    // that both exits share the same closing animation.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Calls finish() after the default back handling, then applies the top-to-bottom transition
    // helper to this activity's exit.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        AppAndroidUtils.startTopToBottomAnimation(this)
    }

}
