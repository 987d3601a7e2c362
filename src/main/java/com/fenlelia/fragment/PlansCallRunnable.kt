/*
 * Calls callPlansAPI on the HomeFragment held by the given PlansPostRunnable whenever it runs.
 */
package com.fenlelia.fragment

class PlansCallRunnable(postRunnable: PlansPostRunnable) : Runnable {
    val postRunnable: PlansPostRunnable

    override fun run() {
        postRunnable.fragment.callPlansAPI()
    }

    init {
        this.postRunnable = postRunnable
    }
}
