/*
 * Shows the signed-in user's referral code and lets them share an invite message or open the app's
 * social pages. onCreate parses the stored user first, then sets up the toolbar, fills the views
 * and attaches the listeners, because the code label and every share text read the user field.
 * Each targeted share button builds a plain-text ACTION_SEND intent and pins it to one app package
 * once isPackageInstalled confirms that app exists; otherwise it shows an error banner through
 * SneakerUtils. The icon row opens links kept in string resources.
 */
package com.fenlelia.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.bumptech.glide.Glide
import com.fenlelia.R
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import kotlinx.android.synthetic.main.activity_referral.*

class ReferralActivity : AppBaseActivity() {

    // Nullable, so referralCode is always read with safe calls. A null user or code is
    // concatenated into the share text as the word null and leaves the code label empty.
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referral)
        user = User().stringToJson(AppPreferenceStorage.getUserModel())
        setUpActionBar()
        setUpDataWithView()
        setUpViewListener()
    }

    // Every listener hides the keyboard before starting anything. Share buttons open a chooser
    // titled Invite, while the social icons start an ACTION_VIEW intent directly.
    private fun setUpViewListener() {
        buttonWhatsApp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppAndroidUtils.hideKeyboard(this@ReferralActivity)
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                // The message is the hint_share_body resource followed by a fixed invite sentence
                // containing the referral code. This variant spells out the store package id
                // literally and wraps the code in asterisks; the other three take the id from the
                // application context's packageName.
                sharingIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.hint_share_body) + " It' helping me to find better life partner. Install from https://play.google.com/store/apps/details?id=com.fenlelia" + " to register for free & use my invite code *" +
                            user?.referralCode + "* to get a Cash Price of Rs.100 per referral"
                )
                // setPackage limits the send to that one app, so the check keeps the intent from
                // being pinned to an app that is absent.
                if (isPackageInstalled("com.whatsapp", this@ReferralActivity)) {
                    sharingIntent.setPackage("com.whatsapp")
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(Intent.createChooser(sharingIntent, "Invite"))
                } else {
                    SneakerUtils.error(this@ReferralActivity, "Whatsapp not installed")
                }
            }
        })

        // Same flow as the first button, but with a different target package and the referral code
        // without asterisks.
        buttonFacebookPost.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppAndroidUtils.hideKeyboard(this@ReferralActivity)
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.hint_share_body) + " It' helping me to find better life partner. Install from https://play.google.com/store/apps/details?id=" + FenleLiaApplication.appContext!!.packageName + " to register for free & use my invite code " +
                            user?.referralCode + " to get a Cash Price of Rs.100 per referral"
                )
                if (isPackageInstalled("com.facebook.katana", this@ReferralActivity)) {
                    sharingIntent.setPackage("com.facebook.katana")
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(Intent.createChooser(sharingIntent, "Invite"))
                } else {
                    SneakerUtils.error(this@ReferralActivity, "Facebook not installed")
                }

            }
        })

        buttonInstagramPost.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppAndroidUtils.hideKeyboard(this@ReferralActivity)
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.hint_share_body) + " It' helping me to find better life partner. Install from https://play.google.com/store/apps/details?id=" + FenleLiaApplication.appContext!!.packageName + " to register for free & use my invite code " +
                            user?.referralCode + " to get a Cash Price of Rs.100 per referral"
                )
                // When the package is missing, the chooser is skipped and the error banner names
                // the app instead.
                if (isPackageInstalled("com.instagram.android", this@ReferralActivity)) {
                    sharingIntent.setPackage("com.instagram.android")
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(Intent.createChooser(sharingIntent, "Invite"))
                } else {
                    SneakerUtils.error(this@ReferralActivity, "Instagram not installed")
                }

            }
        })

        // No package is set here, so the chooser offers any app that accepts plain-text sends, and
        // no install check is made.
        buttonOther.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppAndroidUtils.hideKeyboard(this@ReferralActivity)
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.hint_share_body) + " It' helping me to find better life partner. Install from https://play.google.com/store/apps/details?id=" + FenleLiaApplication.appContext!!.packageName + " to register for free & use my invite code " +
                            user?.referralCode + " to get a Cash Price of Rs.100 per referral"
                )
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(Intent.createChooser(sharingIntent, "Invite"))
            }
        })


        // Each social icon takes its link from a string resource, so a destination is changed in
        // resources rather than here.
        imageViewFacebook.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppAndroidUtils.hideKeyboard(this@ReferralActivity)
                val myIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.str_url_facebook)))
                startActivity(myIntent)
            }
        })


        imageViewInstagram.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppAndroidUtils.hideKeyboard(this@ReferralActivity)
                val myIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.str_url_instagram)))
                startActivity(myIntent)
            }
        })



        imageViewYoutube.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppAndroidUtils.hideKeyboard(this@ReferralActivity)
                val myIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.str_url_youtube)))
                startActivity(myIntent)
            }
        })

        imageViewLiknedIn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppAndroidUtils.hideKeyboard(this@ReferralActivity)
                val myIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.str_url_linkedin)))
                startActivity(myIntent)
            }
        })

        imageViewTwitter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppAndroidUtils.hideKeyboard(this@ReferralActivity)
                val myIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.str_url_twitter)))
                startActivity(myIntent)
            }
        })

    }


    // Probes installation by asking PackageManager for the package's info. NameNotFoundException
    // returns false, and any successful lookup returns true; the fetched info itself is unused.
    private fun isPackageInstalled(packagename: String, context: Context): Boolean {
        val pm = context.packageManager
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return true
    }


    private fun setUpDataWithView() {
        // Glide.with(this) ties the banner image load to this activity's lifecycle.
        textViewReferralCode.text = user?.referralCode
        val url = "https://assets.example/promotional/ReferNEarnDetail.png"
        Glide.with(this).load(url).into(imageViewTop)
    }

    // Uses the layout's toolbar as the action bar with a back arrow and hides the built-in title,
    // writing the heading into toolbarTitle instead. If no action bar results, the heading stays
    // unset.
    private fun setUpActionBar() {
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowTitleEnabled(false)

            toolbarTitle.text = getString(R.string.hint_share_your_invite_code)
        }

    }

    // Returns true for every item, so all menu selections count as handled. Only the home arrow
    // acts, and it delegates to onBackPressed so both exits share one path.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    // The transition helper runs after finish(), so the top-to-bottom animation accompanies
    // leaving this screen from either the system back or the toolbar arrow.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        AppAndroidUtils.startTopToBottomAnimation(this)
    }





}
