/*
 * If the fragment still has an activity, posts setUpDataToView to the main thread through the UI
 * runnable; once detached, it does nothing.
 */
package com.fenlelia.fragment

internal class UpdateProfileDesiredPartnerFragmentViewCreatedRunnable(val fragment: UpdateProfileDesiredPartnerFragment) : Runnable {
    override fun run() {
        val activity = fragment.activity
        if (activity != null) {
            activity.runOnUiThread(UpdateProfileDesiredPartnerFragmentViewCreatedUiRunnable(this))
        }
    }
}
