/*
 * Calls callRequestsProfileAPI on the HomeFragment held by the given RequestsPostRunnable whenever
 * it runs.
 */
package com.fenlelia.fragment

class RequestsCallRunnable(postRunnable: RequestsPostRunnable) : Runnable {
    val postRunnable: RequestsPostRunnable

    override fun run() {
        postRunnable.fragment.callRequestsProfileAPI()
    }

    init {
        this.postRunnable = postRunnable
    }
}
