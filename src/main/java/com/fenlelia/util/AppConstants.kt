/*
 * Holds the app's shared constants in one object: intent and bundle keys, request and event type
 * strings, HTTP status codes, page sizes, database settings and regular expressions for social
 * profile links. The two computed properties run again on every read. Each takes the
 * "fenlelia.api.url" system property, or the built-in default when it is unset, then appends
 * APIHelper.API and "profile/biodata/". Both therefore return the same string. API_VERSION and the
 * biodata path end in "/", so later segments can be appended without adding a separator.
 */
package com.fenlelia.util

import com.fenlelia.api.APIHelper

/**
 * @Description To declare constant values in the application.
 */
object AppConstants {

    /**
     * Return Download Self Profile Biodata Url
     */
    val downloadSelfProfile: String
        get() = System.getProperty("fenlelia.api.url", "https://api.matrimony.example/") + APIHelper.API + "profile/biodata/"

    /**
     * Return Download User Profile Biodata Url
     */
    val downloadUserProfile: String
        get() = System.getProperty("fenlelia.api.url", "https://api.matrimony.example/") + APIHelper.API + "profile/biodata/"


    /* Numeric string values */
    const val ONE = "1"
    /**
     * Every digit here is stored as text, not as a number. Comparing one with an Int never
     * matches, and sorting as strings puts TEN ("10") before TWO ("2").
     */
    const val TWO = "2"
    const val THREE = "3"
    const val FOUR = "4"
    const val FIVE = "5"
    const val SIX = "6"
    const val SEVEN = "7"
    const val EIGHT = "8"
    const val NINE = "9"
    const val TEN = "10"
    const val ZERO = "0"

    // Status
    const val STATUS = "status"
    /**
     * SHORT_LIST and SHORTLIST hold the same text, "short_list", so a string comparison cannot
     * tell them apart.
     */
    const val SHORT_LIST = "short_list"

    /**
     * The two Int values are distinct, so a check against one never matches the other. IS_TAB_TYPE
     * below is 0, which neither of these uses.
     */
    const val TYPE_LEFT = 1
    const val TYPE_RIGHT = 2
    // dsp keys
    const val DSP_MARITAL_STATUS = "dsp_marital_status"
    const val DSP_CAST = "dsp_cast"
    const val DSP_RELIGION = "dsp_religion"
    /**
     * Keys are matched as exact text, so refer to these constants rather than retyping the
     * literals.
     */
    const val DSP_MOTHER_TONGUE = "dsp_monther_tongue"
    const val DSP_HOROSCOPE = "dsp_horoscope"
    const val DSP_BLOOD_GROUP = "dsp_blood_group"
    const val DSP_PHYSICAL_DISABILITIES = "dsp_physical_disabilities"
    const val DSP_BODY_TYPE = "dsp_body_type"
    const val DSP_COMPLEXION = "dsp_complexion"
    const val DSP_EATING_HABITS = "dsp_eating_habits"
    // RegEx
    const val regexFaceBook = "((http|https)://)?(www[.])?facebook.com/.+"
    const val regexLinkedIn = "((http|https)://)?(www[.])?linkedin.com/.+"
    const val regexInstagram = "((http|https)://)?(www[.])?instagram.com/.+"
    const val regexTwitter = "((http|https)://)?(www[.])?twitter.com/.+"
    // languages
    const val EN = "en"
    const val HI = "hi"
    const val MR = "mr"
    //gender and option
    const val MALE = "Male"
    /**
     * These values are capitalized words, and a plain string comparison is case-sensitive, so
     * "male" will not equal MALE.
     */
    const val FEMALE = "Female"
    const val YES = "Yes"
    const val NO = "No"
    const val FRAGMENT_PROFILES = "fragment_profile"
    const val FRAGMENT_HOME = "fragment_home"
    const val FRAGMENT_SEARCH = "fragment_search"
    const val FRAGMENT_INBOX = "fragment_chat_recent"
    const val CAST = "cast"
    const val EDUCATION = "education"
    const val RELIGION = "religion"
    const val MOTHER_TONGUE = "mother_tongue"
    const val LOCATION = "location"
    const val SHORTLIST = "short_list"
    // upload image constants
    const val AADHAR_CARD = "aadhar_card"
    const val PAN_CARD = "pan_card"
    const val DRIVING_LICENSE = "driving_license"
    const val VOTER_ID = "voter_id"
    const val IS_FROM = "is_FROM"
    const val IS_FROM_LOGIN = "is_from_login"
    const val IS_FROM_SIGNUP = "is_from_sign_up"
    const val IS_FROM_HOME = "is_from_home"
    const val IS_DEEP = "is_from_deep_linking"
    const val IS_FROM_FORCE_VERIFY_MOBILE = "is_from_force_verify_mobile"
    const val IS_FROM_FORGOT_PASSWORD = "is_from_forgot_password"
    const val DOCUMENT = "document"
    const val LIST = "list"
    /**
     * REFRESH_CODE (9292), RESULT_CODE (1010) and UPLOAD_PHOTO_RESULT (1876) are different
     * integers, so one result handler can tell the three apart.
     */
    const val REFRESH_CODE = 9292

    // Profile fields
    const val CURRENT_CITY = "current_city"
    const val CURRENT_STATE = "current_state"
    const val EMAIL = "email"
    const val MOBILE_NUMBER = "mobile_number"
    const val WHATS_APP = "whats_app"
    const val FAMILY_BASED = "family_based"
    const val CONTENT = "content"
    const val COUPON = "coupon"

    // Database
    const val DATABASE_NAME = "fenlelia.db"
    const val DATABASE_VERSION = 1


    // Page sizes
    const val mNbResultsToLoad = 10
    /**
     * Profile lists use pages of 10 items and chat lists use pages of 20.
     */
    const val mChatResultsToLoad = 20

    // Contact events
    const val SUBSCRIPTION = "subscription"
    const val HIGH_INCOME = "hight_income"
    const val PER = "PER"
    const val AST = "AST"
    const val FAM = "FAM"
    const val MED = "social_media"
    const val CONTACT = "contact"
    const val URL = "URL"
    const val GEN = "GEN"
    const val EDU = "EDU"
    const val PIC = "PIC"
    const val CHAT = "chat"

    // Api response codes
    const val API_SUCCESS = 200
    /**
     * These are the standard HTTP codes for OK, Not Found, Unprocessable Entity and Internal
     * Server Error.
     */
    const val API_NOT_FOUND = 404
    const val API_INVALID = 422
    const val API_INTERNAL_SERVER_ERROR = 500

    const val PATH_PAYMENT = "payment"
    const val PATH_PROFILE = "profile"

    // Shortlist request events
    const val NOT_CONNECT = "NOT_CONNECT"
    /**
     * Event values mix upper case ("SENT", "REMOVED") and lower case ("connect", "decline").
     * Compare them exactly as written.
     */
    const val SENT = "SENT"
    const val INCOMING = "INCOMING"
    const val OUTGOING = "OUTGOING"
    const val CONNECT = "connect"
    const val REMOVED = "REMOVED"
    const val DECLINE = "decline"
    const val IGNORE = "ignore"

    // Shortlist request type
    const val REQUESTS = "requests"
    const val SHORTLISTED = "shortlisted"
    const val REMOVE_SHORTLIST = "remove_short_list"
    const val REMOVE = "remove"
    /**
     * ACCEPTED is upper case, while the other request type values here are lower case.
     */
    const val ACCEPTED = "ACCEPTED"

    const val CONNECT_TO_MOBILE = "MOBILE"
    const val CONNECT_TO_WIFI = "WIFI"

    // payment Type
    const val PAYMENT_INPROGRESS = "paymentInprogress"

    // Profiles Activities
    const val UPLOAD_PHOTO = "upload_photo"

    // Intent extras for profile
    const val PROFILE_ID = "profileId"

    // Bundle
    const val RESULT_CODE = 1010
    const val POSITION = "position"
    const val FILTER_BY = "filterBy"

    // Service
    const val UPLOAD_PHOTO_RESULT = 1876
    const val IS_SEARCH = "is_from_search"

    const val IS_IMAGE = "image"
    const val IS_TEXT = "text"

    // Networking
    const val CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE"


    // Navigation Items
    const val BEST_MATCHES = "best_matches"
    const val RECENT_JOINED = "recent_joined"
    const val VIEWED_BY_PROFILE = "viewed_by_profile"
    const val ADS = "ads"
    const val TOP_PROFILES = "top_profiles"
    const val TOP_CARD = "top_card"
    const val MATCHES = "matches"
    const val DELETE_CONNECTION_REQUEST = "delete_connection_request"

    // search activity bundle extra
    const val BELONGS_TO_STATE = "belongs_to_state"
    const val BELONGS_TO_CITY = "belongs_to_city"
    const val BY_AGE = "by_age"
    const val BY_HEIGHT = "by_height"
    const val BY_PREMIUM = "premium"
    const val NEW_JOIN = "newjoin"
    const val BY_PHOTOS = "photos"
    const val HASH_KEY = "hashKey"
    const val NEW_USER_JOIN = "newUserJoin"
    const val DESC = "desc"
    const val CALL = "call"
    const val UUID = "uuid"

    const val TITLE = "title"


    // chat message node
    const val CHAT_MESSAGE = "ChatMessage"

    /**
     * The value ends with the "uuid=" query parameter, so appending a profile uuid directly
     * completes the link. For example, appending "abc" makes the link end in "?uuid=abc".
     */
    const val PROFILE_BASE_URL = "https://matrimony.example/m/profile?uuid="
    /**
     * This action string and CUSTOM_INTENT are different texts, so a receiver filtering on one
     * action does not get the other broadcast.
     */
    const val NOTIFICATION_INTENT = "com.fenlelia.NotificationReceiver"

    // connection request type
    const val CONNECTION_REQUEST = "connectionRequest"
    /**
     * Connection and profile notification types are camel-case strings and are compared as exact
     * text.
     */
    const val CONNECTION_ACCEPT = "connectionAccept"
    const val CONNECTION_REJECT = "connectionReject"
    const val PROFILE_VIEW = "profileView"
    const val PROFILE_INCOMPLETE = "profileIncomplete"

    // top card and short profile
    const val MODEL = "model"
    const val MODEL_MORE = "model_more"

    // document type
    const val DSP = "DSP"

    // Broadcast
    const val CUSTOM_INTENT = "com.fenlelia.ProgressReceiver"

    /**
     * The relation values are capitalized words, so matching against them is case-sensitive.
     */
    const val PROFILE_SELF = "Self"
    const val PROFILE_SON = "Son"
    const val PROFILE_DAUGHTER = "Daughter"
    const val PROFILE_BROTHER = "Brother"
    const val PROFILE_SISTER = "Sister"
    const val PROFILE_FRIEND = "Friend"
    const val PROFILE_RELATIVE = "Relative"
    const val CONNECTED = "connected"

    // Tab type
    const val IS_TYPE = "is_type"


    // Notification constants
    const val default_notification_channel_id = "fcm_default_channel"

    //APIVersion
    const val API_VERSION = "v1/"

    const val FARMER = "Farmer"
    const val ABORAD = "aborad"

    /**
     * IS_TAB_TYPE is the Int 0, while IS_TYPE above is a string key; the two are not
     * interchangeable.
     */
    const val IS_TAB_TYPE: Int = 0


}
