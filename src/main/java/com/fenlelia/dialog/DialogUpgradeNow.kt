/*
 * Shows a centred, titleless dialog with a close view and an upgrade button, and reports each tap
 * to the host through Callback. The host registers a Callback with setCallback before showing it.
 * onCreate fixes the style, onCreateDialog prepares the window, onCreateView inflates the layout
 * and onActivityCreated wires both clicks. Each click calls the matching Callback method and then
 * dismisses, so neither view closes the dialog until a Callback is set.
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

class DialogUpgradeNow : DialogFragment() {

    /**
     * Held only in memory, so a fragment recreated by the fragment manager starts with null here
     * until setCallback is called again.
     */
    private var callBack: Callback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_upgrade_now, container, false)
    }

    fun setCallback(callBack: Callback) {
        this@DialogUpgradeNow.callBack = callBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must already be in place when onCreateDialog builds
        // the dialog.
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
