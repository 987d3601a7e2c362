/*
 * Calls callBestMatchesProfileAPI on the HomeFragment held by the given BestMatchesPostRunnable
 * whenever it runs.
 */
package com.fenlelia.fragment

class BestMatchesCallRunnable(postRunnable: BestMatchesPostRunnable) : Runnable {
    val postRunnable: BestMatchesPostRunnable

    override fun run() {
        postRunnable.fragment.callBestMatchesProfileAPI()
    }

    init {
        this.postRunnable = postRunnable
    }
}
