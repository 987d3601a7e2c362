/*
 * Callback that ChatActiveAdapter uses to report a row click.
 */
package com.fenlelia.adapter

import com.fenlelia.model.ChatProfileDTO

interface ChatActiveListenerEvent {
    fun onclickListener(type: String, profileDTO: ChatProfileDTO, position: Int)
}
