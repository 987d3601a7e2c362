/*
 * Callback for a tap in match search results, with an action type, the profile and its position.
 */
package com.fenlelia.adapter

import com.fenlelia.model.ProfileDTO

public interface MatchesSearchListenerEvent {
    fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int)
}
