/*
 * Asks the user to confirm deleting a photo and passes the answer to whoever set the Callback. The
 * framework calls onCreate (style), then onCreateDialog (window), then onCreateView (layout), then
 * onActivityCreated, which fills the texts and wires the buttons once requireView() has a view.
 * setCallback has to run before a tap for anything to be reported. callBack is a plain field, so
 * an instance the framework recreates starts without one.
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
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.fenlelia.R
import com.fenlelia.util.AppAndroidUtils

/**
 * Centered, untitled confirm dialog before a photo is deleted. Confirm reports
 * onClickSaveDetails and closes the dialog; Cancel reports onCancel.
 */
class DialogAreYouSure : DialogFragment() {

    /**
     * Null until setCallback runs. While it is null, Cancel only hides the keyboard, and Confirm
     * neither reports nor closes.
     */
    private var callBack: Callback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_are_you_sure, container, false)
    }

    fun setCallback(callBack: Callback) {
        this@DialogAreYouSure.callBack = callBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when it is called before onCreateDialog builds the dialog.
        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentTheme)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().apply {
            findViewById<TextView>(R.id.textViewTitle).text = getString(R.string.hint_delete_photo)
            findViewById<TextView>(R.id.textViewMessage).text = getString(R.string.hint_do_you_want_delete_photo)
            // The button labels stay as the shared layout draws them.
            findViewById<TextView>(R.id.textViewCancel).setOnClickListener {
                AppAndroidUtils.hideKeyboard(activity as Activity)
                // Cancel leaves closing to the callback, so the dialog stays open unless the owner
                // dismisses it.
                if (callBack != null) {
                    callBack!!.onCancel()
                }
            }
            findViewById<TextView>(R.id.textViewConfirm).setOnClickListener {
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
        // This runs here because requestFeature must come before content is added, which happens
        // after onCreateDialog returns. The transparent background lets the layout draw its own
        // frame.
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
