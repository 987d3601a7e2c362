/*
 * Declares the navigation contract a host activity provides: swapping in fragments, either tagged
 * for the back stack or as fixed screens, and setting the action bar title and navigation view.
 */
package com.fenlelia.base

import androidx.fragment.app.Fragment

interface AppIActivity {

    fun replaceFragment(fragment: Fragment, backStackTag: String)
    fun setActionBarTitle(actionbarTitle: String)
    fun setNavigationView(resId: Int)
    fun replaceWithHomeFragment()
    fun replaceWithProfilesFragment(type: Int)
    fun replaceWithInboxFragment()
    fun replaceWithShortlistedFragment()
    fun replaceWithConnectedFragment()
    fun replaceWithRequestFragment()
    fun replaceWithSearchFragmentFragment()

}
