/*
 * A screen that fills its toolbar title and body text from string resources and gives the toolbar
 * an up arrow that behaves like the back key. onCreate must call setContentView before
 * setUpActionBar and setUpDataWithView, because both look up views in that layout. Up and back
 * both end in onBackPressed, which finishes the screen and plays the top-to-bottom exit animation.
 */
package com.fenlelia.activity

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import com.fenlelia.R
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.util.AppAndroidUtils

import kotlinx.android.synthetic.main.activity_about_us.*

/**
 * Shows the app's about text from the string resources.
 */
class AboutUsActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        setUpActionBar()
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        textViewAboutUs.text = getString(R.string.hint_about_us_text)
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
            toolbarTitle.text = getString(R.string.hint_about_us)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Returns true for every item, including ones other than home, so the activity reports
        // each selection as handled.
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        AppAndroidUtils.startTopToBottomAnimation(this)
    }
}
