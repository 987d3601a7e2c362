/*
 * Hands a ViewedYourProfileCallRunnable to the fragment's activity UI thread when run, and does
 * nothing if the fragment has no activity.
 */
package com.fenlelia.fragment

class ViewedYourProfilePostRunnable(fragment: HomeFragment) : Runnable {
    val fragment: HomeFragment

    override fun run() {
        fragment.activity?.runOnUiThread(ViewedYourProfileCallRunnable(this))
    }

    init {
        this.fragment = fragment
    }
}
