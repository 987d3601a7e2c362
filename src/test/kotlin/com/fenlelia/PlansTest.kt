/*
 * Drives the plan purchase screen and the ad enquiry and referral screens through Robolectric,
 * with data held in StandIn.store. Each test first calls signedIn, which creates a user, signs in
 * and records the profile id that later store checks use. planList opens the plan carousel.
 * checkout then taps a card's continue button and builds a CheckoutActivity from the intent the
 * carousel started. Promo tests enter a code and wait for the totals to change. Payment tests
 * check that neither opening Razorpay nor an unconfirmed success callback marks the profile paid.
 * The enquiry and referral tests check what reaches the store or the share intent.
 */
package com.fenlelia

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlelia.activity.CheckoutActivity
import com.fenlelia.activity.EnquiryFormActivity
import com.fenlelia.activity.PlanListActivity
import com.fenlelia.activity.ReferralActivity
import com.fenlelia.model.AdvertisementDTO
import com.fenlelia.model.PlanDTO
import com.fenlelia.util.AppPreferenceStorage
import com.google.gson.Gson
import com.razorpay.PaymentData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plans, checkout (promo codes, pay: unpaid), ad enquiry and referral, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlansTest {
    @get:Rule
    val settle = StandIn.settle()


    /**
     * Read through RuntimeEnvironment on each use rather than kept, since Robolectric sets up the
     * application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Empty until signedIn runs; the payment, enquiry and referral tests query the store by this
     * id, so they must sign in first.
     */
    private var profileId = ""

    private fun signedIn(first: String) {
        val mobile = StandIn.newUser(first, "Female")
        StandIn.signIn(mobile)
        // The token is looked up with the "Bearer " prefix put in front of it, the form
        // profileIdForToken is given throughout these tests.
        profileId = StandIn.store.profileIdForToken("Bearer " + StandIn.store.tokenFor(mobile))
    }

    /** The plan list as AppBaseActivity.openPlanActivity opens it, once its carousel is filled. */
    private fun planList(): PlanListActivity {
        val intent = Intent(app, PlanListActivity::class.java).putExtra("is_from_deep_linking", false)
        val plans = Robolectric.buildActivity(PlanListActivity::class.java, intent).setup().get()
        // checkout() searches the carousel's laid-out children, so this wait keeps it from running
        // before at least one card exists.
        StandIn.waitUntil("the plans") { plans.findViewById<RecyclerView>(R.id.carousel_view).childCount > 0 }
        return plans
    }

    /** Taps "continue" on the card of [plan]; returns the checkout screen it opens. */
    private fun checkout(plan: String): CheckoutActivity {
        val plans = planList()
        val carousel = plans.findViewById<RecyclerView>(R.id.carousel_view)
        // Only children currently laid out are searched, and first throws NoSuchElementException
        // when no card shows the plan name, which fails the test.
        val card = (0 until carousel.childCount).map { carousel.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.textViewPlanName).text == plan }
        card.findViewById<View>(R.id.buttonContinue).performClick()
        // The intent the plan list started is replayed into a CheckoutActivity, so its "model"
        // extra is the PlanDTO the tapped card carried.
        val next = StandIn.nextScreen(plans)
        return Robolectric.buildActivity(CheckoutActivity::class.java, next).setup().get()
    }

    /**
     * Converting to String lets assertEquals compare with string literals, which a CharSequence
     * such as spanned text would not equal.
     */
    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun applyCode(checkout: CheckoutActivity, code: String) {
        checkout.findViewById<View>(R.id.checkBoxApplyPromoCode).performClick()
        checkout.findViewById<TextView>(R.id.editTextPromoCode).text = code
        checkout.findViewById<View>(R.id.textViewApplyPromocode).performClick()
    }

    @Test
    fun thePlanCarouselShowsTheServersPlansAndAPlanOpensItsCheckout() {
        signedIn("Anita")
        val plans = planList()
        val carousel = plans.findViewById<RecyclerView>(R.id.carousel_view)
        // The adapter's count covers every plan, while childCount covers only the views laid out.
        assertEquals(3, carousel.adapter!!.itemCount)
        assertTrue(StandIn.texts(carousel).containsAll(listOf("Silver", "Gold", "Platinum")))

        val checkout = checkout("Silver")
        assertEquals("Silver", checkout.intent.getParcelableExtra<PlanDTO>("model")!!.planName)
        // For the total checked next: 1500 - 300 = 1200, 9 % of 1200 is 108 for each tax, and 1200
        // + 108 + 108 = 1416.
        assertEquals("Silver", text(checkout, R.id.textViewPlanName))
        // 1500 less the plan's 300 discount, plus 9 % CGST and 9 % SGST
        assertEquals("₹ 1416", text(checkout, R.id.textViewTotal))
    }

    @Test
    fun aPromoCodeRecomputesTheTotalsAndRemovingItRestoresThem() {
        signedIn("Bela")
        val checkout = checkout("Silver")
        applyCode(checkout, "WELCOME10")
        // The wait ends as soon as any total other than the starting 1416 shows; the exact figure
        // is asserted after it.
        StandIn.waitUntil("the code applied") { text(checkout, R.id.textViewTotal) != "₹ 1416" }
        // 10 % off 1200 is 120; 1080 plus 97.20 CGST and 97.20 SGST
        assertEquals("₹ 1274.4", text(checkout, R.id.textViewTotal))
        // The tax lines are matched with two decimals ("97.20") while the total is matched as
        // "1274.4".
        assertEquals("₹ 97.20", text(checkout, R.id.textViewCGST))
        // The saving adds the plan's 300 discount to the code's 120, giving 420.
        assertEquals("You will save ₹ 420 on this subscription", text(checkout, R.id.textViewDiscount))
        assertEquals(checkout.getString(R.string.hint_promocode_applied_successfully), StandIn.banner(checkout))

        checkout.findViewById<View>(R.id.textViewRemovePromocode).performClick()
        StandIn.waitUntil("the code removed") { text(checkout, R.id.textViewTotal) == "₹ 1416" }
        assertEquals(View.GONE, checkout.findViewById<View>(R.id.textViewDiscount).visibility)
        assertEquals(View.VISIBLE, checkout.findViewById<View>(R.id.llPromCode).visibility)
    }

    @Test
    fun anUnknownPromoCodeShowsItsErrorAndKeepsTheTotals() {
        signedIn("Chitra")
        val checkout = checkout("Gold")
        // Gold's total is captured before the code is tried, so the test needs no figure for that
        // plan.
        val total = text(checkout, R.id.textViewTotal)
        applyCode(checkout, "NOSUCHCODE")
        StandIn.waitUntil("the error") { StandIn.banner(checkout) != null }
        assertEquals("This coupon code is not valid", StandIn.banner(checkout))
        assertEquals(total, text(checkout, R.id.textViewTotal))
        assertEquals(View.GONE, checkout.findViewById<View>(R.id.flPromocodeApplied).visibility)
    }

    @Test
    fun payOpensRazorpaysCheckoutAndTheUserStaysUnpaid() {
        signedIn("Deepa")
        val checkout = checkout("Platinum")
        checkout.findViewById<View>(R.id.buttonPay).performClick()
        val razorpay = StandIn.nextScreen(checkout)
        // Only the class name of the started component is compared; Razorpay's activity itself is
        // never built.
        assertEquals("com.razorpay.CheckoutActivity", razorpay.component!!.className)
        // Opening the payment screen alone leaves the store's paid flag unset.
        assertFalse(StandIn.store.isPaid(profileId))
    }

    @Test
    fun aPaymentTheServerDoesNotConfirmLeavesTheUserUnpaid() {
        signedIn("Esha")
        val checkout = checkout("Silver")
        // The Razorpay success callback is called directly with a payment id the store never
        // issued and an empty PaymentData, so the outcome rests on the server's confirmation.
        checkout.onPaymentSuccess("pay_made_up", PaymentData())
        StandIn.waitUntil("the refusal") { StandIn.banner(checkout) != null }
        assertEquals("The payment could not be confirmed; your plan is unchanged", StandIn.banner(checkout))
        assertFalse(StandIn.store.isPaid(profileId))
        // Parses the user model kept in AppPreferenceStorage, so the local copy must stay unpaid
        // as well as the store's.
        assertEquals(false, com.fenlelia.model.User().stringToJson(AppPreferenceStorage.getUserModel()).paid)
        assertEquals(null, shadowOf(checkout).nextStartedActivity)
    }

    private fun enquiryForm(): EnquiryFormActivity {
        // Takes the second ad of the first page of ten from the store and decodes its JSON into
        // the AdvertisementDTO the form reads from its "model" extra.
        val ad = Gson().fromJson(StandIn.store.ads(0, 10)[1], AdvertisementDTO::class.java)
        val intent = Intent(app, EnquiryFormActivity::class.java).putExtra("model", ad)
        val form = Robolectric.buildActivity(EnquiryFormActivity::class.java, intent).setup().get()
        // The form is handed back only once the ad's picture has a drawable.
        StandIn.waitUntil("the ad's picture") { form.findViewById<ImageView>(R.id.imageViewAdvertisement).drawable != null }
        return form
    }

    @Test
    fun anEnquiryReachesTheServer() {
        signedIn("Farah")
        val form = enquiryForm()
        assertTrue(StandIn.texts(form.window.decorView).containsAll(listOf("Book your photographer", "Valid till 31 Dec 2099 11:59 AM")))
        form.findViewById<TextView>(R.id.editTextMessage).text = "Please call me about packages"
        form.findViewById<View>(R.id.buttonSubmit).performClick()
        StandIn.waitUntil("the enquiry sent") { StandIn.banner(form) != null }
        assertEquals(form.getString(R.string.hint_enquiry_successfully_submitted), StandIn.banner(form))
        // A successful submit hides the button, while the empty-message test below expects it to
        // stay visible.
        assertEquals(View.GONE, form.findViewById<View>(R.id.buttonSubmit).visibility)
        assertEquals("Please call me about packages", StandIn.store.enquiries(profileId).last().get("message").asString)
    }

    @Test
    fun anEmptyEnquiryShowsItsError() {
        signedIn("Gita")
        val form = enquiryForm()
        form.findViewById<View>(R.id.buttonSubmit).performClick()
        StandIn.waitUntil("the error") { StandIn.banner(form) != null }
        assertEquals("message is required", StandIn.banner(form))
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.buttonSubmit).visibility)
        assertTrue(StandIn.store.enquiries(profileId).isEmpty())
    }

    private fun sharedText(chooser: Intent): String {
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Both share paths wrap the share intent in a chooser under EXTRA_INTENT; the !! fails the
        // test if the wrapped intent or its text is missing.
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun referralSharesTheUsersInviteCode() {
        signedIn("Hema")
        val code = StandIn.store.account(profileId).get("referralCode").asString
        val referral = Robolectric.buildActivity(ReferralActivity::class.java).setup().get()
        assertEquals(code, text(referral, R.id.textViewReferralCode))

        referral.findViewById<View>(R.id.buttonOther).performClick()
        // The space expected after the code keeps a longer code that starts with the same
        // characters from matching.
        assertTrue(sharedText(shadowOf(referral).nextStartedActivity).contains("use my invite code $code "))

        // WhatsApp: an error while it is missing, a share aimed at it once installed
        referral.findViewById<View>(R.id.buttonWhatsApp).performClick()
        assertEquals("Whatsapp not installed", StandIn.banner(referral))
        // The earlier chooser was already taken off Robolectric's queue by nextStartedActivity, so
        // null here means the WhatsApp tap started nothing.
        assertEquals(null, shadowOf(referral).nextStartedActivity)
        // The missing case has to run first, because the installed package record stays for the
        // rest of the test.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        referral.findViewById<View>(R.id.buttonWhatsApp).performClick()
        val whatsApp = shadowOf(referral).nextStartedActivity
        assertTrue(sharedText(whatsApp).contains("*$code*"))
        // Unlike the general share, the wrapped intent is aimed at the com.whatsapp package.
        assertEquals("com.whatsapp", whatsApp.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.`package`)
    }
}
