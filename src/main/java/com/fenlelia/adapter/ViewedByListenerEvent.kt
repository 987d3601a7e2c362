/*
 * Contract for reporting an action type string, profile and list position.
 */
package com.fenlelia.adapter

import com.fenlelia.model.ProfileDTO

interface ViewedByListenerEvent {
    fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int)
}
