/*
 * Shows a dialog with the user's name and photo, a close view and an upgrade button, and reports
 * the taps to the host through Callback. onViewCreated fills in the name and hands the photo
 * string, image view and progress bar to ImageUtils. onActivityCreated wires both clicks, and each
 * one calls the Callback and then dismisses. The host must call setCallback before the user taps,
 * since both handlers do nothing beyond the hideKeyboard call while the field is null.
 */
package com.fenlelia.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar

import androidx.fragment.app.DialogFragment

import com.fenlelia.R
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppCircleImageView
import com.fenlelia.util.ImageUtils
import com.fenlelia.view.Button
import com.fenlelia.view.TextView

/**
 * Upgrade prompt with a name and photo. Unlike DialogUserContactDetails, both values may be null.
 * The defaults give the no-argument constructor that the fragment manager uses to recreate it.
 */
class DialogUserUpgradeNow(private val displayName: String? = null, private val profilePhoto: String? = null) : DialogFragment() {

    /**
     * A plain field, so after the fragment manager recreates this dialog it is null until
     * setCallback runs again.
     */
    private var callBack: Callback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_user_upgrade_now, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // displayName and profilePhoto are passed on as they are, null included. After recreation
        // through the no-argument constructor, both are null.
        requireView().findViewById<TextView>(R.id.textViewDisplayName).setText(displayName)
        ImageUtils.setUrlToAppCircleImageView(activity!!,
            profilePhoto, requireView().findViewById<AppCircleImageView>(R.id.imageViewProfileIcon),requireView().findViewById<ProgressBar>(R.id.progressBar))
    }

    fun setCallback(callBack: Callback) {
        this@DialogUserUpgradeNow.callBack = callBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is applied in onCreate so that it is in effect when onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentTheme)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().apply {
            findViewById<TextView>(R.id.imageViewClose).setOnClickListener {
                AppAndroidUtils.hideKeyboard(activity as Activity)
                if (callBack != null) {
                    callBack!!.onCancel()
                    dismiss()
                }
            }
            // Upgrade and close differ only in which Callback method they call, and both notify
            // the host before dismissing.
            findViewById<Button>(R.id.buttonUpgrade).setOnClickListener {
                AppAndroidUtils.hideKeyboard(activity as Activity)
                if (callBack != null) {
                    callBack!!.onClickSaveDetails()
                    dismiss()
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }


    interface Callback {
        fun onClickSaveDetails()
        fun onCancel()
    }
}
