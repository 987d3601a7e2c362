/*
 * Shows the desired-partner part of a profile detail screen, using profile data held by its host
 * UserProfileDetailsActivity. Once the view exists, setUpDataToView runs on the UI thread. It
 * shows either an incomplete-preferences prompt or the partner panel, based on the stored user's
 * dsp flag. It then loads two profile images, lists matchProfile entries in a RecyclerView and
 * counts those marked as a match. Tapping the prompt opens PartnerPreferencesActivity for a
 * result, and a returned result code of REFRESH_CODE makes the host reload the profile.
 */
package com.fenlelia.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenlelia.R
import com.fenlelia.activity.PartnerPreferencesActivity
import com.fenlelia.activity.ReferralActivity
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.adapter.UserMatchAdapter
import com.fenlelia.base.BaseFragment
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppCircleImageView
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.view.TextView

class UserProfileDesiredPartnerFragment:BaseFragment()
{
    var mActivity:UserProfileDetailsActivity?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
        // The cast throws ClassCastException under any other host, so this fragment only works
        // inside UserProfileDetailsActivity.
        mActivity=activity as UserProfileDetailsActivity
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_profile_desired_partner,container,false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills the views from a background thread by posting back to the UI thread
        Thread(Runnable {
            if(mActivity!=null) {
                mActivity!!.runOnUiThread {
                    // The posted block may run after the view is destroyed, and every requireView
                    // call in setUpDataToView would throw then.
                    if (this@UserProfileDesiredPartnerFragment.view != null) setUpDataToView()
                }
            }
        }).start()
        // Runs at once on the calling thread, so the prompt's listener is set before the posted
        // data fill runs.
        setUpViewListener()
    }

    private fun setUpViewListener() {
        val llDSPInComplete=requireView().findViewById<LinearLayout>(R.id.llDSPInComplete)
        if(llDSPInComplete!=null) {
            llDSPInComplete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AppAndroidUtils.hideKeyboard(mActivity)
                    // The tap does nothing in this method when isNetWorkAvailable returns false.
                    if (AppAndroidUtils.isNetWorkAvailable()) {
                        val intent = Intent(mActivity, PartnerPreferencesActivity::class.java)
                        startActivityForResult(intent, AppConstants.REFRESH_CODE)
                        AppAndroidUtils.startFwdAnimation(mActivity)
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is compared, not the request code, so the launched screen must
        // finish with REFRESH_CODE as its result for a reload to happen.
        if(resultCode==AppConstants.REFRESH_CODE)
        {
            if(mActivity!=null) {
                // profileDTO!! throws if the host has no profileDTO.
                mActivity!!.getUserProfileById(
                    mActivity?.profileDTO!!)
            }
        }
    }

     fun setUpDataToView()
    {
        val user: User = User().stringToJson(AppPreferenceStorage.getUserModel())
        // dsp!! throws a NullPointerException if the stored user has no dsp value.
        if(user.dsp!!)
        {
            requireView().findViewById<LinearLayout>(R.id.llDSPInComplete)?.visibility=View.GONE
            requireView().findViewById<LinearLayout>(R.id.llPartner)?.visibility=View.VISIBLE
        }else
        {
            requireView().findViewById<LinearLayout>(R.id.llDSPInComplete)?.visibility=View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llPartner)?.visibility=View.GONE
        }
        // Each image prefers the first faceImage entry and falls back to the first small entry. A
        // null or empty fallback list throws, which is caught here and leaves that image unloaded.
        // userPhotos fills the "Her" view and photos the "You" view.
        try {
            if(mActivity?.userProfileDTO?.userPhotos?.faceImage.isNullOrEmpty())
            {
                Glide.with(mActivity!!).load(mActivity?.userProfileDTO?.userPhotos?.small!![0].path).into(requireView().findViewById<AppCircleImageView>(R.id.imageViewHerProfile))
            }else
            {
                Glide.with(mActivity!!).load(mActivity?.userProfileDTO?.userPhotos?.faceImage!![0].path).into(requireView().findViewById<AppCircleImageView>(R.id.imageViewHerProfile))
            }
            if(mActivity?.userProfileDTO?.photos?.faceImage.isNullOrEmpty())
            {
                Glide.with(mActivity!!).load(mActivity?.userProfileDTO?.photos?.small!![0].path).into(requireView().findViewById<AppCircleImageView>(R.id.imageViewYouProfile))
            }else
            {
                Glide.with(mActivity!!).load(mActivity?.userProfileDTO?.photos?.faceImage!![0].path).into(requireView().findViewById<AppCircleImageView>(R.id.imageViewYouProfile))
            }
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager=LinearLayoutManager(mActivity,RecyclerView.VERTICAL,false);
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter=
            UserMatchAdapter(
                mActivity!!,
                mActivity?.userProfileDTO?.matchProfile
            )
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.isNestedScrollingEnabled=false

        // Counts entries whose match is true. For example, 5 entries with 3 true give "You
        // Match\n3/5 of preference". A null matchProfile gives 0/0, while a null entry or null
        // match value throws at item!!.
        var matchCount=0
        if(mActivity?.userProfileDTO?.matchProfile!=null) {
            if (mActivity?.userProfileDTO?.matchProfile?.size!! > 0) {

                for(item in mActivity?.userProfileDTO?.matchProfile!!)
                {
                    if(item!!.match!!)
                    {
                        matchCount++
                    }
                }
            }
        }
        requireView().findViewById<TextView>(R.id.textViewYouMatch)?.setText("You Match\n"+matchCount+"/"+(mActivity?.userProfileDTO?.matchProfile?.size ?: 0)+" of preference")
        Glide.with(mActivity!!).load("https://assets.example/promotional/ReferNEarn.png").into(requireView().findViewById<ImageView>(R.id.imageViewReferral))
        // Not a safe call, so the layout must contain rlReferEarn. The listener is set again each
        // time setUpDataToView runs.
        requireView().findViewById<RelativeLayout>(R.id.rlReferEarn).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(v: View?) {
                AppAndroidUtils.hideKeyboard(mActivity)
                openReferralActivity()
            }
        })

    }
    /**
     * Uses the same network check as the preferences prompt but plain startActivity, so this
     * screen gets no result back.
     */
    private fun openReferralActivity() {

        if (AppAndroidUtils.isNetWorkAvailable()) {
            val intent = Intent(mActivity, ReferralActivity::class.java)
            startActivity(intent)
            AppAndroidUtils.startFwdAnimation(
                mActivity!!
            )
        }
    }

}
