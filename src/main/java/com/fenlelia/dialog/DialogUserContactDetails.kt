/*
 * Shows a contact card filled from constructor values and reports OK or close to the host through
 * Callback. onViewCreated copies the name, email and mobile number into their text views and hands
 * the photo string, image view and progress bar to ImageUtils. onActivityCreated then wires the
 * two clicks. Each click runs the Callback method before dismissing, and does nothing beyond the
 * hideKeyboard call while no Callback is set.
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
 * Shows a name, profile photo, email and mobile number, with OK and close actions reported through
 * Callback. The defaults give the no-argument constructor that the fragment manager uses to
 * recreate the dialog, e.g. after a rotation.
 */
class DialogUserContactDetails(
    private val displayName: String = "",
    private val profilePhoto: String = "",
    private val emailId: String = "",
    private val mobileNumber: String = ""
) : DialogFragment() {

    private var callBack: Callback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_user_contact_details, container, false)
    }

    /**
     * Runs after onCreateView has returned the inflated layout, so requireView here yields that
     * same layout and does not throw.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.textViewDisplayName).setText(displayName)
        // activity!! throws if the fragment is not attached here. The photo string is passed as
        // given, even when it is the empty default.
        ImageUtils.setUrlToAppCircleImageView(activity!!,
            profilePhoto, requireView().findViewById<AppCircleImageView>(R.id.imageViewProfileIcon)
            ,requireView().findViewById<ProgressBar>(R.id.progressBar))
        requireView().findViewById<TextView>(R.id.textViewEmail).setText(emailId)
        requireView().findViewById<TextView>(R.id.textViewMobileNumber).setText(mobileNumber)
    }

    /**
     * Must be called before the user taps OK or close, because the field is not restored if the
     * fragment is recreated.
     */
    fun setCallback(callBack: Callback) {
        this@DialogUserContactDetails.callBack = callBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentTheme)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().apply {
            findViewById<TextView>(R.id.imageViewClose).setOnClickListener {
                AppAndroidUtils.hideKeyboard(activity as Activity)
                if (callBack != null) {
                    // The Callback runs before dismiss, so the host is notified while the dialog
                    // is still showing.
                    callBack!!.onCancel()
                    dismiss()
                }
            }
            findViewById<Button>(R.id.buttonOk).setOnClickListener {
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
        // The transparent window background leaves only the inflated layout visible, and CENTER
        // gravity places it in the middle of the screen.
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
