/*
 * Offers four radio buttons and an upload button, each mapped to a fixed string key that is
 * reported to the host through Callback.onClickSaveDetails. The host registers a Callback with
 * setCallback before showing the dialog, and onActivityCreated wires all six clickable views.
 * Unlike the other dialogs here, every handler dismisses first and then calls the Callback. The
 * selection handlers dismiss even when no Callback is set.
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
import com.fenlelia.view.RadioButton
import com.fenlelia.view.TextView

class DialogUploadDocument : DialogFragment() {

    private var callBack: Callback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_upload_document, container, false)
    }

    fun setCallback(callBack: Callback) {
        this@DialogUploadDocument.callBack = callBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentTheme)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().apply {
            // Close acts only when a Callback is registered: without one the tap still reaches
            // hideKeyboard, but the dialog stays open.
            findViewById<TextView>(R.id.imageViewClose).setOnClickListener {
                AppAndroidUtils.hideKeyboard(activity as Activity)
                if (callBack != null) {
                    this@DialogUploadDocument.dismiss()
                    callBack?.onCancel()
                }
            }
            // Each radio button ends the dialog on its first tap and passes its fixed key:
            // aadhar_card, voter_id, pan_card or driving_license. The ?. call skips the Callback
            // when none is set.
            findViewById<RadioButton>(R.id.radioButtonAadharCard).apply {
                setOnClickListener {
                    this@DialogUploadDocument.dismiss()
                    callBack?.onClickSaveDetails("aadhar_card")
                }
            }
            findViewById<RadioButton>(R.id.radioButtonVoterID).apply {
                setOnClickListener {
                    this@DialogUploadDocument.dismiss()
                    callBack?.onClickSaveDetails("voter_id")
                }
            }
            findViewById<RadioButton>(R.id.radioButtonPANCard).apply {
                setOnClickListener {
                    this@DialogUploadDocument.dismiss()
                    callBack?.onClickSaveDetails("pan_card")
                }
            }
            findViewById<RadioButton>(R.id.radioButtonDrivingLicense).apply {
                setOnClickListener {
                    this@DialogUploadDocument.dismiss()
                    callBack?.onClickSaveDetails("driving_license")

                }
            }

            findViewById<Button>(R.id.buttonUpload).setOnClickListener {
                this@DialogUploadDocument.dismiss()
                callBack?.onClickSaveDetails("aadhar_card")
            }
        }
    }

    /**
     * requestFeature has to be called before the dialog's content is set, which is why it runs
     * here, right after the base dialog is built and before the inflated view is attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    interface Callback {
        fun onClickSaveDetails(documentType: String)
        fun onCancel()
    }


}
