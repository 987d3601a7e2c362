/*
 * Drives a subscription checkout screen: it reads a plan and a pending payment record from the
 * launching intent, shows the subtotal, total, savings and tax rows, and lets the user apply or
 * remove a promo code through the server. Tapping Pay asks the server to create a payment order,
 * then opens the Razorpay Checkout sheet for that order. A successful result is sent back for
 * authorization, after which the account is fetched again, stored in preferences, and the app
 * returns to the main screen. The paymentDTO field is the shared state: each coupon or order
 * response replaces it, and its payment id is sent with the next call.
 */
package com.fenlelia.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.gson.Gson
import com.fenlelia.R
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.PaymentDTO
import com.fenlelia.model.PlanDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.CheckBox
import com.fenlelia.view.EditText
import com.fenlelia.view.TextView
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import org.json.JSONObject

/**
 * Implements PaymentResultWithDataListener so that Razorpay reports the outcome of the sheet
 * opened in startPayment to onPaymentSuccess or onPaymentError.
 */
class CheckoutActivity : AppBaseActivity(), PaymentResultWithDataListener {

    /**
     * Holds the code read from the edit text or the intent, and is sent with both the apply and
     * the remove calls. It becomes an empty string after a successful removal.
     */
    private var promocode: String? = null
    /**
     * Filled from the intent extra "model". Its price and discountPrice are non-null asserted when
     * displayed, so they must be set by the caller.
     */
    private var planDTO: PlanDTO = PlanDTO()
    /**
     * Replaced wholesale by every coupon and order response, so the totals and the payment id sent
     * to the next request come from the latest server reply.
     */
    private var paymentDTO: PaymentDTO = PaymentDTO()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)
        // FLAG_SECURE keeps the payment screen out of screenshots, screen recordings and the
        // recent-apps preview.
        window!!.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // Preloads Razorpay's Checkout resources so the sheet opens faster when Pay is tapped.
        Checkout.preload(applicationContext)
        setUpToolBar()
        // Must run before any listener can fire, because every handler reads planDTO and
        // paymentDTO. A missing "model" or "model_more" extra throws here.
        getBundleData()
        setupViewListener()
    }

    private fun setupViewListener() {
        // Checking the box reveals the promo entry field and its hint, and unchecking hides them.
        // Nothing is sent to the server from this handler.
        findViewById<CheckBox>(R.id.checkBoxApplyPromoCode).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AppAndroidUtils.hideKeyboard(this@CheckoutActivity)
                    if (findViewById<CheckBox>(R.id.checkBoxApplyPromoCode).isChecked) {
                        findViewById<FrameLayout>(R.id.flEditTextPromocode).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.textViewClickOnApply).visibility = View.VISIBLE
                    } else {
                        findViewById<FrameLayout>(R.id.flEditTextPromocode).visibility = View.GONE
                        findViewById<TextView>(R.id.textViewClickOnApply).visibility = View.GONE
                    }
                }
            }
        )
        findViewById<TextView>(R.id.textViewApplyPromocode).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AppAndroidUtils.hideKeyboard(this@CheckoutActivity)
                    validatedPromocode()
                }
            }
        )
        findViewById<ImageView>(R.id.textViewRemovePromocode).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AppAndroidUtils.hideKeyboard(this@CheckoutActivity)
                    // When isNetWorkAvailable returns false, the remove call is skipped and only
                    // the keyboard is hidden.
                    if (AppAndroidUtils.isNetWorkAvailable()) {
                        callRemovePromocodeAPI()
                    }
                }
            }
        )
        findViewById<Button>(R.id.buttonPay).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AppAndroidUtils.hideKeyboard(this@CheckoutActivity)
                    validatedEnterDataForPayment()
                }
            }
        )
    }

    /**
     * Copies the field into promocode before validating, so an invalid entry still overwrites the
     * previous value. Only an empty string is rejected: whitespace is not trimmed, so "  " passes
     * to the server.
     */
    private fun validatedPromocode() {
        promocode = findViewById<EditText>(R.id.editTextPromoCode).text.toString()
        if (promocode.isNullOrEmpty()) {
            SneakerUtils.error(this@CheckoutActivity, getString(R.string.error_please_enter_valid_promocode))
            return
        }
        if (AppAndroidUtils.isNetWorkAvailable()) {
            callApplyPromocodeAPI()
        }
    }

    /**
     * The only precondition for Pay is connectivity, and the server order is created from the
     * current payment id.
     */
    private fun validatedEnterDataForPayment() {
        if (AppAndroidUtils.isNetWorkAvailable()) {
            createPaymentOrder()
        }
    }

    /**
     * Renders the plan and payment amounts. The "####.##" pattern with English symbols gives no
     * grouping, at most two decimals and no trailing zeros: a price of 1200.00 shows as "1200",
     * and an amount of 59950 paise becomes 599.5 and shows as "599.5".
     */
    private fun setUpDataWithView() {
        findViewById<TextView>(R.id.textViewPlanName).text = planDTO.planName
        findViewById<TextView>(R.id.textViewPlanDuration).text = planDTO.duration.toString() + " ${getString(R.string.hint_months)}"
        val dfs = DecimalFormatSymbols(Locale.ENGLISH)
        val formatter = DecimalFormat("####.##", dfs)
        formatter.isDecimalSeparatorAlwaysShown = false
        findViewById<TextView>(R.id.textViewSubTotal).text = "${getString(R.string.hint_rupye_symbol)} ${formatter.format(planDTO.price!!)}"
        // The amount is held in paise, shown in rupees
        findViewById<TextView>(R.id.textViewTotal).text = "${getString(R.string.hint_rupye_symbol)} ${formatter.format(paymentDTO.getAmount()!!.divide(BigDecimal(100)))}"
        findViewById<TextView>(R.id.textViewSaved).text = getString(R.string.hint_saved) + " ${getString(R.string.hint_rupye_symbol)} ${formatter.format(planDTO.discountPrice!!)}"
        // A tax row is shown only when its value is strictly positive. The value is printed with
        // BigDecimal.toString rather than the formatter, so 45.00 appears as "45.00". A null CGST
        // or SGST throws.
        if (paymentDTO.getCGST()!!.compareTo(BigDecimal.ZERO) > 0) {
            findViewById<LinearLayout>(R.id.llCGST).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewCGST).text = "${getString(R.string.hint_rupye_symbol)} " + paymentDTO.getCGST().toString()
        } else {
            findViewById<LinearLayout>(R.id.llCGST).visibility = View.GONE
        }
        if (paymentDTO.getSGST()!!.compareTo(BigDecimal.ZERO) > 0) {
            findViewById<LinearLayout>(R.id.llSGST).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewSGST).text = "${getString(R.string.hint_rupye_symbol)} " + paymentDTO.getSGST().toString()
        } else {
            findViewById<LinearLayout>(R.id.llSGST).visibility = View.GONE
        }
    }

    /**
     * Builds the Razorpay options from the server-created order. Passing order_id lets the success
     * callback return the matching order id and signature for authorization.
     */
    private fun startPayment() {

        val activity: Activity = this@CheckoutActivity

        val co = Checkout()

        try {
            val options = JSONObject()
            options.put("name", paymentDTO.getName())
            options.put("description", paymentDTO.getDescription())
            options.put("currency", "INR")
            options.put("amount", paymentDTO.getAmount())
            options.put("order_id", paymentDTO.getOrderId())

            val prefill = JSONObject()
            // With org.json, putting a null value removes the key, so a missing email or mobile is
            // simply left out of the prefill.
            prefill.put("email", paymentDTO.getPrefill()?.email)
            prefill.put("contact", paymentDTO.getPrefill()?.mobile)

            options.put("prefill", prefill)

            options.put("theme", paymentDTO.getTheme())

            // Dismisses the wait dialog raised by createPaymentOrder so it does not sit over the
            // Checkout sheet.
            hideWaitDialog()

            co.open(activity, options)
        } catch (e: Exception) {
            SneakerUtils.error(this@CheckoutActivity, getString(R.string.hint_we_apologize_for_the_inconvenience))
            e.printStackTrace()
        }
    }

    override fun onPaymentError(code: Int, razorpayPaymentId: String?, paymentData: PaymentData?) {
        SneakerUtils.error(this@CheckoutActivity, razorpayPaymentId!!)
    }

    /**
     * Forwards the payment id, order id and signature to paymentsAuthorize. The wait dialog stays
     * up through callAccountAPI, which hides it; if authorization fails, the dialog is hidden here
     * instead.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?) {
        showWaitDialog()
        val requestDTO = PaymentDTO()
        requestDTO.setRazorpayPaymentId(razorpayPaymentId)
        requestDTO.setRazorpayOrderId(paymentData?.orderId)
        requestDTO.setRazorpaySignature(paymentData?.signature)
        FenleLiaApplication.getApiHelper()!!.paymentsAuthorize(object : BaseAPIHelperAuth.OnRequestComplete<PaymentDTO> {
            override fun onSuccess(response: PaymentDTO) {
                callAccountAPI()
            }

            override fun onFailure(error: String?, errorCode: Int) {
                hideWaitDialog()
                // A null or empty error hides the dialog without any message, a pattern repeated
                // in every failure callback below.
                if (!error.isNullOrEmpty()) {
                    SneakerUtils.error(this@CheckoutActivity, error)
                }
            }
        }, requestDTO)
    }

    /**
     * Sends the current payment id. The response replaces paymentDTO, so startPayment uses the
     * server's order id and amount, which already include any applied promo code.
     */
    private fun createPaymentOrder() {
        showWaitDialog()
        FenleLiaApplication.getApiHelper()!!.createPaymentOrder(object : BaseAPIHelperAuth.OnRequestComplete<PaymentDTO> {
            override fun onSuccess(response: PaymentDTO) {
                paymentDTO = response
                startPayment()
            }

            override fun onFailure(error: String?, errorCode: Int) {
                hideWaitDialog()
                if (!error.isNullOrEmpty()) {
                    SneakerUtils.error(this@CheckoutActivity, error)
                }
            }
        }, paymentDTO.getPaymentId())
    }

    /**
     * Runs only after authorization succeeds. The refreshed user is serialized with Gson and
     * saved, so later screens read the updated account from preferences.
     */
    private fun callAccountAPI() {
        FenleLiaApplication.getApiHelper()!!.getAccount(object : BaseAPIHelperAuth.OnRequestComplete<User> {
            override fun onSuccess(response: User) {
                hideWaitDialog()
                SneakerUtils.success(this@CheckoutActivity, getString(R.string.hint_payment_successfully_recevied))
                val gson = Gson()
                val jsonUser = gson.toJson(response)
                AppPreferenceStorage.saveUserDetails(jsonUser)
                // The one-second delay leaves the success message visible before
                // openMainActivityClearHistory navigates away.
                Handler().postDelayed({
                    openMainActivityClearHistory()
                }, 1000)
            }

            override fun onFailure(error: String?, errorCode: Int) {
                hideWaitDialog()
                if (!error.isNullOrEmpty()) {
                    SneakerUtils.error(this@CheckoutActivity, error)
                }
            }
        })
    }

    /**
     * Sends the payment id together with promocode. On success, the new paymentDTO drives the
     * totals through setUpDataWithView.
     */
    private fun callApplyPromocodeAPI() {
        val dfs = DecimalFormatSymbols(Locale.ENGLISH)
        val formatter = DecimalFormat("####.##", dfs)
        formatter.isDecimalSeparatorAlwaysShown = false
        showWaitDialog()
        FenleLiaApplication.getApiHelper()!!.applyCouponCode(object : BaseAPIHelperAuth.OnRequestComplete<PaymentDTO> {
            override fun onSuccess(response: PaymentDTO) {
                paymentDTO = response
                hideWaitDialog()
                SneakerUtils.success(this@CheckoutActivity, getString(R.string.hint_promocode_applied_successfully))
                findViewById<LinearLayout>(R.id.llPromCode).visibility = View.GONE
                findViewById<TextView>(R.id.textViewClickOnApply).visibility = View.GONE
                findViewById<FrameLayout>(R.id.flPromocodeApplied).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewDiscount).visibility = View.VISIBLE
                // The saving shown is the promo discount plus the plan's discountPrice. For
                // example, a discount of 100 and a discountPrice of 250 give "350". discountPrice
                // goes through toString into BigDecimal, so the sum does not depend on its numeric
                // type.
                findViewById<TextView>(R.id.textViewDiscount).text = "${getString(R.string.hint_you_will_save)} ${getString(R.string.hint_rupye_symbol)} ${formatter.format(response.getPromocodeDiscount()!!.add(BigDecimal(planDTO.discountPrice!!.toString())))} ${getString(R.string.hint_on_this_subscription)}"
                findViewById<TextView>(R.id.textViewPromocodeApplied).text = "${findViewById<EditText>(R.id.editTextPromoCode).text} ${getString(R.string.hint_applied)}"
                setUpDataWithView()
            }

            override fun onFailure(error: String?, errorCode: Int) {
                hideWaitDialog()
                if (!error.isNullOrEmpty()) {
                    SneakerUtils.error(this@CheckoutActivity, error)
                }
            }
        }, paymentDTO.getPaymentId(), promocode)
    }

    /**
     * Arguments are evaluated at call time, so the code being removed is sent before promocode is
     * cleared in onSuccess.
     */
    private fun callRemovePromocodeAPI() {
        showWaitDialog()
        FenleLiaApplication.getApiHelper()!!.removeCouponCode(object : BaseAPIHelperAuth.OnRequestComplete<PaymentDTO> {
            override fun onSuccess(response: PaymentDTO) {
                paymentDTO = response
                hideWaitDialog()
                SneakerUtils.success(this@CheckoutActivity, getString(R.string.hint_promocode_removed_successfully))
                // Restores the entry layout and hides the applied banner and discount line,
                // reversing what the apply callback set.
                findViewById<LinearLayout>(R.id.llPromCode).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewClickOnApply).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.flPromocodeApplied).visibility = View.GONE
                findViewById<TextView>(R.id.textViewDiscount).visibility = View.GONE
                promocode = ""
                findViewById<EditText>(R.id.editTextPromoCode).setText("")
                setUpDataWithView()
            }

            override fun onFailure(error: String?, errorCode: Int) {
                hideWaitDialog()
                if (!error.isNullOrEmpty()) {
                    SneakerUtils.error(this@CheckoutActivity, error)
                }
            }
        }, paymentDTO.getPaymentId(), promocode)
    }

    /**
     * Reads the extras "model", "model_more" and "content", then renders the amounts at once. A
     * preset code only fills the field; it is not applied until the user taps apply.
     */
    private fun getBundleData() {
        planDTO = intent?.getParcelableExtra<PlanDTO>("model")!!
        paymentDTO = intent?.getParcelableExtra<PaymentDTO>("model_more")!!
        promocode = intent?.getStringExtra("content")
        setUpDataWithView()
        if (!promocode.isNullOrEmpty()) {
            // Setting isChecked in code does not call the box's OnClickListener, so the field
            // visibility is set by hand just below.
            findViewById<CheckBox>(R.id.checkBoxApplyPromoCode)?.isChecked = true
            findViewById<EditText>(R.id.editTextPromoCode)?.setText(promocode)
            if (findViewById<CheckBox>(R.id.checkBoxApplyPromoCode).isChecked) {
                findViewById<FrameLayout>(R.id.flEditTextPromocode)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewClickOnApply)?.visibility = View.VISIBLE
            } else {
                findViewById<FrameLayout>(R.id.flEditTextPromocode)?.visibility = View.GONE
                findViewById<TextView>(R.id.textViewClickOnApply)?.visibility = View.GONE
            }
        }
    }

    private fun setUpToolBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's up arrow goes through onBackPressed, so it finishes the activity with the
        // same exit animation as the back button.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // Runs after finish so that the top-to-bottom transition replaces the default one for this
        // exit.
        AppAndroidUtils.startTopToBottomAnimation(this)
    }
}
