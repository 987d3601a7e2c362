/*
 * Shows one profile's basic and educational details, read from the userProfileDTO of the hosting
 * UserProfileDetailsActivity, and offers a card that downloads that profile's biodata. onCreate
 * runs first: it parses the stored user model, or calls the logout path if none is stored, and
 * keeps the host activity in mActivity. onViewCreated then sets the download listener at once and
 * fills the views through a main-thread post. Every read in setUpDataToView and the listener goes
 * through mActivity, so both depend on onCreate having set it.
 */
package com.fenlelia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.fenlelia.R
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.base.BaseFragment
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.DownloadUtils
import com.fenlelia.view.TextView

class UserProfileAboutFragment : BaseFragment() {

    /**
     * Starts as an empty User and is replaced in onCreate by the model parsed from preference
     * storage, but only when a stored value exists.
     */
    private var user: User = User()
    /**
     * Null until onCreate casts the host activity; the profile data and the download target are
     * both read through it.
     */
    private var mActivity: UserProfileDetailsActivity? = null

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_profile_about, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The worker thread only posts back to the main thread, so views are filled after
        // onViewCreated returns and the listener is set. Nothing is filled if the fragment is
        // detached or its view is gone by the time the post runs.
        Thread(Runnable {
            activity?.runOnUiThread(Runnable {
                if (this@UserProfileAboutFragment.view != null) setUpDataToView()
            })
        }).start()

        setUpViewListener()

    }

    /**
     * Called from onViewCreated, so requireView() has a view here; the safe call skips the
     * listener if the layout has no such card.
     */
    private fun setUpViewListener() {

        requireView().findViewById<CardView>(R.id.cardDownloadProfile)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            // The keyboard is hidden on every click, but the download runs only when a network is
            // available. The profileId is passed as it stands and may be null.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                DownloadUtils.downloadBiodata(mActivity, mActivity?.userProfileDTO?.profileId)
            }
        }

    }

    /**
     * Each section is filled only when its part of the DTO is non-null; otherwise its views keep
     * whatever the layout set. Missing view ids are skipped by the safe calls.
     */
    fun setUpDataToView() {
        /*Basic Details*/
        if (mActivity?.userProfileDTO?.basic != null) {
            requireView().findViewById<TextView>(R.id.textViewAbout)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.aboutYou)

            // The !! needs profileId to be non-null whenever basic is present; a null value throws
            // NullPointerException here and stops the rest of the filling.
            requireView().findViewById<TextView>(R.id.textViewProfileId)?.text =
                mActivity?.userProfileDTO?.profileId!!

            // createdFor goes through getResultValue before being appended.
            requireView().findViewById<TextView>(R.id.textViewProfileCreatedBy)?.text =
                getString(R.string.hint_profile_created_for) + " " + AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.createdFor)

            requireView().findViewById<TextView>(R.id.textViewBelongsToState)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.belongsToState)


            requireView().findViewById<TextView>(R.id.textViewBelongsToCity)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.belongsToCity)

            requireView().findViewById<TextView>(R.id.textViewCurrentState)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.currentState)

            requireView().findViewById<TextView>(R.id.textViewCurrentCity)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.currentCity)

            // The height is converted to Double before formatting, so a null height reaches
            // getUserHeight as null, and that result still goes through getResultValue.
            requireView().findViewById<TextView>(R.id.textViewHeight)?.text =
                AppAndroidUtils.getResultValue(AppAndroidUtils.getUserHeight(mActivity?.userProfileDTO?.basic?.height?.toDouble()))

            requireView().findViewById<TextView>(R.id.textViewWeight)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.weight)

            requireView().findViewById<TextView>(R.id.textViewBodyType)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.bodyType)

            // These four yes/no fields use getYesNoValue instead of getResultValue.
            requireView().findViewById<TextView>(R.id.textViewSpectacles)?.text =
                AppAndroidUtils.getYesNoValue(mActivity?.userProfileDTO?.basic?.spectacles)

            requireView().findViewById<TextView>(R.id.textViewLens)?.text =
                AppAndroidUtils.getYesNoValue(mActivity?.userProfileDTO?.basic?.lens)

            requireView().findViewById<TextView>(R.id.textViewNRI)?.text =
                AppAndroidUtils.getYesNoValue(mActivity?.userProfileDTO?.basic?.nri)

            requireView().findViewById<TextView>(R.id.textViewDisabilities)?.text =
                AppAndroidUtils.getYesNoValue(mActivity?.userProfileDTO?.basic?.physicalDisabilities)

            requireView().findViewById<TextView>(R.id.textViewComplexion)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.complexion)




            requireView().findViewById<TextView>(R.id.textViewBloodGroup)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.bloodGroup)

            requireView().findViewById<TextView>(R.id.textViewMotherTongue)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.motherTongue)

            requireView().findViewById<TextView>(R.id.textViewHobbies)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.hobbies)

            requireView().findViewById<TextView>(R.id.textViewSmoking)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.smoking)

            requireView().findViewById<TextView>(R.id.textViewDrinking)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.drinking)

            requireView().findViewById<TextView>(R.id.textViewVegetarian)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.diet)

            requireView().findViewById<TextView>(R.id.textViewPersonality)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.basic?.personality)
        }


        /*Educational Details*/

        if (mActivity?.userProfileDTO?.educational != null) {
            requireView().findViewById<TextView>(R.id.textViewQualification)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.educational?.qualification)

            requireView().findViewById<TextView>(R.id.textViewOccupation)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.educational?.occupation)

            requireView().findViewById<TextView>(R.id.textViewOrganizationName)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.educational?.organizationName)

            requireView().findViewById<TextView>(R.id.textViewPlaceOfOccupation)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.educational?.placeOfOccupation)

            requireView().findViewById<TextView>(R.id.textViewIncome)?.text =
                AppAndroidUtils.getResultValue(mActivity?.userProfileDTO?.educational?.income)

        }


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
        // isNullOrEmpty treats both a missing and an empty stored string as logged out. The logout
        // call does not return early, so the activity cast below still runs.
        if (!AppPreferenceStorage.getUserModel().isNullOrEmpty()) {
            user = User().stringToJson(AppPreferenceStorage.getUserModel())
        } else {
            AccountFragment.afterLogoutActivity(activity)
        }

        // The hard cast requires the host to be UserProfileDetailsActivity; any other host throws
        // ClassCastException while the fragment is being created.
        mActivity = this.activity as UserProfileDetailsActivity

    }

}
