/*
 * Runs the change-password screen. It reads the mobile number from the launching intent, then
 * checks the old and new password fields when the button is tapped. It sends a ChangePassword
 * request through the shared apiHelper and closes itself shortly after a success. The content view
 * has to be set before the toolbar and listeners, because those steps reach views from that
 * layout.
 */
package com.fenlelia.activity

import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import com.fenlelia.R
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.ChangePassword
import com.fenlelia.model.CommonResponse
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.SneakerUtils
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : AppBaseActivity() {
    // Holds an empty string until getBundleData fills it in onCreate, and it is sent as the
    // request's mobile field.
    private var mobileNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        setUpToolBar()
        getBundleData()
        setUpViewListener()
    }

    private fun getBundleData() {
        // The !! throws if the launching intent has no "mobile_number" extra, so every caller must
        // supply it.
        mobileNumber = intent.getStringExtra("mobile_number")!!
    }

    private fun setUpViewListener() {
        buttonChangePassword.setOnClickListener {
            validatedEnterData()
        }
    }

    // The checks run in order and stop at the first failure, focusing the failing field. The old
    // password is only checked for emptiness, while the new one must be 4 to 100 characters long.
    // For example, "abc" (3 chars) gets the minimum-length error and "abcd" passes.
    private fun validatedEnterData() {
        val oldPassword = editTextOldPassword.text.toString()
        val newPassword = editTextPassword.text.toString()
        if (oldPassword.isEmpty()) {
            SneakerUtils.error(this, getString(R.string.error_password_old))
            editTextOldPassword.requestFocus()
            return
        }

        if (newPassword.isEmpty()) {
            SneakerUtils.error(this, getString(R.string.error_password))
            editTextPassword.requestFocus()
            return
        }

        if (newPassword.length < 4) {
            SneakerUtils.error(this, getString(R.string.error_password_minimum))
            editTextPassword.requestFocus()
            return
        }

        if (newPassword.length > 100) {
            SneakerUtils.error(this, getString(R.string.error_password_maximum))
            editTextPassword.requestFocus()
            return
        }
        val changePassword = ChangePassword()
        changePassword.mobile = mobileNumber
        changePassword.currentPassword = oldPassword
        changePassword.newPassword = newPassword
        // When this check is false, no request is sent and this method shows nothing itself.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            AppAndroidUtils.hideKeyboard(this)
            callChangePasswordAPI(changePassword)
        }
    }

    private fun callChangePasswordAPI(changePassword: ChangePassword) {
        // The dialog is shown before the request, and both callbacks below hide it again.
        showWaitDialog()
        FenleLiaApplication.apiHelper!!.postChangePassword(object : BaseAPIHelperAuth.OnRequestComplete<CommonResponse> {
            override fun onSuccess(response: CommonResponse) {
                hideWaitDialog()
                SneakerUtils.success(
                    this@ChangePasswordActivity,
                    getString(R.string.hint_password_successfully)
                )
                // The screen closes 500 ms after the success message is shown, through the same
                // back path as the toolbar arrow.
                Handler().postDelayed({ onBackPressed() }, 500)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                SneakerUtils.error(this@ChangePasswordActivity, errorMessage)
            }
        }, changePassword)
    }

    private fun setUpToolBar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let { it ->
            it.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
            toolbarTitle.text = getString(R.string.hint_change_password)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home arrow goes through onBackPressed, so it gets the same finish and
        // top-to-bottom animation as the back key.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // The close animation is applied after finish so it covers leaving this screen.
        super.onBackPressed()
        finish()
        AppAndroidUtils.startTopToBottomAnimation(this)
    }

}
