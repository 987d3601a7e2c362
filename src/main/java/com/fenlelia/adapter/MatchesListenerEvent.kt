/*
 * Callback for a tap on a match, with an action type string, the profile and its position.
 */
package com.fenlelia.adapter

import com.fenlelia.model.ProfileDTO

public interface MatchesListenerEvent {
    fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int)
}
