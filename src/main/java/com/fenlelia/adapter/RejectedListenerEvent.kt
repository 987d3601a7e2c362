/*
 * Callback for a rejected-profile tap: the tap type, the profile and its position.
 */
package com.fenlelia.adapter

import com.fenlelia.model.ProfileDTO

interface RejectedListenerEvent {
    fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int)
}
