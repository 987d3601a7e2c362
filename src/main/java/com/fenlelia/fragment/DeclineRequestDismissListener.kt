/*
 * Click listener that dismisses the dialog it was built with, whichever view is clicked.
 */
package com.fenlelia.fragment

import android.app.Dialog
import android.view.View

class DeclineRequestDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
