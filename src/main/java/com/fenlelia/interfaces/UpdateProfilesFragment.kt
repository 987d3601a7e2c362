/*
 * Callback receiving a ProfileDTO plus a type string through updateDataBetweenPager.
 */
package com.fenlelia.interfaces

import com.fenlelia.model.ProfileDTO

interface UpdateProfilesFragment {
    fun updateDataBetweenPager(profileDTO: ProfileDTO, type: String)
}
