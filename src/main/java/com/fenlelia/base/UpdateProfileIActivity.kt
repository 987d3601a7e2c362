/*
 * Declares the navigation and title callbacks that a host activity offers to profile sections: a
 * generic replaceFragment plus one shortcut per section.
 */
package com.fenlelia.base

import androidx.fragment.app.Fragment

interface UpdateProfileIActivity {

    fun replaceFragment(fragment: Fragment, backStackTag: String)
    fun setActionBarTitle(actionbarTitle: String)
    fun replaceWithUpdateProfileGeneralFragment()
    fun replaceWithUpdateProfileAstroReligionFragment()
    fun replaceWithUpdateProfilePersonalFragment()
    fun replaceWithUpdateProfileEductionFragment()
    fun replaceWithUpdateProfileFamilyFragment()
    fun replaceWithUpdateProfileDesiredPartnerFragment()

}
