/*
 * Keeps session values and cached screen data as key/value pairs in one SharedPreferences file and
 * reads them back. Each save method opens an editor, puts its value (eight values in
 * saveHomePageData), copies it into a matching private field and commits with Editor.apply(). Each
 * getter reads its key from the file again, stores the result in that same field and returns it,
 * so callers always get what is on disk rather than what the field held before. Missing keys come
 * back as "" for strings and false for booleans. removePreference wipes every key in one step.
 */
package com.fenlelia.util

import android.content.Context

import com.fenlelia.base.FenleLiaApplication

/**
 * Every value lives in the one private SharedPreferences file named by mAppPref. Each call reaches
 * it through FenleLiaApplication.appContext!!, so any use before that context is set throws
 * NullPointerException. The one exception is getMobileNumberVerified.
 */
object AppPreferenceStorage {

    /**
     * The string values, not the constant names, are the file and key names on disk; changing one
     * leaves data saved under the old name unreachable, and REQUESTS, for example, is stored under
     * "request".
     */
    private const val mAppPref = "mAppPref"
    private const val FCM_TOKEN = "fcm_token"
    private const val IS_FCM_TOKEN_CHANGE = "is_fcm_token_change"
    private const val USER_LANGUAGE = "user_language"
    private const val USER_TOKEN = "user_token"
    private const val USER_LOGGED_IN = "user_logged_in"
    private const val USER_MODEL = "user_model"
    private const val ENUM_MODEL = "enum_model"
    private const val GLOBAL_MODEL = "global_model"
    private const val ADS = "ads"
    private const val RECENT_JOINED = "recent_joined"
    private const val BEST_MATCHES = "best_matches"
    private const val VIEWED_YOUR_PROFILE = "viewed_your_profile"
    private const val SUBSCRIPTION = "subscription"
    private const val REQUESTS = "request"
    private const val SHORTLISTED = "shortlisted"
    private const val CONNECTED = "connected"
    private const val FILTER_BY = "filter_by"
    private const val DAILY_UPGRADE_DIALOG_DATE_TIME = "daily_upgrade_dialog_date_time"
    private const val PROFILE_OPEN_UPGRADE_DIALOG_DATE_TIME = "profile_open_upgrade_dialog_date_time"
    private const val PROFILE_CREATED_FOR = "profile_created_for"
    private const val PROFILE_CREATED_FOR_GENDER = "profile_created_for_gender"
    private const val IS_CONTACT_SYNC = "is_contact_sync"
    private const val RECENT_CHAT_USER_UUID = "recent_chat_user_uuid"
    private const val SHOW_UPLOAD_DIALOG_ONCE = "show_upload_dialog_once"
    private const val MOBILE_NUMBER = "mobile_number"
    private const val USER_OTP = "user_otp"
    private const val MOBILE_NUMBER_VERIFIED = "mobile_number_verified"

    /**
     * Each field mirrors one key; both save and get assign it, but every getter overwrites it from
     * the file before returning it.
     */
    private var fcmToken: String? = ""
    private var isFCMTokenChange: Boolean? = false
    private var userLanguage: String? = ""
    private var userToken: String? = ""
    private var userLoggedIn: Boolean? = false
    private var userModel: String? = ""
    private var enumsModel: String? = ""
    private var globalModel: String? = ""
    private var homeAds: String? = ""
    private var homeRecentJoiend: String? = ""
    private var homeBestMatches: String? = ""
    private var homeViewedYourProfile: String? = ""
    private var homeSubscription: String? = ""
    private var homeRequest: String? = ""
    private var homeShortList: String? = ""
    private var homeConnected: String? = ""
    private var filterByForMatches: String? = ""
    private var dailyUpgradeDialogDateTime: String? = ""
    private var profileOpenUpgradeDialogDateTime: String? = ""
    private var profileCreatedFor: String? = ""
    private var profileCreatedForGender: String? = ""
    private var isContactSync: Boolean? = false
    private var recentChatUserUUID: String? = ""
    private var showUploadDialogOnce: Boolean? = false
    private var mobileNumber: String? = ""
    private var userOTP: String? = ""
    private var mobileNumberVerified: Boolean? = false

    /**
     * Under SharedPreferences rules, putString with a null value removes the key, so after
     * saveFCMToken(null) getFcmToken returns "" rather than null.
     */
    fun saveFCMToken(token: String?) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putString(FCM_TOKEN, token)
                fcmToken = token
                // Inside the editor's apply block this apply() is the Editor's own method; it
                // updates the in-memory preferences at once and writes to disk in the background,
                // so a getter called right after already sees the new value.
                apply()
            }
    }
    /**
     * This flag is stored on its own; saveFCMToken neither sets nor resets it.
     */
    fun saveIsFCMTokenChange(status: Boolean) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putBoolean(IS_FCM_TOKEN_CHANGE, status)
                isFCMTokenChange = status
                apply()
            }
    }
    fun saveUserLanguage(language: String?) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                // The !! makes a null language throw NullPointerException before anything is put,
                // so the stored value and the field stay as they were.
                putString(USER_LANGUAGE, language!!)
                userLanguage = language
                apply()
            }
    }
    fun saveUserToken(token: String?) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                // As in saveUserLanguage, a null token throws here and nothing is stored.
                putString(USER_TOKEN, token!!)
                userToken = token
                apply()
            }
    }
    /**
     * Unlike saveUserToken, a null number is accepted and removes the key, after which
     * getMobileNumber returns "".
     */
    fun saveMobileNumber(token: String?) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putString(MOBILE_NUMBER, token)
                mobileNumber = token
                apply()
            }
    }
    fun saveUserOTP(token: String?) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putString(USER_OTP, token)
                userOTP = token
                apply()
            }
    }
    /**
     * Writing this flag needs the application context like every other save, even though
     * getMobileNumberVerified can be called without one.
     */
    fun saveMobileNumberVerified(status: Boolean) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putBoolean(MOBILE_NUMBER_VERIFIED, status)
                mobileNumberVerified = status
                apply()
            }
    }
    fun saveUserLoggedIn(status: Boolean) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putBoolean(USER_LOGGED_IN, status)
                userLoggedIn = status
                apply()
            }
    }
    /**
     * The parameter is non-null, so the stored text is exactly what the caller passed and
     * getUserModel returns it unchanged; any parsing is left to the caller, which also has to
     * handle "" when nothing was saved.
     */
    fun saveUserDetails(user: String) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putString(USER_MODEL, user)
                userModel = user
                apply()
            }
    }
    /**
     * Enum and global data are kept the same way as the user model: raw strings under their own
     * keys, returned unchanged by getEnumsModel and getGlobalModel.
     */
    fun saveEnumsDetails(user: String) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putString(ENUM_MODEL, user)
                enumsModel = user
                apply()
            }
    }
    fun saveGlobalDataDetails(user: String) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putString(GLOBAL_MODEL, user)
                globalModel = user
                apply()
            }
    }
    /**
     * All eight sections go through one editor and one apply(), so they are replaced as a single
     * batch and the home getters never mix values from two different calls.
     */
    fun saveHomePageData(
        ads: String,
        recentJoined: String,
        bestMatches: String,
        viewedYourProfile: String,
        subscription: String,
        requests: String,
        shortlisted: String,
        connected: String
    ) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putString(ADS, ads)
                putString(RECENT_JOINED, recentJoined)
                putString(BEST_MATCHES, bestMatches)
                putString(VIEWED_YOUR_PROFILE, viewedYourProfile)
                putString(SUBSCRIPTION, subscription)
                putString(REQUESTS, requests)
                putString(SHORTLISTED, shortlisted)
                putString(CONNECTED, connected)
                homeAds = ads
                homeRecentJoiend = recentJoined
                homeBestMatches = bestMatches
                homeViewedYourProfile = viewedYourProfile
                homeSubscription = subscription
                homeRequest = requests
                homeShortList = shortlisted
                homeConnected = connected
                apply()
            }
    }
    fun saveUserFilterByForMatches(filterBy: String) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putString(FILTER_BY, filterBy)
                filterByForMatches = filterBy
                apply()
            }
    }
    /**
     * The text is stored as given and never parsed here; before any save,
     * getDailyUpgradeDialogDateTime returns "" rather than a date string.
     */
    fun saveDailyUpgradeDialogLastDateTime(dateTime: String) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putString(DAILY_UPGRADE_DIALOG_DATE_TIME, dateTime)
                dailyUpgradeDialogDateTime = dateTime
                apply()
            }
    }
    /**
     * Kept under its own key, so it changes independently of the daily upgrade value.
     */
    fun saveProfileOpenUpgradeDialogLastDateTime(dateTime: String) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putString(PROFILE_OPEN_UPGRADE_DIALOG_DATE_TIME, dateTime)
                profileOpenUpgradeDialogDateTime = dateTime
                apply()
            }
    }
    /**
     * Null or empty input is ignored and the old value stays: after saveProfileCreatedFor("A") and
     * then saveProfileCreatedFor(""), getProfileCreatedFor still returns "A".
     */
    fun saveProfileCreatedFor(profileFor: String?) {
        if (!profileFor.isNullOrEmpty()) {
            FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
                .edit().apply {
                    putString(PROFILE_CREATED_FOR, profileFor)
                    profileCreatedFor = profileFor
                    apply()
                }
        }
    }
    /**
     * The same guard as saveProfileCreatedFor applies, so this method can set the gender but never
     * clear it; only removePreference drops it.
     */
    fun saveProfileCreatedForGender(gender: String?) {
        if (!gender.isNullOrEmpty()) {
            FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
                .edit().apply {
                    putString(PROFILE_CREATED_FOR_GENDER, gender)
                    profileCreatedForGender = gender
                    apply()
                }
        }
    }
    fun saveIsContactSync(status: Boolean) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putBoolean(IS_CONTACT_SYNC, status)
                isContactSync = status
                apply()
            }
    }
    /**
     * A null uuid removes the key, after which getRecentChatUserUUID returns "".
     */
    fun saveRecentChatUserUUID(uuid: String?) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putString(RECENT_CHAT_USER_UUID, uuid)
                recentChatUserUUID = uuid
                apply()
            }
    }
    /**
     * The status is stored as given; getShowUploadDialogOnce returns false until this has been
     * called with true.
     */
    fun saveUploadDocumentDialog(status: Boolean) {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                putBoolean(SHOW_UPLOAD_DIALOG_ONCE, status)
                showUploadDialogOnce = status
                apply()
            }
    }
    /**
     * clear() drops every key in the file, the FCM token and language included, not just session
     * data; the private fields keep their old values, but every getter reads the file again and so
     * returns "" or false afterwards.
     */
    fun removePreference() {
        FenleLiaApplication.appContext!!.getSharedPreferences(mAppPref, Context.MODE_PRIVATE)
            .edit().apply {
                clear()
                apply()
            }
    }


    /**
     * The declared type is nullable, yet with the "" default a missing key gives "", not null.
     */
    fun getFcmToken(): String? {
        fcmToken = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(FCM_TOKEN, "")
        return fcmToken
    }
    /**
     * getBoolean returns a primitive, so this Boolean? is never null; a key that was never saved
     * reads as false.
     */
    fun isFCMTokenChange(): Boolean? {
        isFCMTokenChange = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getBoolean(IS_FCM_TOKEN_CHANGE, false)
        return isFCMTokenChange
    }
    fun getUserLanguage(): String? {
        userLanguage = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(USER_LANGUAGE, "")
        return userLanguage
    }
    /**
     * Returns "" until a token is stored; saveUserToken rejects null, so only removePreference
     * brings back the empty result.
     */
    fun getUserToken(): String? {
        userToken = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(USER_TOKEN, "")
        return userToken
    }
    /**
     * Reads false before saveUserLoggedIn(true) and again after removePreference.
     */
    fun getUserLoggedIn(): Boolean? {
        userLoggedIn = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getBoolean(USER_LOGGED_IN, false)
        return userLoggedIn
    }
    fun getUserModel(): String? {
        userModel = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(USER_MODEL, "")
        return userModel
    }
    fun getEnumsModel(): String? {
        enumsModel = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(ENUM_MODEL, "")
        return enumsModel
    }
    fun getGlobalModel(): String? {
        globalModel = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(GLOBAL_MODEL, "")
        return globalModel
    }
    /**
     * Each home getter reads one of the eight keys written together by saveHomePageData, so after
     * one save they all come from that call; before any save each returns "".
     */
    fun getHomeAds(): String? {
        homeAds = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(ADS, "")
        return homeAds
    }
    fun getHomeRecentJoiend(): String? {
        homeRecentJoiend = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(RECENT_JOINED, "")
        return homeRecentJoiend
    }
    fun getHomeBestMatches(): String? {
        homeBestMatches = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(BEST_MATCHES, "")
        return homeBestMatches
    }
    fun getHomeViewedYourProfile(): String? {
        homeViewedYourProfile = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(VIEWED_YOUR_PROFILE, "")
        return homeViewedYourProfile
    }
    fun getHomeSubscription(): String? {
        homeSubscription = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(SUBSCRIPTION, "")
        return homeSubscription
    }
    fun getHomeRequest(): String? {
        homeRequest = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(REQUESTS, "")
        return homeRequest
    }
    fun getHomeShortList(): String? {
        homeShortList = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(SHORTLISTED, "")
        return homeShortList
    }
    fun getHomeConnected(): String? {
        homeConnected = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(CONNECTED, "")
        return homeConnected
    }
    /**
     * Returns "" until saveUserFilterByForMatches has run or after the file is cleared.
     */
    fun getFilterByForMatches(): String? {
        filterByForMatches = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(FILTER_BY, "")
        return filterByForMatches
    }
    fun getDailyUpgradeDialogDateTime(): String? {
        dailyUpgradeDialogDateTime = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(DAILY_UPGRADE_DIALOG_DATE_TIME, "")
        return dailyUpgradeDialogDateTime
    }
    fun getProfileOpenUpgradeDialogDateTime(): String? {
        profileOpenUpgradeDialogDateTime = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(PROFILE_OPEN_UPGRADE_DIALOG_DATE_TIME, "")
        return profileOpenUpgradeDialogDateTime
    }
    /**
     * Returns "" until a non-empty value has been saved, because saveProfileCreatedFor skips empty
     * input.
     */
    fun getProfileCreatedFor(): String? {
        profileCreatedFor = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(PROFILE_CREATED_FOR, "")
        return profileCreatedFor
    }
    fun getProfileCreatedForGender(): String? {
        profileCreatedForGender = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(PROFILE_CREATED_FOR_GENDER, "")
        return profileCreatedForGender
    }
    /**
     * False until saveIsContactSync(true), and false again after removePreference.
     */
    fun isContactSync(): Boolean? {
        isContactSync = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getBoolean(IS_CONTACT_SYNC, false)
        return isContactSync
    }
    fun getRecentChatUserUUID(): String? {
        recentChatUserUUID = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(RECENT_CHAT_USER_UUID, "")
        return recentChatUserUUID
    }
    fun getShowUploadDialogOnce(): Boolean? {
        showUploadDialogOnce = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getBoolean(SHOW_UPLOAD_DIALOG_ONCE, false)
        return showUploadDialogOnce
    }

    /**
     * Returns "" after saveMobileNumber(null) or removePreference, as well as before any save.
     */
    fun getMobileNumber(): String? {
        mobileNumber = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(MOBILE_NUMBER, "")
        return mobileNumber
    }
    fun getUserOTP(): String? {
        userOTP = FenleLiaApplication.appContext!!.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        ).getString(USER_OTP, "")
        return userOTP
    }

    /**
     * The safe calls make this return null instead of throwing when appContext is null, so callers
     * have to treat null as a separate case from false.
     */
    fun getMobileNumberVerified(): Boolean? {
        mobileNumberVerified = FenleLiaApplication.appContext?.getSharedPreferences(
            mAppPref,
            Context.MODE_PRIVATE
        )?.getBoolean(MOBILE_NUMBER_VERIFIED, false)
        return mobileNumberVerified
    }

}
