/*
 * Calls callShortListProfileAPI on the HomeFragment held by the given ShortListPostRunnable
 * whenever it runs.
 */
package com.fenlelia.fragment

class ShortListCallRunnable(postRunnable: ShortListPostRunnable) : Runnable {
    val postRunnable: ShortListPostRunnable

    override fun run() {
        postRunnable.fragment.callShortListProfileAPI()
    }

    init {
        this.postRunnable = postRunnable
    }
}
