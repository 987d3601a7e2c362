/*
 * Shows one advertisement passed as a parcelable "model" extra and lets the user send an enquiry
 * about it. getBundleData loads the advertisement before the action bar, view binding and listener
 * are set up, because all three read advertisementDTO. The collapsing toolbar shows the
 * advertisement title only while it is fully collapsed. A successful enquiry clears the message
 * and hides the submit button.
 */
package com.fenlelia.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.fenlelia.R
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.AdvertisementDTO
import com.fenlelia.model.EnquiryDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.SneakerUtils
import kotlinx.android.synthetic.main.activity_enquiry_form.*

class EnquiryFormActivity : AppBaseActivity() {
    // This empty instance is replaced in getBundleData before any view reads it.
    private var advertisementDTO = AdvertisementDTO()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enquiry_form)
        AppAndroidUtils.changeStatusBarColor(this)
        getBundleData()
    }

    private fun getBundleData() {
        // The !! throws if the launching intent has no "model" extra.
        advertisementDTO = intent.getParcelableExtra("model")!!
        setUpActionBar()
        setUpDataWithView()
        setUpViewListener()
    }

    private fun setUpViewListener() {
        buttonSubmit.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            callEnquiryAPI()
        }
    }

    // The message is sent exactly as typed, with no length or emptiness check.
    private fun callEnquiryAPI() {
        val enquiry = EnquiryDTO()
        enquiry.advertisementId = advertisementDTO.id
        enquiry.message = editTextMessage.text.toString()

        FenleLiaApplication.apiHelper!!.createEnquiry(object :
            BaseAPIHelperAuth.OnRequestComplete<EnquiryDTO> {
            override fun onSuccess(response: EnquiryDTO) {
                hideWaitDialog()
                SneakerUtils.success(
                    this@EnquiryFormActivity,
                    getString(R.string.hint_enquiry_successfully_submitted)
                )

                editTextMessage.setText("")
                // Hiding the button after a success leaves no way to send a second enquiry from
                // this screen instance.
                buttonSubmit.visibility = View.GONE
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                // A failure that arrives without a message shows nothing.
                if (!errorMessage.isNullOrEmpty()) SneakerUtils.error(this@EnquiryFormActivity, errorMessage)
            }
        }, enquiry)

    }

    private fun setUpDataWithView() {
        Glide.with(this)
            .load(advertisementDTO.image)
            .into(imageViewAdvertisement)

        // Both descriptions are force-unwrapped, so the advertisement must carry non-null
        // shortDescription and description. They are rendered as HTML.
        textViewShortDescription.text =
            HtmlCompat.fromHtml(advertisementDTO.shortDescription!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
        textViewDescription.text =
            HtmlCompat.fromHtml(advertisementDTO.description!!, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // The "valid till" line is shown only when endDate is present, formatted after the hint
        // text.
        if (!advertisementDTO.endDate.isNullOrEmpty()) {
            textViewValidTill.text =
                getString(R.string.hint_valid_till) + " " + AppAndroidUtils.convertDOBInToDDMMMYYYYHHMM(
                    advertisementDTO.endDate!!
                )
            textViewValidTill.visibility = View.VISIBLE
        } else {
            textViewValidTill.visibility = View.GONE
        }
    }

    private fun setUpActionBar() {
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(true)

        // The title is a single space while expanded, and the listener below swaps it for the
        // advertisement title.
        collapsingToolbar.title = " "
        appbarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            var isShow = false
            var scrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The scroll range is read once, on the first offset callback, and cached in the
                // listener.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // verticalOffset runs from 0 (expanded) down to minus the scroll range. With a
                // range of 300, an offset of -300 gives 0 and sets the title. Then -150 clears it
                // because isShow is true, and it is not set again until fully collapsed.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.title = advertisementDTO.title
                    isShow = true
                } else if (isShow) {
                    collapsingToolbar.title = " "
                    isShow = false
                }
            }
        })

    }

    // This returns true for every item without calling super, so the activity claims all menu
    // selections.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    // The screen is finished and then animated top-to-bottom.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        AppAndroidUtils.startTopToBottomAnimation(this)
    }
}
