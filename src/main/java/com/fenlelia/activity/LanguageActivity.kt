/*
 * Lets the user pick English, Hindi or Marathi, applies the locale at once and then saves the
 * choice before moving on to LauncherActivity. Each of the three row listeners sets
 * selectedLanguage, shows only its own check mark, highlights only its own row, enables the
 * continue button and calls AppLocaleManager. The continue button stores selectedLanguage in
 * preferences, so the saved code is the last row tapped, or "en" if none was.
 */
package com.fenlelia.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.fenlelia.R
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppLocaleManager
import com.fenlelia.util.AppPreferenceStorage

import kotlinx.android.synthetic.main.activity_language.*

class LanguageActivity : AppBaseActivity() {

    // Language code kept in step with the highlighted row; starts as "en".
    private var selectedLanguage = "en"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        setUpOnClickListener()
    }
    private fun setUpOnClickListener() {



        // The three row listeners differ only in code, check mark and highlighted row; each one
        // must reset the other two rows, so a new language needs changes in every listener.
        llEnglish.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            selectedLanguage = "en"
            imageViewENSelected.visibility =  View.VISIBLE
            imageViewHISelected.visibility =  View.GONE
            imageViewMRSelected.visibility =  View.GONE
            llEnglish.background = ContextCompat.getDrawable(this, R.color.light_goldenrod_yellow)
            llHindi.background = ContextCompat.getDrawable(this, R.color.white)
            llMarathi.background = ContextCompat.getDrawable(this, R.color.white)
            updateContinueButton()
            // The locale changes on every tap, not only when continue is pressed.
            setNewLocale(selectedLanguage)
        }





        llHindi.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            selectedLanguage = "hi"
            imageViewENSelected.visibility =  View.GONE
            imageViewHISelected.visibility =  View.VISIBLE
            imageViewMRSelected.visibility =  View.GONE
            llEnglish.background = ContextCompat.getDrawable(this, R.color.white)
            llHindi.background = ContextCompat.getDrawable(this, R.color.light_goldenrod_yellow)
            llMarathi.background = ContextCompat.getDrawable(this, R.color.white)
            updateContinueButton()
            setNewLocale(selectedLanguage)
        }





        llMarathi.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            selectedLanguage = "mr"
            imageViewENSelected.visibility =  View.GONE
            imageViewHISelected.visibility =  View.GONE
            imageViewMRSelected.visibility =  View.VISIBLE
            llEnglish.background = ContextCompat.getDrawable(this, R.color.white)
            llHindi.background = ContextCompat.getDrawable(this, R.color.white)
            llMarathi.background = ContextCompat.getDrawable(this, R.color.light_goldenrod_yellow)
            updateContinueButton()
            setNewLocale(selectedLanguage)
        }


        buttonContinue.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            openNextActivity()

        }

    }

    // Passes this activity as the context together with a two-letter code such as "hi".
    private fun setNewLocale(selectedLanguage: String) {
        AppLocaleManager.setNewLocale(this@LanguageActivity, selectedLanguage)

    }

    private fun openNextActivity() {
        // Saved before LauncherActivity starts; finishing afterwards drops this screen from the
        // back stack, so back will not return to it.
        AppPreferenceStorage.saveUserLanguage(selectedLanguage)
        startActivity(Intent(this@LanguageActivity, LauncherActivity::class.java))
        finish()
        AppAndroidUtils.startFwdAnimation(this)

    }

    // The new thread does nothing itself except post to the UI thread, where the button gets the
    // primary color and is enabled; repeated taps just set the same state again.
    private fun updateContinueButton() {
        Thread {
            runOnUiThread {
                buttonContinue.background = ContextCompat.getDrawable(this, R.color.colorPrimary)
                buttonContinue.isEnabled =  true
            }
        }.start()
    }
}
