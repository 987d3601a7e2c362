/*
 * Hands a BestMatchesCallRunnable to the fragment's activity UI thread when run, and does nothing
 * if the fragment has no activity.
 */
package com.fenlelia.fragment

class BestMatchesPostRunnable(fragment: HomeFragment) : Runnable {
    val fragment: HomeFragment

    override fun run() {
        fragment.activity?.runOnUiThread(BestMatchesCallRunnable(this))
    }

    init {
        this.fragment = fragment
    }
}
