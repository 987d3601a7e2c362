/*
 * Calls callConnectedProfileAPI on the HomeFragment held by the given ConnectedPostRunnable
 * whenever it runs.
 */
package com.fenlelia.fragment

class ConnectedCallRunnable(postRunnable: ConnectedPostRunnable) : Runnable {
    val postRunnable: ConnectedPostRunnable

    override fun run() {
        postRunnable.fragment.callConnectedProfileAPI()
    }

    init {
        this.postRunnable = postRunnable
    }
}
