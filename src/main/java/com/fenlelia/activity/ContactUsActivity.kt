package com.fenlelia.activity

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import com.fenlelia.R
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.util.AppAndroidUtils

import kotlinx.android.synthetic.main.activity_contact_us.*

/**
 * Shows the app's phone number, mail address and website from the string resources; the layout
 * links them to the dialer, the mail app and the browser.
 */
class ContactUsActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        setUpActionBar()
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        textViewAppName.text = getString(R.string.app_name)
        textViewPhone.text = getString(R.string.app_feedback_call)
        textViewEmail.text = getString(R.string.app_feedback_mail)
        textViewWebsite.text = getString(R.string.website_link)
    }

    private fun setUpActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            actionBar.setDisplayHomeAsUpEnabled(true)
            // The custom toolbarTitle view shows the title instead of the action bar's own.
            actionBar.setDisplayShowTitleEnabled(false)
            toolbarTitle.text = getString(R.string.hint_contact_us)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        AppAndroidUtils.startTopToBottomAnimation(this)
    }
}
