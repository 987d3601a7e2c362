/*
 * Lists plans in a carousel and starts checkout for the plan the user picks. onCreate reads a
 * deep-link flag and a promo code from the intent and sets up the toolbar. It then either fetches
 * all plans through the shared API helper or shows the no-internet layout. PlanAdapter reports
 * taps through onclickListener, which creates a payment for that plan's id and hands the plan, the
 * payment and the promo code to openCheckoutActivity. Back navigation depends on how the screen
 * was opened: from a deep link it goes to the main screen with history cleared, otherwise it
 * returns RESULT_CODE to the caller.
 */
package com.fenlelia.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenlelia.R
import com.fenlelia.adapter.PlanAdapter
import com.fenlelia.adapter.PlanListenerEvent
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.carousel.Carousel
import com.fenlelia.model.PaymentDTO
import com.fenlelia.model.PlanDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppConstants
import com.fenlelia.util.SneakerUtils
import kotlinx.android.synthetic.main.activity_plan_list.*

class PlanListActivity : AppBaseActivity(), PlanListenerEvent {
    // Read from the "content" extra and null when that extra is absent; passed unchanged to
    // checkout.
    private var promoCode: String? = null
    private var isDeepLinking: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_list)

        getBundleData()

        setUpActionBar()
        setUpViewListener()

        // The network check runs once, before any request; this code has no retry path once the
        // no-internet layout is shown.
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            getPlanListFromAPI()

            showNotInternetFoundLayout(false)
        } else {
            showNotInternetFoundLayout(true)
        }
    }


    private fun getBundleData() {
        isDeepLinking =
            intent!!.getBooleanExtra("is_from_deep_linking", false)

        promoCode = intent!!.getStringExtra("content")

    }

    private fun getPlanListFromAPI() {

        // Both callbacks hide the wait dialog, so it closes whether the request succeeds or fails.
        showWaitDialog()

        FenleLiaApplication.apiHelper!!.getAllPlans(object :
            BaseAPIHelperAuth.OnRequestComplete<ArrayList<PlanDTO>> {
            override fun onSuccess(result: ArrayList<PlanDTO>) {
                hideWaitDialog()
                setUpDataWithView(result)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                // A failure with a null or empty message dismisses silently, with no error shown.
                if (!errorMessage.isNullOrEmpty()) SneakerUtils.error(this@PlanListActivity, errorMessage)

            }
        })

    }

    private fun setUpDataWithView(planList: ArrayList<PlanDTO>) {
        // The spinner is hidden and the scroll view shown even when the list turns out empty.
        progressBar?.visibility = View.GONE
        scrollView?.visibility = View.VISIBLE

        if (planList.isNotEmpty()) {


            // The carousel is built only for a non-empty list; an empty list shows the not-found
            // layout instead.
            val planAdapter = PlanAdapter(this, planList, this)


            val carousel = Carousel(
                this,
                carousel_view,
                planAdapter
            )

            carousel.setOrientation(RecyclerView.HORIZONTAL,false)
            carousel.autoScroll(true,5000L,true)
            carousel.scaleView(true)
            carousel.setCurrentPosition(1)

            showResultNotFoundLayout(false)
        } else {
            showResultNotFoundLayout(true)


        }
    }


    // Invoked by PlanAdapter when a plan is chosen, and shows the wait dialog until the payment
    // request finishes.
    override fun onclickListener(planDTO: PlanDTO) {

        showWaitDialog()

        FenleLiaApplication.apiHelper!!.createPayment(object :
            BaseAPIHelperAuth.OnRequestComplete<PaymentDTO> {
            override fun onSuccess(result: PaymentDTO) {
                hideWaitDialog()
                openCheckoutActivity(planDTO, result, promoCode)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()

                if (!errorMessage.isNullOrEmpty()) SneakerUtils.error(this@PlanListActivity, errorMessage)

            }
        }, planDTO.id)
    }


    // A true value shows the no-internet layout and hides the not-found layout and the spinner;
    // false only hides the no-internet layout.
    private fun showNotInternetFoundLayout(isHide: Boolean) {
        if (isHide) {
            relativeLayoutNotFound?.visibility = View.GONE
            relativeLayoutNoInternet?.visibility = View.VISIBLE
            progressBar?.visibility = View.GONE
        } else {
            relativeLayoutNoInternet?.visibility = View.GONE
        }
    }

    // A true value shows the not-found layout and hides the no-internet one; false only hides
    // not-found.
    private fun showResultNotFoundLayout(isHide: Boolean) {
        if (isHide) {
            relativeLayoutNoInternet?.visibility = View.GONE
            relativeLayoutNotFound?.visibility = View.VISIBLE

        } else {
            relativeLayoutNotFound?.visibility = View.GONE
        }
    }

    private fun setUpActionBar() {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        // The toolbar title is set only when an action bar exists.
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
            toolbarTitle.text = getString(R.string.hint_upgrade_to_premium)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        }
        // Returns true for every item, so all menu selections are consumed here.
        return true
    }

    override fun onBackPressed() {

        // A deep-link launch may have no caller to return to, so it goes to the main screen
        // instead.
        if (isDeepLinking) {
            openMainActivityClearHistory()

        } else {
            // An empty Intent is returned with RESULT_CODE, and the exit animation runs after
            // finish.
            setResult(AppConstants.RESULT_CODE, Intent())
            finish()
            AppAndroidUtils.startTopToBottomAnimation(this)
        }

    }

    private fun setUpViewListener() {




    }


}
