/*
 * Callback that ChatRecentAdapter uses to report a row click.
 */
package com.fenlelia.adapter

import com.fenlelia.model.ChatProfileDTO

interface ChatRecentListenerEvent {
    fun onclickListener(type: String, profileDTO: ChatProfileDTO, position: Int)
}
