/*
 * Shows a support screen whose buttons hand the user off to outside apps: a WhatsApp chat, the
 * phone dialer, a feedback email and five social profile links, most of them opened with an
 * ACTION_VIEW intent built from string resources. onCreate must call setContentView before setting
 * up the listeners and toolbar, because the synthetic view properties resolve against the inflated
 * layout. Both the toolbar's up arrow and the system back key close the screen through
 * onBackPressed, which plays a top-to-bottom transition.
 */
package com.fenlelia.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import com.fenlelia.R
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage

import kotlinx.android.synthetic.main.activity_help_support.*

import java.net.URLEncoder

class HelpSupportActivity : AppBaseActivity() {

    /**
     * Filled in onCreate from the user string kept in preferences; stays null until then.
     */
    private var user : User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_support)
        // Parses the JSON string saved in preferences into a User object.
        user = User().stringToJson(AppPreferenceStorage.getUserModel())
        setUpActionBar()
        setUpDataWithView()
        setUpViewListener()

    }

    private fun setUpDataWithView() {


    }

    private fun setUpViewListener() {
        buttonWhatsApp.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            val packageManager: PackageManager = packageManager
            val intent = Intent(Intent.ACTION_VIEW)
            try {
                // The send link takes its phone number from app_feedback_call; the text parameter
                // is an empty string URL-encoded, so the chat opens with no prefilled message.
                val message =
                    "https://api.whatsapp.com/send?phone=" + getString(R.string.app_feedback_call) + "&text=" + URLEncoder.encode(
                        "",
                        "UTF-8"
                    )
                // Pinning the package means only the WhatsApp app may handle this link, not a
                // browser.
                intent.setPackage("com.whatsapp")
                intent.data = Uri.parse(message)
                // resolveActivity returns null when no installed app matches, so the tap does
                // nothing instead of throwing ActivityNotFoundException.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            } catch (e: Exception) {
                // Any exception thrown while building or launching the intent is only logged, and
                // the screen stays open.
                e.printStackTrace()
            }
        }

        buttonCall.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather than
            // placing the call; appContext must be non-null here or the !! throws.
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("tel:" + FenleLiaApplication.appContext!!.getString(R.string.app_feedback_call))
            )
            startActivity(intent)

        }


        buttonEmail.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)

            AppAndroidUtils.sendFeedback(this)

        }


        // Each social icon opens its profile URL from string resources in whichever app or browser
        // claims that link.
        imageViewFacebook.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    getString(R.string.str_url_facebook)
                )
            )
            startActivity(intent)

        }

        imageViewInstagram.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    getString(R.string.str_url_instagram)
                )
            )
            startActivity(intent)

        }



        imageViewYoutube.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    getString(R.string.str_url_youtube)
                )
            )
            startActivity(intent)

        }

        imageViewLiknedIn.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    getString(R.string.str_url_linkedin)
                )
            )
            startActivity(intent)

        }

        imageViewTwitter.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    getString(R.string.str_url_twitter)
                )
            )
            startActivity(intent)

        }



    }

    private fun setUpActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            // Swaps in a white back arrow and hides the default title so the toolbarTitle view can
            // show the support heading instead.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
            toolbarTitle.text = getString(R.string.hint_customer_support)


        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home item triggers back, yet true is returned for every item, so all menu
        // selections count as handled.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    /**
     * The transition animation is applied after finish so that it plays as this screen closes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        AppAndroidUtils.startTopToBottomAnimation(this)
    }

}
