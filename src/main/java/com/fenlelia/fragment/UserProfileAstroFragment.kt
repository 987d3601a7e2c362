/*
 * Shows the basic profile details of a user: birth date and time, birth place, gender, marital
 * status, religion, caste fields, gothra, horoscope sign, nakshatra and manglik status. onCreate
 * keeps the host UserProfileDetailsActivity, and onCreateView inflates the layout. onViewCreated
 * then has a background thread post setUpDataToView to the UI thread. setUpDataToView reads the
 * activity's userProfileDTO.basic and writes each value, formatted by AppAndroidUtils, into its
 * TextView. The order matters: mActivity must be set in onCreate before setUpDataToView runs, or
 * no field is filled.
 */
package com.fenlelia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenlelia.R
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.base.BaseFragment
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.view.TextView

class UserProfileAstroFragment : BaseFragment() {

  /**
   * Stays null until onCreate runs; setUpDataToView reads the profile DTO only through this
   * reference.
   */
  private var mActivity: UserProfileDetailsActivity? = null

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    val view: View =
      inflater.inflate(R.layout.fragment_user_profile_astro, container, false)

    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Fills the profile views on the UI thread once the view has been created
    Thread {
      // runOnUiThread posts the update to the main thread. If the fragment has lost its activity
      // or its view by then, the update is skipped.
      activity?.runOnUiThread { if (this@UserProfileAstroFragment.view != null) setUpDataToView() }
    }.start()
  }


  /**
   * Each view is looked up by ID on every call, and the ?. skips the assignment if findViewById
   * returns null, so a missing ID leaves the rest of the fields unaffected.
   */
  private fun setUpDataToView() {
    // With no basic section, nothing is written and the layout's own default texts stay visible.
    if (mActivity?.userProfileDTO?.basic != null) {


      //-----------------Date Of Birth------------------------
      if (!mActivity?.userProfileDTO?.basic?.timeOfBirth.isNullOrEmpty()) {
        // The !! relies on the isNullOrEmpty check just above, so the date formatter only ever
        // receives a non-empty string.
        requireView().findViewById<TextView>(R.id.textViewDOB)?.text =
          AppAndroidUtils.convertDOBInToDDMMMYYYYHHMM(mActivity?.userProfileDTO?.basic?.timeOfBirth!!)
      } else {
        // A null or empty birth time goes to getResultValue, the same helper the other text fields
        // use.
        requireView().findViewById<TextView>(R.id.textViewDOB)?.text =
          AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.timeOfBirth)
      }

      //-----------------Birth Place-----------------------
      requireView().findViewById<TextView>(R.id.textViewBirthPlace)?.text =
        AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.placeOfBirth)

      //-----------------Gender------------------------
      requireView().findViewById<TextView>(R.id.textViewGender)?.text =
        AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.gender)

      //----------------Marital Status------------------------
      requireView().findViewById<TextView>(R.id.textViewMaritalStatus)?.text =
        AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.maritalStatus)

      //--------------Religion------------------------
      requireView().findViewById<TextView>(R.id.textViewReligion)?.text =
        AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.religion)

      //--------------Cast------------------------
      requireView().findViewById<TextView>(R.id.textViewCast)?.text =
        AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.cast)

      //------------------Sub Cast------------------------
      requireView().findViewById<TextView>(R.id.textViewSubCast)?.text =
        AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.subCast)

      //------------------Devak------------------------
      requireView().findViewById<TextView>(R.id.textViewDevak)?.text =
        AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.devak)

      //--------------------Gothra----------------------
      requireView().findViewById<TextView>(R.id.textViewGothra)?.text =
        AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.gothra)

      //------------------Horoscope ------------------------
      requireView().findViewById<TextView>(R.id.textViewHoroscope)?.text =
        AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.horoScopeSign)

      //------------------Nakshatra------------------------
      requireView().findViewById<TextView>(R.id.textViewNakshatra)?.text =
        AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.nakshatra)

      //--------------Manglik------------------------
      requireView().findViewById<TextView>(R.id.textViewManglik)?.text =
        AppAndroidUtils.getYesNoValue(mActivity?.userProfileDTO?.basic?.manglik)

    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The fragment adds no items of its own to the options menu.
    setHasOptionsMenu(false)

    // The cast throws if the fragment is not attached, or is attached to any other activity type.
    mActivity = activity as UserProfileDetailsActivity
  }
}
