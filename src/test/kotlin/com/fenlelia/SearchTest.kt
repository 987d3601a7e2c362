/*
 * Drives the profile-finding screens under Robolectric against the store StandIn exposes, and
 * checks which seeded users each kind of search lists. Each test signs a woman in and seeds men
 * who differ from the wanted match in one detail. It opens MainActivity and fills the filter
 * sheet, the basic search form, the search-by-id form or a home category chip, then taps apply.
 * The intent that tap starts is either read for its SearchDTO or used to build
 * MatchesSearchActivity, whose rows are read as joined text. Helpers drag range-bar thumbs with
 * synthetic touches and pick from spinners and searchable list dialogs, waiting through
 * StandIn.waitUntil for views that fill in after a load.
 */
package com.fenlelia

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.MatchesSearchActivity
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.fragment.BTMatchesFiltersFragment
import com.fenlelia.fragment.SearchBasicFragment
import com.fenlelia.fragment.SearchFragment
import com.fenlelia.model.SearchDTO
import com.fenlelia.view.AppRangeSeekbar
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Finding profiles: the matches filter sheet, the search tab (basic and by id) and the home category lists. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * The get: target puts the rule annotation on the property's getter, because JUnit only
     * accepts rules on public fields or methods, not on a Kotlin property as such.
     */
    @get:Rule
    val settle = StandIn.settle()


    /**
     * Turns a mobile number into its profile id by looking up that user's token and passing it in
     * the same "Bearer " form an Authorization header carries.
     */
    private fun pid(mobile: String): String =
            StandIn.store.profileIdForToken("Bearer " + StandIn.store.tokenFor(mobile))

    /** A male user whose basic details are then changed as given. */
    private fun man(first: String, vararg basic: Pair<String, String>): String {
        // The new user is created first so its profile id exists before the details are
        // overwritten.
        val mobile = StandIn.newUser(first, "Male")
        // Each pair becomes one string property of the object sent, so a call with no pairs sends
        // an empty object and leaves the new user's details as they were created.
        StandIn.store.saveBasic(pid(mobile), JsonObject().apply { basic.forEach { addProperty(it.first, it.second) } })
        return mobile
    }

    /**
     * Gives today's date moved back by whole years, so the person is exactly that old today:
     * born(40) is an age of 40, inside a 38 to 42 range and outside one that stops below 40.
     */
    private fun born(yearsAgo: Int): String {
        val c = Calendar.getInstance()
        c.add(Calendar.YEAR, -yearsAgo)
        // Formats the date as year-month-day, the form the store's dob field is given in.
        return SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.time)
    }

    /**
     * Only the rows currently laid out are read, and each row's texts are joined with spaces so a
     * name can be found with contains.
     */
    private fun rows(list: RecyclerView): List<String> =
            (0 until list.childCount).map { StandIn.texts(list.getChildAt(it)).joinToString(" ") }

    /** Opens the list screen [intent] asks for and waits for its first rows. */
    private fun results(intent: Intent): Pair<MatchesSearchActivity, List<String>> {
        // setup() runs the activity through create, start and resume, so its list request has been
        // started before the wait below.
        val screen = Robolectric.buildActivity(MatchesSearchActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for at least one row, so this helper only fits searches expected to find someone;
        // the not-found test reads the screen itself instead.
        StandIn.waitUntil("the profiles found") { list.childCount > 0 }
        return screen to rows(list)
    }

    /**
     * The item is matched by its displayed text; if no entry has that text, first throws and the
     * test fails at this point.
     */
    private fun pick(spinner: Spinner, item: String) {
        val at = (0 until spinner.adapter.count).first { spinner.adapter.getItem(it).toString() == item }
        spinner.setSelection(at)
    }

    /** The basic search form of [main]'s search tab, once it is shown. */
    private fun basicSearch(main: MainActivity): SearchBasicFragment {
        // The search tab creates its child fragments after the tap, so the wait is for a
        // SearchFragment whose basic-search fragment already has a view; the !! below relies on
        // this.
        StandIn.waitUntil("the search tab") { main.supportFragmentManager.fragments.any { it is SearchFragment && it.searchBasicFragment?.view != null } }
        return main.supportFragmentManager.fragments.filterIsInstance<SearchFragment>()[0].searchBasicFragment!!
    }

    /** Drags a thumb of [bar] from the value [from] to the value [to], as a finger does. */
    private fun drag(bar: AppRangeSeekbar, from: Int, to: Int) {
        // valueToX is private to AppRangeSeekbar, so it is fetched by reflection and made
        // accessible, letting the touches land exactly where a given value sits on the bar.
        val x = AppRangeSeekbar::class.java.getDeclaredMethod("valueToX", Float::class.javaPrimitiveType).apply { isAccessible = true }
        fun at(value: Int) = x.invoke(bar, value.toFloat()) as Float
        // Touches are made at half the bar's height so the thumbs are hit vertically as well.
        val y = bar.height / 2f
        val down = SystemClock.uptimeMillis()
        // Down at the starting value, then move and up at the target, all sharing one down time as
        // one gesture does; from must be where a thumb currently rests or no thumb is grabbed.
        for ((action, value) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to))
            bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at(value), y, 0))
    }

    /** Picks [item] in the list dialog a state or city field opens. */
    private fun choose(field: View, item: String) {
        // Clicking the field opens a pick-list dialog, which is then the latest dialog shown.
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog holds one of two lists by id; the one with an adapter set is the live one.
        val list = listOf(R.id.recyclerView, R.id.recyclerView_).map { dialog.findViewById<RecyclerView>(it) }.first { it.adapter != null }
        // Typing in the dialog's search box narrows the list, so the wait below lasts until the
        // filtered row for the item is laid out.
        dialog.findViewById<TextView>(R.id.editTextSearch).text = item
        StandIn.waitUntil("$item listed") { (0 until list.childCount).any { StandIn.texts(list.getChildAt(it)).contains(item) } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { StandIn.texts(it).contains(item) }.performClick()
    }

    /**
     * Two men differ only in marital status; filtering on Widowed must list the widowed man and
     * leave out the other.
     */
    @Test
    fun theFilterSheetSearchesTheMatches() {
        val me = StandIn.newUser("Asha", "Female")
        man("Wasim", "maritalStatus" to "Widowed")
        man("Nitin")
        val main = Robolectric.buildActivity(MainActivity::class.java, StandIn.signIn(me)).setup().get()
        // the log-in opens the Profiles tab, whose filter icon shows
        StandIn.waitUntil("the filter icon") { main.imageViewFilter!!.isShown }
        main.imageViewFilter!!.performClick()
        val sheet = StandIn.sheet(main, BTMatchesFiltersFragment::class.java).requireView()
        pick(sheet.findViewById(R.id.spinnerMaritalStatus), "Widowed")
        sheet.findViewById<View>(R.id.buttonApply).performClick()
        // nextScreen yields the intent the apply tap started, which is then used to open the
        // results screen.
        val (_, found) = results(StandIn.nextScreen(main))
        // The rows are passed as the assertion message so a failure shows what was actually
        // listed.
        assertTrue(found.toString(), found[0].contains("Wasim"))
        assertFalse(found.toString(), found.any { it.contains("Nitin") })
    }

    @Test
    fun basicSearchFindsTheProfilesWithinTheBarsAndPlaces() {
        val me = StandIn.newUser("Meera", "Female")
        // Spread into each call with *, so the men it is given share one current state and city.
        val place = arrayOf("currentState" to "Goa", "currentCity" to "Margao")
        // Only this man fits all the filters set below; each of the next three misses in exactly
        // one respect: height 170, age 30, or no place.
        man("Fateh", "dob" to born(40), "height" to "190", *place)
        man("Gagan", "dob" to born(40), "height" to "170", *place)
        man("Harsh", "dob" to born(30), "height" to "190", *place)
        man("Ishaan", "dob" to born(40), "height" to "190")
        val main = Robolectric.buildActivity(MainActivity::class.java, StandIn.signIn(me)).setup().get()
        main.findViewById<View>(R.id.navigation_search).performClick()
        val basic = basicSearch(main)
        val form = basic.requireView()
        pick(form.findViewById(R.id.spinnerEducation), "B.E. / B.Tech")
        val age = form.findViewById<AppRangeSeekbar>(R.id.seekBarAge)
        // The lower age thumb moves 25 to 38 and the upper 45 to 42, leaving 38 to 42, which
        // admits the 40-year-olds but not the 30-year-old.
        drag(age, 25, 38)
        drag(age, 45, 42)
        val height = form.findViewById<AppRangeSeekbar>(R.id.seekBarHeight)
        // The upper height thumb is raised to 195 first, then the lower one moved from 137 to 185,
        // so the range 185 to 195 admits 190 but not 170.
        drag(height, 182, 195)
        drag(height, 137, 185)
        // The label keeps a leading space before the number.
        assertEquals(" 38 Yrs", form.findViewById<TextView>(R.id.textViewMinAge).text.toString())
        choose(form.findViewById(R.id.editTextCurrentState), "Goa")
        // Choosing a state starts a load shown by the wait dialog; the city list is only ready
        // once that dialog is closed.
        StandIn.waitUntil("the cities of Goa") { basic.mWaitDialog?.isShowing == false }
        choose(form.findViewById(R.id.editTextCurrentCity), "Margao")
        form.findViewById<View>(R.id.buttonApply).performClick()
        val (screen, found) = results(StandIn.nextScreen(main))
        // A basic search titles the results screen with the search-results string, unlike a
        // category list, which shows its own label.
        assertEquals(screen.getString(R.string.hint_search_results), screen.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        assertTrue(found.toString(), found[0].contains("Fateh"))
        assertFalse(found.toString(), found.any { it.contains("Gagan") || it.contains("Harsh") || it.contains("Ishaan") })
    }

    @Test
    fun clearPutsTheBarsBackForTheSearchToo() {
        val main = Robolectric.buildActivity(MainActivity::class.java, StandIn.signIn(StandIn.newUser("Tanvi", "Female"))).setup().get()
        main.findViewById<View>(R.id.navigation_search).performClick()
        val form = basicSearch(main).requireView()
        drag(form.findViewById(R.id.seekBarAge), 25, 38)
        drag(form.findViewById(R.id.seekBarHeight), 182, 195)
        // Clear must put the age bar back to 25 and 45 and send both heights as empty strings, not
        // the dragged values.
        form.findViewById<View>(R.id.textViewClear).performClick()
        form.findViewById<View>(R.id.buttonApply).performClick()
        // The apply tap puts the search into the "model" extra as a parcelable SearchDTO.
        val sent = StandIn.nextScreen(main).getParcelableExtra<SearchDTO>("model")!!
        assertEquals(listOf<Any?>(25, 45, "", ""), listOf(sent.minAge, sent.maxAge, sent.minHeight, sent.maxHeight))
    }

    /**
     * With no drag, the filter sheet and the search form must each send the 25 and 45 their age
     * labels show.
     */
    @Test
    fun withoutADragBothFormsSendTheAgesTheirBarsShow() {
        val main = Robolectric.buildActivity(MainActivity::class.java, StandIn.signIn(StandIn.newUser("Geeta", "Female"))).setup().get()
        StandIn.waitUntil("the filter icon") { main.imageViewFilter!!.isShown }
        main.imageViewFilter!!.performClick()
        val sheet = StandIn.sheet(main, BTMatchesFiltersFragment::class.java).requireView()
        assertEquals(" 25 Yrs", sheet.findViewById<TextView>(R.id.textViewMinAge).text.toString())
        sheet.findViewById<View>(R.id.buttonApply).performClick()
        val filtered = StandIn.nextScreen(main).getParcelableExtra<SearchDTO>("model")!!
        assertEquals(listOf(25, 45), listOf(filtered.minAge, filtered.maxAge))
        main.findViewById<View>(R.id.navigation_search).performClick()
        val form = basicSearch(main).requireView()
        assertEquals(" 45 Yrs", form.findViewById<TextView>(R.id.textViewMaxAge).text.toString())
        form.findViewById<View>(R.id.buttonApply).performClick()
        val searched = StandIn.nextScreen(main).getParcelableExtra<SearchDTO>("model")!!
        assertEquals(listOf(25, 45), listOf(searched.minAge, searched.maxAge))
    }

    @Test
    fun searchByIdNeedsAnMjIdAndOpensThatProfile() {
        val me = StandIn.newUser("Nisha", "Female")
        val other = pid(man("Irfan"))
        val main = Robolectric.buildActivity(MainActivity::class.java, StandIn.signIn(me)).setup().get()
        main.findViewById<View>(R.id.navigation_search).performClick()
        // Same wait as in basicSearch, but for the search-by-id fragment, whose view must exist
        // before its form is read.
        StandIn.waitUntil("the search tab") { main.supportFragmentManager.fragments.any { it is SearchFragment && it.searchByProfileIdFragment?.view != null } }
        val form = main.supportFragmentManager.fragments.filterIsInstance<SearchFragment>()[0].searchByProfileIdFragment!!.requireView()
        // The profile id without its first two characters must be refused with the
        // valid-profile-id banner.
        form.findViewById<TextView>(R.id.editTextSearchView).text = other.substring(2)
        form.findViewById<View>(R.id.buttonApply).performClick()
        assertEquals(main.getString(R.string.error_valid_profile_id_is_required), StandIn.banner(main))
        // The same id in lower case must be accepted and open that user's profile.
        form.findViewById<TextView>(R.id.editTextSearchView).text = other.toLowerCase(Locale.ENGLISH)
        form.findViewById<View>(R.id.buttonApply).performClick()
        val profile = Robolectric.buildActivity(UserProfileDetailsActivity::class.java, StandIn.nextScreen(main)).setup().get()
        StandIn.waitUntil("the profile") { profile.findViewById<TextView>(R.id.textViewUserName).text.contains("Irfan") }
    }

    @Test
    fun aHomeCategoryListsItsProfiles() {
        val me = StandIn.newUser("Pooja", "Female")
        // Only this man is marked paid, so the premium category must list him and not the other.
        StandIn.store.setPaid(pid(man("Jatin")), true)
        man("Kunal")
        val main = Robolectric.buildActivity(MainActivity::class.java, StandIn.signIn(me)).setup().get()
        main.findViewById<View>(R.id.navigation_home).performClick()
        val label = main.getString(R.string.hint_premium_profiles_cap)
        var chip: View? = null
        // The menu list may not exist yet, hence the safe call; chip is set inside the wait so the
        // matching row can be clicked once it appears.
        StandIn.waitUntil("the category chips") {
            val menu = main.findViewById<RecyclerView>(R.id.recyclerViewHomeMenu)
            chip = menu?.let { m -> (0 until m.childCount).map { m.getChildAt(it) }.firstOrNull { StandIn.texts(it).contains(label) } }
            chip != null
        }
        chip!!.performClick()
        val (screen, found) = results(StandIn.nextScreen(main))
        assertEquals(label, screen.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        assertTrue(found.toString(), found[0].contains("Jatin"))
        assertFalse(found.toString(), found.any { it.contains("Kunal") })
    }
    @Test
    fun theFilterSheetAsksForAStateBeforeACity() {
        val main = Robolectric.buildActivity(MainActivity::class.java, StandIn.signIn(StandIn.newUser("Rekha", "Female"))).setup().get()
        main.imageViewFilter!!.performClick()
        val sheet = StandIn.sheet(main, BTMatchesFiltersFragment::class.java).requireView()
        sheet.findViewById<View>(R.id.editTextCurrentCity).performClick()
        // The banner is shown in the sheet dialog's own window, found by its "sneaker" tag, not in
        // the activity's window.
        val banner = ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<TextView>("sneaker")
        assertEquals(main.getString(R.string.hint_please_select_current_state_first), banner.text.toString())
    }

    @Test
    fun aSearchNobodyMatchesShowsNotFound() {
        val main = Robolectric.buildActivity(MainActivity::class.java, StandIn.signIn(StandIn.newUser("Sapna", "Female"))).setup().get()
        main.imageViewFilter!!.performClick()
        val sheet = StandIn.sheet(main, BTMatchesFiltersFragment::class.java).requireView()
        val age = sheet.findViewById<AppRangeSeekbar>(R.id.seekBarAge)
        // The upper thumb goes to 80 before the lower one is moved to 79; together they leave 79
        // to 80, an age range no seeded user falls in.
        drag(age, 45, 80)
        drag(age, 25, 79)
        sheet.findViewById<View>(R.id.buttonApply).performClick()
        val screen = Robolectric.buildActivity(MatchesSearchActivity::class.java, StandIn.nextScreen(main)).setup().get()
        // With no results the list stays empty, so instead of the results helper the wait is for
        // the not-found layout to become visible.
        StandIn.waitUntil("the not-found notice") { screen.findViewById<View>(R.id.relativeLayoutNotFound).visibility == View.VISIBLE }
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.recyclerView).childCount)
    }
}
