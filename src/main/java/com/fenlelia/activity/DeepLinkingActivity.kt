/*
 * Routes an incoming app link to a screen, choosing the target by a substring of the URI's encoded
 * path. Profile links need a "uuid" query value and a logged-in user; otherwise the user is sent
 * to the main or launcher screen. Any link without a path, or with an unmatched path, opens the
 * main screen. Back presses are ignored while this screen is showing.
 */
package com.fenlelia.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.fenlelia.R
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.SearchDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage

class DeepLinkingActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deep_linking)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        // If the network check fails here, no screen is opened and this activity stays on its own
        // layout.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val appLinkIntent = intent
            val appLinkData: Uri? = appLinkIntent.data
            val appLinkAction: String? = appLinkData?.encodedPath
            // Covers a missing URI as well as an empty path, since the safe call leaves the action
            // null.
            if (appLinkAction.isNullOrEmpty()) {
                openMainActivityClearHistory()
                return
            }
            if (AppAndroidUtils.isNetWorkAvailable()) {
                // Matching uses case-sensitive contains in this order, and the first match wins.
                // For example, a path "/profile/payment" takes the profile branch.
                if (appLinkAction.contains("profile")) {
                    var userId = appLinkData!!.getQueryParameter("uuid")
                    // getUserLoggedIn()!! throws if the stored flag is null. A logged-in user with
                    // no uuid goes to main, and a logged-out user goes to the launcher even when a
                    // uuid is present.
                    if (userId.isNullOrEmpty() || !AppPreferenceStorage.getUserLoggedIn()!!) {
                        if (AppPreferenceStorage.getUserLoggedIn()!!) {
                            openMainActivityClearHistory()
                        } else {
                            openLauncherActivityClearHistory()
                        }
                        return
                    }

                    openUserProfileDetailsActivityClearHistory(ProfileDTO(profileId = userId))
                    finish()
                    AppAndroidUtils.startFwdAnimation(this)
                } else if (appLinkAction.contains("payment")) {
                    // The coupon is null when the link has no "coupon" query parameter, and it is
                    // passed on as is.
                    var coupon = appLinkData!!.getQueryParameter("coupon")
                    openPlanActivityClearHistory(coupon)
                } else if (appLinkAction.contains("newjoin")) {
                    openRecentlyJoinedActivity()
                } else if (appLinkAction.contains("ChatMessage")) {
                    openMainActivityClearHistoryWithDeepLink("fragment_chat_recent")
                } else if (appLinkAction.contains("document")) {
                    openUploadDocumentsActivityDeepLink()
                } else {
                    openMainActivityClearHistory()
                }
            } else {
                openMainActivityClearHistory()
            }

        }
    }

    /**
     * Opens the search results screen with a SearchDTO whose education field holds the
     * recent-joined hint text. The flags on the intent tell that screen it came from a deep link.
     * This activity is not finished here.
     */
    private fun openRecentlyJoinedActivity() {
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val searchDTO = SearchDTO()
            searchDTO.education = getString(R.string.hint_recent_joined)
            val intent = Intent(this, MatchesSearchActivity::class.java)
            intent.putExtra("model", searchDTO)
            intent.putExtra("is_from_deep_linking", true)
            intent.putExtra("is_type", "fragment_home")
            startActivity(intent)
            AppAndroidUtils.startFwdAnimation(this)
        }
    }

    /**
     * The empty override swallows the back key, so the user cannot leave before routing completes.
     */
    override fun onBackPressed() {
    }
}
