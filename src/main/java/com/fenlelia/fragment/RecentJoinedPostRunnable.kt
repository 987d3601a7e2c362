/*
 * Hands a RecentJoinedCallRunnable to the fragment's activity UI thread when run, and does nothing
 * if the fragment has no activity.
 */
package com.fenlelia.fragment

class RecentJoinedPostRunnable(fragment: HomeFragment) : Runnable {
    val fragment: HomeFragment

    override fun run() {
        fragment.activity?.runOnUiThread(RecentJoinedCallRunnable(this))
    }

    init {
        this.fragment = fragment
    }
}
