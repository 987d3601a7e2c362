/*
 * Callback taking an action string, the tapped profile and its row position.
 */
package com.fenlelia.adapter

import com.fenlelia.model.ProfileDTO

interface SentListenerEvent {
    fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int)
}
