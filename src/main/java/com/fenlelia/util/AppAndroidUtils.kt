/*
 * Gathers stateless helpers that screens call directly: keyboard control, toasts, slide
 * transitions, network checks, intents for mail, sharing, dialing and in-app pages, and formatting
 * of dates, ages, heights and weights. The only mutable state is the single wait dialog, which
 * each setWaitDialog call replaces. Toasts, network checks and getVendorCode read
 * FenleLiaApplication.appContext, and those that dereference it with !! throw if it is null.
 * Navigation helpers start an activity first and then call startFwdAnimation, because a pending
 * transition applies only to the start or finish just made. The date-difference helpers parse the
 * same pattern getCurrentDateTime writes, so its output can be passed straight to them.
 */
package com.fenlelia.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.fenlelia.R
import com.fenlelia.activity.AboutUsActivity
import com.fenlelia.activity.ContactUsActivity
import com.fenlelia.activity.HelpSupportActivity
import com.fenlelia.activity.WebViewActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.ChatProfileDTO
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.User
import com.fenlelia.view.Button
import com.fenlelia.view.TextView
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Being a Kotlin object, there is one instance per process, so waitDialog is shared by every
 * caller.
 */
object AppAndroidUtils {

    // Hides the keyboard.
    fun hideKeyboard(activity: Activity?) {
        // The window token comes from the focused view; with no focus, or a null activity, nothing
        // is hidden.
        val view = activity?.currentFocus
        if (view != null) {
            val imm =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Needs a non-null activity: a null service result cannot be cast to the non-null
     * InputMethodManager type and throws.
     */
    fun hideKeyboardFragment(activity: Activity?, view: View?) {
        val imm =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    // Shows the keyboard.
    fun showKeyboard(activity: Activity) {
        // Only acts when a view has focus, so there is an input target for the keyboard.
        if (activity.currentFocus != null) {
            val imm =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput flips the current state, so calling this while the keyboard is
            // already visible hides it.
            imm.toggleSoftInput(
                InputMethodManager.HIDE_NOT_ALWAYS,
                0
            )
        }
    }

    fun showLongToastMessage(message: String) {
        // Uses the application context, so the toast does not depend on any activity still being
        // alive.
        Toast.makeText(FenleLiaApplication.appContext, message, Toast.LENGTH_LONG).show()
    }

    fun showShortToastMessage(message: String?) {
        Toast.makeText(FenleLiaApplication.appContext, message, Toast.LENGTH_SHORT).show()
    }

    fun startFwdAnimation(activity: Activity?) {
        // Must be called right after startActivity or finish, because overridePendingTransition
        // only affects the transition just requested.
        activity?.overridePendingTransition(
            R.anim.slide_in_right,
            R.anim.slide_out_left
        ) //Open animation
    }

    fun startBackAnimation(activity: Activity?) {
        activity?.overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )// close animation
    }

    fun startTopToBottomAnimation(activity: Activity?) {
        // The entering screen stays still while the leaving one slides down, which suits closing a
        // screen that came in with startBottomToTopAnimation.
        activity?.overridePendingTransition(R.anim.no_change, R.anim.slide_down_info) // close animation
    }

    fun startBottomToTopAnimation(activity: Activity) {
        activity.overridePendingTransition(R.anim.slide_up_info,R.anim.no_change)
    }

    /**
     * Holds the dialog currently on screen, so a later call can dismiss it without the caller
     * keeping a reference.
     */
    private var waitDialog: Dialog? = null

    /**
     * Always dismisses and clears any previous dialog first, so at most one loader is visible;
     * passing false only does this cleanup.
     */
    fun setWaitDialog(context: Context, show: Boolean) {
        waitDialog?.dismiss()
        waitDialog = null
        if (!show) return
        val dialog =
            Dialog(context, R.style.DialogTransparentTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The loader cannot be dismissed by back or an outside touch, so the caller must call
        // again with show set to false to remove it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.dialog_loader)
        val imageViewLoader = dialog.findViewById<ImageView>(R.id.imageViewLoader)
        // Glide loads the drawable into the view so the loader image can animate.
        Glide.with(context)
            .load(R.drawable.ic_wait_loader)
            .into(imageViewLoader)
        dialog.show()
        waitDialog = dialog
    }

    /**
     * Returns true when the active network reports connected; otherwise it can show the
     * network-error toast before returning false.
     */
    private fun isNetWorkAvailable(showMessage: Boolean): Boolean {
        val appContext = FenleLiaApplication.appContext!!
        val connectivityManager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            return true
        }
        if (showMessage) {
            Toast.makeText(
                appContext,
                appContext.getString(R.string.hint_network_error),
                Toast.LENGTH_LONG
            ).show()
        }
        return false
    }

    /**
     * Property form of the check; like the call form below, it shows the error toast when offline.
     */
    val isNetWorkAvailable: Boolean
        get() = isNetWorkAvailable(true)

    // The same check in call form.
    @JvmName("isNetWorkAvailableCall")
    fun isNetWorkAvailable(): Boolean = isNetWorkAvailable(true)

    /**
     * Performs the same connectivity test as isNetWorkAvailable(Boolean) but never shows a toast.
     */
    private fun checkIsNetWorkAvailableNoMsg(): Boolean {
        val appContext = FenleLiaApplication.appContext!!
        val connectivityManager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo

        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    //no signal message will be shown for this function
    val isNetWorkAvailableNoMsg: Boolean
        get() = checkIsNetWorkAvailableNoMsg()

    @JvmName("isNetWorkAvailableNoMsgCall")
    fun isNetWorkAvailableNoMsg(): Boolean = checkIsNetWorkAvailableNoMsg()

    /**
     * Builds a send intent addressed to the feedback address from resources with an empty subject;
     * context must be non-null, because it is dereferenced with !! below.
     */
    fun sendFeedback(context: Context?) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/email"
        emailIntent.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf(context?.resources?.getString(R.string.app_feedback_mail))
        )
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")

        val pm = context!!.packageManager
        val matches = pm.queryIntentActivities(emailIntent, 0)

        var bestMatch: ResolveInfo? = null
        // When several activities match, the last one whose package ends in ".gm" or whose name
        // contains "gmail" wins; if none match, no class is set and the chooser lists every mail
        // handler.
        for (info in matches) if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.lowercase(
                Locale.getDefault()
            ).contains("gmail")
        ) bestMatch = info

        if (bestMatch != null) emailIntent.setClassName(
            bestMatch.activityInfo.packageName,
            bestMatch.activityInfo.name
        )
        // Even with a preferred class set, the intent is still wrapped in a chooser.
        context.startActivity(Intent.createChooser(emailIntent, "Send Feedback:"))
    }

    /**
     * Follows the same steps as sendFeedback, but the recipient is the given address; the chooser
     * title is also the same.
     */
    fun sendMailToProfile(context: Context, mail: String) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/email"
        emailIntent.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf(mail)
        )
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")

        val pm = context.packageManager
        val matches = pm.queryIntentActivities(emailIntent, 0)

        var bestMatch: ResolveInfo? = null
        for (info in matches) if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.lowercase(
                Locale.getDefault()
            ).contains("gmail")
        ) bestMatch = info

        if (bestMatch != null) emailIntent.setClassName(
            bestMatch.activityInfo.packageName,
            bestMatch.activityInfo.name
        )
        context.startActivity(Intent.createChooser(emailIntent, "Send Feedback:"))
    }

    fun shareApp(context: Context) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        val body = context.getString(R.string.app_share_body)
        share.putExtra(Intent.EXTRA_TEXT, body)
        context.startActivity(Intent.createChooser(share, "Share via"))
    }

    /**
     * Opens the store link from resources with ACTION_VIEW; when activity is null, nothing is
     * started.
     */
    fun rateApp(activity: Activity?) {
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse(activity?.getString(R.string.app_play_store_link)))
        activity?.startActivity(intent)
        startFwdAnimation(activity)
    }

    fun openHelpPage(activity: Activity) {
        activity.startActivity(Intent(activity, HelpSupportActivity::class.java))
        AppAndroidUtils.startFwdAnimation(activity)
    }

    fun openAboutUs(activity: Activity) {
        activity.startActivity(Intent(activity, AboutUsActivity::class.java))
        AppAndroidUtils.startFwdAnimation(activity)
    }

    fun openContactUs(activity: Activity) {
        activity.startActivity(Intent(activity, ContactUsActivity::class.java))
        AppAndroidUtils.startFwdAnimation(activity)
    }

    /**
     * The bundle's extras are copied onto the intent, so WebViewActivity receives whatever keys
     * the caller put in.
     */
    fun openWebActivity(activity: Activity, bundle: Bundle) {
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtras(bundle)
        activity.startActivity(intent)
        AppAndroidUtils.startFwdAnimation(activity)
    }

    fun openAppInChrome(activity: Activity, url: String) {
        // First tries a browser-specific scheme that wraps the target url; resolveActivity returns
        // null when no installed app handles that scheme.
        val uri = Uri.parse("googlechrome://navigate?url=$url")
        var i = Intent(Intent.ACTION_VIEW, uri)
        val packageManager = activity.packageManager
        if (i.resolveActivity(packageManager) == null) {
            // Fallback: a plain ACTION_VIEW on the raw url, which any default browser can open.
            i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
        }
        activity.startActivity(i)
        startFwdAnimation(activity)
    }

    fun convertDOBInToDDMMMYYYYHHMM(datetime: String): String {
        // Reads an ISO-like timestamp with a literal T and writes day, short month name, year,
        // 12-hour time and AM/PM marker; on ParseException the input string is returned unchanged.
        val from = SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.ENGLISH)
        val to = SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH)
        return try {
            to.format(from.parse(datetime))
        } catch (e: ParseException) {
            e.printStackTrace()
            datetime
        }
    }

    /**
     * Despite the name, this parses yyyy-MM-dd and outputs dd MMM yyyy; unparseable input is
     * returned as given.
     */
    fun convertDDMMMYYYYToYYYYMMDD(datetime: String): String {
        val from = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val to = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
        return try {
            to.format(from.parse(datetime))
        } catch (e: ParseException) {
            e.printStackTrace()
            datetime
        }
    }

    /**
     * Month is expected 1-based, to match todayMonth. Example: a year difference of 30, birth
     * month 8 day 20 and today month 8 day 10 means the birthday has not yet come, so the result
     * is 29.
     */
    fun getAgeFromDate(Year: Int, Month: Int, Day: Int): String {
        var age: String
        val today: Calendar = Calendar.getInstance()
        val todayYear: Int = today.get(Calendar.YEAR)
        val todayMonth: Int = today.get(Calendar.MONTH) + 1 // this is 0-based
        val todayDay: Int = today.get(Calendar.DAY_OF_MONTH)
        val y = todayYear - Year
        age = if (Month > todayMonth || Month == todayMonth && Day > todayDay) (y - 1).toString() else y.toString()
        return age
    }

    //    App Version --------------------------------
    fun getAppVersion(): Float {
        // Returns a constant parsed from a literal, not the installed package's version.
        return "1.15".toFloat()
    }


    /**
     * Only the exact, case-sensitive value "Male" yields "Male"; any other value yields "Female".
     */
    fun getGenderShortForm(string: String): String {
        return if (string == "Male") {
            "Male"
        } else "Female"
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for statusBarColor to take effect; below
     * Lollipop nothing changes.
     */
    fun changeStatusBarColor(appCompatActivity: AppCompatActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = appCompatActivity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * A null value is shown as "No", the same as false.
     */
    fun getYesNoValue(value: Boolean?): String {
        return if (value == null)
            "No"
        else {
            if (value)
                "Yes"
            else
                "No"
        }
    }

    /**
     * Only the exact string "Yes" gives true; null or any other text gives false, never null.
     */
    fun getValueBooleanFromYesNo(value: String?): Boolean? {
        return value.equals("Yes")
    }

    /**
     * Both null and empty map to the placeholder "-".
     */
    fun getResultValue(value: String?): String {
        if (value.isNullOrEmpty())
            return "-"
        return value
    }

    fun getResultValueNumber(value: Int?): String {
        if (value == null)
            return "-"
        return value.toString()
    }

    /**
     * Splits on commas and the spaces around them, then drops trailing empty parts: "a , b,c,"
     * gives [a, b, c].
     */
    fun getListFromStringByComma(string: String): ArrayList<String> {
        return ArrayList(listOf(*string.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()))
    }

    /**
     * Null height gives an empty string; otherwise the result is in the "5 ft 7 in" form.
     */
    fun getUserHeight(heightCm: Double?): String {
        return if(heightCm==null) "" else convertCMToInch(heightCm)
    }

    private fun convertCMToInch(value: Double): String {
        val symbols = DecimalFormatSymbols(Locale.ENGLISH)
        val df = DecimalFormat("####.##", symbols)
        df.isDecimalSeparatorAlwaysShown = false
        // Example for 170 cm: 66.93 in, 5.577 ft, floor 5, remaining 0.577 ft × 12 = 6.93 rounds
        // to 7, giving "5 ft 7 in".
        val inch = value * 0.3937
        val feet = inch / 12
        val dotfeet = Math.floor(feet)
        // Rounding can produce 12 inches: 182 cm gives 5.971 ft, and 0.971 × 12 = 11.65 rounds to
        // 12.
        val inches = Math.round((feet - dotfeet) * 12)
        return df.format(dotfeet) + " ft " + inches + " in"
    }

    /**
     * The pattern keeps at most two decimals and no trailing dot: 65.0 gives "65 Kg", 65.456 gives
     * "65.46 Kg".
     */
    fun getUserWeight(weight: Double?): String {
        val symbols = DecimalFormatSymbols(Locale.ENGLISH)
        val df = DecimalFormat("####.##", symbols)
        df.isDecimalSeparatorAlwaysShown = false
        return if (weight == null) "" else df.format(weight) + " Kg"
    }

    /**
     * Returns the hint for the first incomplete section in this fixed order, or an empty string
     * when all are complete; each flag reached is dereferenced with !! and throws if null.
     */
    fun getProfileInCompleteMessage(context: Context, user: User): String {
        if (!user.gen!!)
            return context.getString(R.string.hint_basics_information)
        else if (!user.ast!!)
            return context.getString(R.string.hint_astro_and_religion_information)
        else if (!user.pic!!)
            return context.getString(R.string.hint_photos)
        else if (!user.per!!)
            return context.getString(R.string.hint_personal_information)
        else if (!user.edu!!)
            return context.getString(R.string.hint_educational_information)
        else if (!user.fam!!)
            return context.getString(R.string.hint_family_background)
        else if (!user.dsp!!)
            return context.getString(R.string.hint_partner_preferences)
        else if (!user.socialMedia!!)
            return context.getString(R.string.hint_social_media_links)
        return ""
    }

    /**
     * Same arithmetic as convertCMToInch, but formatted as feet and inch marks so results match
     * entries in getHeightInFeet; for example 182 cm gives "5' 12''".
     */
    fun getHeightCMToFeet(value: Double): String {
        val symbols = DecimalFormatSymbols(Locale.ENGLISH)
        val df = DecimalFormat("####.##", symbols)
        df.isDecimalSeparatorAlwaysShown = false
        val inch = value * 0.3937
        val feet = inch / 12
        val dotfeet = Math.floor(feet)
        val inches = Math.round((feet - dotfeet) * 12)
        return "${df.format(dotfeet)}' $inches''"
    }

    // The same list in property form.
    @get:JvmName("heightInFeetValue")
    val heightInFeet: ArrayList<String>
        get() = getHeightInFeet()

    /**
     * A new list is built on every call, starting with the "Select" prompt; each foot runs from 1
     * to 12 inches, matching the rounding above.
     */
    fun getHeightInFeet(): ArrayList<String> {
        val arrayList = ArrayList<String>()
        arrayList.add("Select")
        arrayList.add("3' 5''")
        arrayList.add("3' 6''")
        arrayList.add("3' 7''")
        arrayList.add("3' 8''")
        arrayList.add("3' 9''")
        arrayList.add("3' 10''")
        arrayList.add("3' 11''")
        arrayList.add("3' 12''")
        arrayList.add("4' 1''")
        arrayList.add("4' 2''")
        arrayList.add("4' 3''")
        arrayList.add("4' 4''")
        arrayList.add("4' 5''")
        arrayList.add("4' 6''")
        arrayList.add("4' 7''")
        arrayList.add("4' 8''")
        arrayList.add("4' 9''")
        arrayList.add("4' 10''")
        arrayList.add("4' 11''")
        arrayList.add("4' 12''")
        arrayList.add("5' 1''")
        arrayList.add("5' 2''")
        arrayList.add("5' 3''")
        arrayList.add("5' 4''")
        arrayList.add("5' 5''")
        arrayList.add("5' 6''")
        arrayList.add("5' 7''")
        arrayList.add("5' 8''")
        arrayList.add("5' 9''")
        arrayList.add("5' 10''")
        arrayList.add("5' 11''")
        arrayList.add("5' 12''")
        arrayList.add("6' 1''")
        arrayList.add("6' 2''")
        arrayList.add("6' 3''")
        arrayList.add("6' 4''")
        arrayList.add("6' 5''")
        arrayList.add("6' 6''")
        arrayList.add("6' 7''")
        arrayList.add("6' 8''")
        arrayList.add("6' 9''")
        arrayList.add("6' 10''")
        arrayList.add("6' 11''")
        arrayList.add("6' 12''")
        arrayList.add("7' 1''")
        arrayList.add("7' 2''")
        arrayList.add("7' 3''")
        arrayList.add("7' 4''")
        arrayList.add("7' 5''")
        arrayList.add("7' 6''")
        arrayList.add("7' 7''")
        arrayList.add("7' 8''")
        arrayList.add("7' 9''")
        arrayList.add("7' 10''")
        arrayList.add("7' 11''")
        arrayList.add("7' 12''")
        return arrayList
    }

    /**
     * Copies the display fields into a new chat profile, marked offline.
     */
    fun getChatProfileDTO(profileDTO: ProfileDTO): ChatProfileDTO {
        val chatProfileDTO = ChatProfileDTO()
        chatProfileDTO.displayName = profileDTO.displayName
        // Takes the first small photo; throws if photos or small is null, or if the list is empty.
        chatProfileDTO.photo = profileDTO.photos?.small!![0].path
        chatProfileDTO.online = false
        chatProfileDTO.profileId = profileDTO.profileId
        chatProfileDTO.email = profileDTO.contact?.email
        chatProfileDTO.mobile = profileDTO.contact?.mobile
        return chatProfileDTO
    }

    fun openCallDialer(context: Context, mobileNumber: String?) {
        // ACTION_DIAL only fills in the dialer and needs no call permission; a null number becomes
        // the text "null" in the URI.
        val uri = Uri.parse("tel:$mobileNumber")
        context.startActivity(Intent(Intent.ACTION_DIAL, uri))
    }

    fun getCurrentDateTime(): String {
        // This pattern is the one the three difference functions parse, so their inputs can come
        // from here.
        val format = SimpleDateFormat("EEE, d MMM yyyy, HH:mm", Locale.ENGLISH)
        val calendar: Calendar = Calendar.getInstance()
        return format.format(calendar.time)
    }

    fun getTwoDateTimeDiffInHours(currentDateTime: String, dailyUpgradeDialogLastDateTime: String): Long
    {
        val style: DateFormat = SimpleDateFormat("EEE, d MMM yyyy, HH:mm", Locale.ENGLISH)
        val date1: Date = style.parse(currentDateTime)!!
        val date2: Date = style.parse(dailyUpgradeDialogLastDateTime)!!
        // Millisecond difference in whole seconds; integer division truncates, so a 179-minute gap
        // gives 2 hours, and an earlier first argument gives a negative result.
        val difference: Long = (date1.time - date2.time) / 1000
        return  ((difference / 60)/ 60)
    }

    /**
     * A string the parser rejects raises ParseException, and a null argument fails at !!.
     */
    @Throws(ParseException::class)
    fun getTwoDateTimeDiffInMinutes(currentDateTime: String?, dailyUpgradeDialogLastDateTime: String?): Long
    {
        val style: DateFormat = SimpleDateFormat("EEE, d MMM yyyy, HH:mm", Locale.ENGLISH)
        val date1: Date? = style.parse(currentDateTime!!)
        val date2: Date? = style.parse(dailyUpgradeDialogLastDateTime!!)
        val difference: Long = (date1!!.time - date2!!.time) / 1000
        return  (difference / 60)
    }

    fun getTwoDateTimeDiffInDays(
        currentDateTime: String?,
        dailyUpgradeDialogLastDateTime: String?
    ): Long {
        val style: DateFormat = SimpleDateFormat("EEE, d MMM yyyy, HH:mm", Locale.ENGLISH)
        // The second argument uses the ISO-like pattern rather than the display pattern. Whole
        // days are truncated: 47 hours gives 1.
        val style1: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.ENGLISH)
        val date1: Date? = style.parse(currentDateTime!!)
        val dailyUpgradeDialogLastDate: Date? = style1.parse(dailyUpgradeDialogLastDateTime!!)
        val difference: Long = (date1!!.time - dailyUpgradeDialogLastDate!!.time) / 1000
        return  (((difference / 60)/ 60) / 24)
    }

    /**
     * Expects a non-empty string, since substring(0, 1) throws on shorter input; "hELLO" gives
     * "Hello".
     */
    fun getFirstCharacterUpper(string: String): String {
        return (string.substring(0, 1).uppercase(Locale.ENGLISH) + string.substring(1)
            .lowercase(
                Locale.ENGLISH
            ))
    }

    /**
     * Each line appears only when its flag is true; null is treated as false. The dialog keeps the
     * default cancel behavior, and OK just dismisses it.
     */
    fun showVerifiedDialog(context: Context, verifiedProfile: Boolean?, verifiedMobile: Boolean?) {
        val dialog = Dialog(context, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_verified_profile)
        val tvMobile: TextView = dialog.findViewById(R.id.tvMobile)
        val tvProof: TextView = dialog.findViewById(R.id.tvProof)
        val btnOk: Button = dialog.findViewById(R.id.btnOk)
        if (verifiedMobile == true)
            tvMobile.visibility = View.VISIBLE
        else
            tvMobile.visibility = View.GONE
        if (verifiedProfile == true)
            tvProof.visibility = View.VISIBLE
        else
            tvProof.visibility = View.GONE

        btnOk.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Picks a fixed code by the running package name and logs it; any other package gets an empty
     * string.
     */
    fun getVendorCode(): String {
        return if (FenleLiaApplication.appContext!!.packageName == "com.fenlelia.janmasobati") {
            Log.d("VendorCode", "MJV112")
            "MJV112"
        } else if (FenleLiaApplication.appContext!!.packageName == "com.fenlelia.soyrikmatrimony") {
            Log.d("VendorCode", "MJV113")
            "MJV113"
        } else
            ""
    }
}
