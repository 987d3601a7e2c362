/*
 * Calls callRecentJoinedProfileAPI on the HomeFragment held by the given RecentJoinedPostRunnable
 * whenever it runs.
 */
package com.fenlelia.fragment

class RecentJoinedCallRunnable(postRunnable: RecentJoinedPostRunnable) : Runnable {
    val postRunnable: RecentJoinedPostRunnable

    override fun run() {
        postRunnable.fragment.callRecentJoinedProfileAPI()
    }

    init {
        this.postRunnable = postRunnable
    }
}
