/*
 * RequestsAdapter reports each row tap here as action string, profile and position.
 */
package com.fenlelia.adapter

import com.fenlelia.model.ProfileDTO

interface RequestsListenerEvent {
    fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int)
}
