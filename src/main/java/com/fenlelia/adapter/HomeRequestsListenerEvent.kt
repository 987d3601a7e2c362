/*
 * A callback for a request row's action, carrying the profile and its position.
 */
package com.fenlelia.adapter

import com.fenlelia.model.ProfileDTO

interface HomeRequestsListenerEvent {
    fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int)
}
