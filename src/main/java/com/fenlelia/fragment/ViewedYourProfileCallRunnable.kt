/*
 * Calls callViewedYourProfileAPI on the HomeFragment held by the given
 * ViewedYourProfilePostRunnable whenever it runs.
 */
package com.fenlelia.fragment

class ViewedYourProfileCallRunnable(postRunnable: ViewedYourProfilePostRunnable) : Runnable {
    val postRunnable: ViewedYourProfilePostRunnable

    override fun run() {
        postRunnable.fragment.callViewedYourProfileAPI()
    }

    init {
        this.postRunnable = postRunnable
    }
}
