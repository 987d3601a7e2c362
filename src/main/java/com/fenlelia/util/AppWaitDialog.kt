/*
 * A non-cancelable "Please wait..." ProgressDialog, or one with a custom message.
 */
package com.fenlelia.util

import android.app.ProgressDialog
import android.content.Context

class AppWaitDialog : ProgressDialog {

    constructor(context: Context) : super(context) {
        this.setMessage("Please wait...")
        this.setCancelable(false)
    }

    /**
     * Here "Please wait..." becomes the title, while the message and cancelability come from the
     * caller.
     */
    constructor(context: Context, isCancelable: Boolean,message: String) : super(context) {
        this.setTitle("Please wait...")
        this.setCancelable(isCancelable)
        this.setMessage(message)
        this.setCancelable(isCancelable)
    }


}
