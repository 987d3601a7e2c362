/*
 * On the main thread, fills the parent runnable's fragment's views with data through
 * setUpDataToView.
 */
package com.fenlelia.fragment

internal class UpdateProfileDesiredPartnerFragmentViewCreatedUiRunnable(private val parent: UpdateProfileDesiredPartnerFragmentViewCreatedRunnable) : Runnable {
    override fun run() {
        parent.fragment.setUpDataToView()
    }
}
