/*
 * Callback for ConnectedAdapter row actions, keyed by a type string such as "chat".
 */
package com.fenlelia.adapter

import com.fenlelia.model.ProfileDTO

interface ConnectedListenerEvent {
    fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int)
}
