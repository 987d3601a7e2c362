/*
 * Chooses the first screen after launch from stored preferences. With no chosen language it opens
 * the language screen, and with no login it opens the launcher screen, both after a 1.5 second
 * delay. A logged-in user is refreshed from the account API when the network is up, or sent
 * straight on when it is not. openHomePageActivity then routes by the stored user's completion
 * flags and by any notification extras named type and content.
 */
package com.fenlelia.activity

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.google.gson.Gson
import com.fenlelia.R
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.fragment.AccountFragment
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils

class SplashActivity : AppBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // Lets the splash layout draw behind the status bar while keeping insets stable; this
            // is applied only on API 21 and above.
            val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = uiOptions
        }

        setContentView(R.layout.activity_splash)
        window.setBackgroundDrawableResource(R.drawable.bg_splash)
        AppAndroidUtils.changeStatusBarColor(this@SplashActivity)

        val userLanguage = AppPreferenceStorage.getUserLanguage()
        if (!userLanguage.isNullOrEmpty()) {
            val userLoggedIn = AppPreferenceStorage.getUserLoggedIn()!!
            if (userLoggedIn) {
                if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                    callAccountAPI()
                } else {
                    openHomePageActivity()
                }
            } else {
                // Handler() binds to the current thread's looper, which is the main thread inside
                // onCreate, so the 1500 ms navigation runs on the UI thread.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        openLauncherActivity()
                    }
                }, 1500)
            }
        } else {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    openLanguageActivity()
                }
            }, 1500)
        }
    }

    private fun callAccountAPI() {
        FenleLiaApplication.apiHelper!!.getAccount(object : BaseAPIHelperAuth.OnRequestComplete<User> {
            // Only an activated account is cached as JSON and allowed through. A deactivated one
            // stops at the suspend dialog with no further navigation.
            override fun onSuccess(response: User) {
                if (response.activated!!) {
                    AppPreferenceStorage.saveUserDetails(Gson().toJson(response))
                    openHomePageActivity()
                } else {
                    showAccountSuspendDialog()
                }
            }

            // A failed refresh still continues to the home route, which then relies on the
            // previously stored user JSON. The banner is skipped when the message is empty.
            override fun onFailure(errorMessage: String?, errorCode: Int) {
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(this@SplashActivity, errorMessage)
                }
                openHomePageActivity()
            }
        })
    }

    private fun openHomePageActivity() {
        // No stored user means the session is gone, so the logout flow runs. Otherwise the gen and
        // ast flags gate the two sign-up sheets, in that order, before any notification routing.
        val strUser = AppPreferenceStorage.getUserModel()
        if (strUser.isNullOrEmpty()) {
            AccountFragment.afterLogoutActivity(this)
        } else {
            val user = User().stringToJson(AppPreferenceStorage.getUserModel())

            if (!user.gen!!) {
                openSignUpGeneralActivitySheet()
            } else if (!user.ast!!) {
                openSignUpAstroActivitySheet()
            } else {
                // Extras are read as Any and compared by equals with string literals, so only
                // String type values can match. A missing or empty type or content falls back to
                // the main screen. Example: type connectionAccept with content 42 builds a
                // ProfileDTO whose profileId is "42" and opens that profile.
                if (intent.extras != null) {
                    val bundle1: Bundle = intent.extras!!
                    val type: Any? = bundle1.get("type")
                    val content: Any? = bundle1.get("content")
                    if (type != null && type.toString().isNotEmpty() && content != null && content.toString().isNotEmpty()) {
                        if (type == "profileView" || type == "connectionRequest" || type == "connectionAccept" || type == "connectionReject") {
                            val profileDTO = ProfileDTO()
                            profileDTO.profileId = content.toString()
                            openUserProfileDetailsActivityClearHistory(profileDTO)
                        } else if (type == "newUserJoin") {
                            openMainActivityClearHistoryWithDeepLink("fragment_profile")
                        } else if (type == "profileIncomplete") {
                            openUpdateProfileActivityClearHistory()
                        } else if (type == "paymentInprogress") {
                            openPlanActivityClearHistory(content.toString())
                        } else if (type == "ChatMessage") {
                            openMainActivityClearHistoryWithDeepLink("fragment_chat_recent")
                        } else if (type == "document") {
                            openUploadDocumentsActivityDeepLink()
                        } else {
                            openMainActivityClearHistory()
                        }
                    } else {
                        openMainActivityClearHistory()
                    }
                } else {
                    openMainActivityClearHistory()
                }
                // The forward transition runs only on this fully registered branch, after
                // whichever activity was started.
                AppAndroidUtils.startFwdAnimation(this)
            }
        }
    }
}
