/*
 * Hands setUpDataToView to the main thread through the UI runnable, but only while the fragment
 * still has an activity; otherwise it does nothing.
 */
package com.fenlelia.fragment

internal class UpdateProfileGeneralFragmentViewCreatedRunnable(val fragment: UpdateProfileGeneralFragment) : Runnable {
    override fun run() {
        val activity = fragment.activity
        if (activity != null) {
            activity.runOnUiThread(UpdateProfileGeneralFragmentViewCreatedUiRunnable(this))
        }
    }
}
