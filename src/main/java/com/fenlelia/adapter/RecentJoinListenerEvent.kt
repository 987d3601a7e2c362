/*
 * Callback for a profile tap, with a type string and a list position.
 */
package com.fenlelia.adapter

import com.fenlelia.model.ProfileDTO

interface RecentJoinListenerEvent {
    fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int)
}
