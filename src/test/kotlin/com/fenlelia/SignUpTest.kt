package com.fenlelia

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.SignUpAstroActivity
import com.fenlelia.activity.SignUpGeneralActivity
import com.fenlelia.util.AppWaitDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Sign-up: the general and astro screens, then the step sheets the home screen opens. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    private val store get() = StandIn.store

    private fun pid(mobile: String): String = store.profileIdForToken("Bearer " + store.tokenFor(mobile))

    private fun json(vararg kv: Pair<String, String>) = JsonObject().apply { kv.forEach { addProperty(it.first, it.second) } }

    /** A user who registered and verified the mobile number but has no profile yet. */
    private fun unfinished(first: String): String {
        val mobile = StandIn.newMobile()
        store.register(JsonParser.parseString(
                """{"firstName":"$first","lastName":"Tester","mobile":"$mobile","email":"$first.$mobile@mail.example","password":"secret12"}""").asJsonObject)
        store.verifyOtp(mobile, store.lastOtp(mobile))
        return mobile
    }

    /** Runs the looper until no wait dialog is up. */
    private fun settle() = StandIn.waitUntil("the wait dialog gone") {
        ShadowDialog.getShownDialogs().none { it is AppWaitDialog && it.isShowing }
    }

    private fun pick(spinner: Spinner, item: String) {
        StandIn.waitUntil("$item offered") { spinner.adapter != null }
        val at = (0 until spinner.adapter.count).first { spinner.adapter.getItem(it).toString() == item }
        spinner.setSelection(at)
        StandIn.waitUntil("$item picked") { spinner.selectedItem.toString() == item }
        settle()
    }

    /** Taps [field], narrows its pick list by typing [search], and taps the row reading [item]. */
    private fun choose(field: View, search: String, item: String) {
        field.performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editTextSearch).setText(search)
        val list = listOf(R.id.recyclerView, R.id.rvInfoList).map { dialog.findViewById<RecyclerView>(it) }.first { it.layoutManager != null }
        var row: View? = null
        StandIn.waitUntil("$item listed") {
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { StandIn.texts(it).contains(item) }
            row != null
        }
        row!!.performClick()
        StandIn.waitUntil("the list closed") { !dialog.isShowing }
        settle()
    }

    /** The date [years] years before today, moved by [days]; yyyy-MM-dd. */
    private fun date(years: Int, days: Int = 0): Calendar =
            Calendar.getInstance().apply { add(Calendar.YEAR, -years); add(Calendar.DAY_OF_MONTH, days) }

    private fun text(c: Calendar) = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.time)

    /** Taps the date field and sets [c] in the picker it opens. */
    private fun pickDate(field: View, c: Calendar) {
        field.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.waitUntil("the picker closed") { !picker.isShowing }
    }

    @Test
    fun theGeneralDetailsAreSavedAndTheAstroStepOpens() {
        val mobile = unfinished("Ravi")
        val screen = Robolectric.buildActivity(SignUpGeneralActivity::class.java, StandIn.signIn(mobile)).setup().get()
        val city = store.cities("Karnataka")[1].asString
        pick(screen.findViewById(R.id.spinnerProfileCreateForGen), "Brother")
        screen.findViewById<TextView>(R.id.editTextFirstNameGen).text = "Arun"
        screen.findViewById<TextView>(R.id.editTextLastNameGen).text = "Tester"
        pick(screen.findViewById(R.id.spinnerGenderGen), "Male")
        pickDate(screen.findViewById(R.id.editTextDOBGen), date(28))
        choose(screen.findViewById(R.id.editTextCurrentStateGen), "karna", "Karnataka")
        choose(screen.findViewById(R.id.editTextCurrentCityGen), city.take(3), city)
        choose(screen.findViewById(R.id.editTextBelongsToStateGen), "goa", "Goa")
        choose(screen.findViewById(R.id.editTextBelongsToCityGen), "", store.cities("Goa")[0].asString)
        screen.findViewById<View>(R.id.buttonSaveGeneral).performClick()
        assertEquals(SignUpAstroActivity::class.java.name, StandIn.nextScreen(screen).component!!.className)
        val basic = store.myProfile(pid(mobile)).getAsJsonObject("basic")
        assertEquals(listOf("Brother", "Arun", "Male", text(date(28)), "Karnataka", city, "Goa"),
                listOf("createdFor", "firstName", "gender", "dob", "currentState", "currentCity", "belongsToState").map { basic.get(it).asString })
    }

    @Test
    fun theAstroDetailsAreSavedAndHomeOpens() {
        val mobile = unfinished("Mohan")
        store.saveBasic(pid(mobile), json("gender" to "Male", "dob" to text(date(30))))
        val screen = Robolectric.buildActivity(SignUpAstroActivity::class.java, StandIn.signIn(mobile)).setup().get()
        val cast = store.casts("Hindu")[1].asString
        pick(screen.findViewById(R.id.spinnerMaritalStatusAstro), "Divorced")
        choose(screen.findViewById(R.id.editTextMotherTongueAstro), "guj", "Gujarati")
        pick(screen.findViewById(R.id.spinnerReligionAstro), "Hindu")
        choose(screen.findViewById(R.id.editTextCastAstro), cast.take(2), cast)
        pick(screen.findViewById(R.id.spinnerHoroscopeAstro), "Virgo")
        screen.findViewById<View>(R.id.buttonSaveAstro).performClick()
        assertEquals(MainActivity::class.java.name, StandIn.nextScreen(screen).component!!.className)
        val basic = store.myProfile(pid(mobile)).getAsJsonObject("basic")
        assertEquals(listOf("Divorced", "Gujarati", "Hindu", cast, "Virgo"),
                listOf("maritalStatus", "motherTongue", "religion", "cast", "horoScopeSign").map { basic.get(it).asString })
    }

    @Test
    fun aManWhoTurns22TomorrowIsStillUnderTheAgeLimit() {
        // the birthday falls next month on a day before today's, or later this month: a month
        // counted from 0 would put it in the past
        val screen = Robolectric.buildActivity(SignUpGeneralActivity::class.java, StandIn.signIn(unfinished("Sunil"))).setup().get()
        pick(screen.findViewById(R.id.spinnerGenderGen), "Male")
        val dob = screen.findViewById<TextView>(R.id.editTextDOBGen)
        pickDate(dob, date(22, 1))
        assertEquals(screen.getString(R.string.error_male_age_limit), StandIn.banner(screen))
        assertEquals("", dob.text.toString())
        pickDate(dob, date(22))
        assertEquals(text(date(22)), dob.text.toString())
    }
}
