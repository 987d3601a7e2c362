/*
 * Tells the user that their ID is still waiting for verification, and passes the chosen button to
 * the Callback owner. The lifecycle order is the usual one for a DialogFragment: style in
 * onCreate, window set-up in onCreateDialog, layout in onCreateView, and button wiring in
 * onActivityCreated once requireView() succeeds. While a callback is set, neither button closes
 * the dialog, so the owner decides when it goes away.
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

import androidx.fragment.app.DialogFragment

import com.fenlelia.R
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.view.Button
import com.fenlelia.view.TextView

/**
 * Centered, untitled notice that contact details open once the uploaded ID is verified. Close
 * reports onCancel and OK reports onClickSaveDetails; the caller dismisses, or the dialog itself
 * when no callback is set.
 */
class DialogPendingForVerification : DialogFragment() {

    /**
     * Held only in memory. An instance the framework recreates has none, and both buttons then
     * simply dismiss.
     */
    private var callBack: Callback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_pending_for_verification, container, false)
    }

    fun setCallback(callBack: Callback) {
        this@DialogPendingForVerification.callBack = callBack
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
                if (callBack != null) callBack!!.onCancel() else dismiss()
            }
            findViewById<Button>(R.id.buttonOk).setOnClickListener {
                AppAndroidUtils.hideKeyboard(activity as Activity)
                if (callBack != null) callBack!!.onClickSaveDetails() else dismiss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window!!
        // requestFeature has to come before the dialog's content is set, which is why it runs
        // here. The transparent background lets the layout draw its own frame.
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
