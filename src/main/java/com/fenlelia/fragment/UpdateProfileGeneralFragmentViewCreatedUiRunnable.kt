/*
 * Runs on the main thread and calls setUpDataToView on the fragment held by the parent runnable.
 */
package com.fenlelia.fragment

internal class UpdateProfileGeneralFragmentViewCreatedUiRunnable(private val parent: UpdateProfileGeneralFragmentViewCreatedRunnable) : Runnable {
    override fun run() {
        parent.fragment.setUpDataToView()
    }
}
