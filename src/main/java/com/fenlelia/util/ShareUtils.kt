package com.fenlelia.util

import android.content.Context
import android.content.Intent
import com.fenlelia.activity.MainActivity
import com.fenlelia.model.User

/**
 * Shares a profile link (AppConstants.PROFILE_BASE_URL + profile id) as plain text; the link
 * opens the profile through DeepLinkingActivity.
 */
object ShareUtils {

    fun shareUserProfile(context: Context, profileId: String?) {
        if (profileId.isNullOrEmpty()) return
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_TEXT, AppConstants.PROFILE_BASE_URL + profileId)
        context.startActivity(Intent.createChooser(share, "Share via"))
    }

    /**
     * The logged-in user's own profile.
     */
    fun shareYourProfile(mainActivity: MainActivity?) {
        if (mainActivity == null) return
        shareUserProfile(mainActivity, User().stringToJson(AppPreferenceStorage.getUserModel()).profileId)
    }
}
