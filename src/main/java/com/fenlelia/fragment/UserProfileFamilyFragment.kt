/*
 * Shows the family part of a user profile inside a UserProfileDetailsActivity host. onCreate keeps
 * a reference to the host. onViewCreated queues setUpDataToView on the UI thread and wires the
 * click on the family card. setUpDataToView picks which block is visible from the stored user
 * model's fam flag, then fills the labels from the host's userProfileDTO.family. The card opens
 * UpdateFamilyDetailsActivity, and a matching result code asks the host to reload the profile,
 * which the host is expected to show again.
 */
package com.fenlelia.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.cardview.widget.CardView

import com.fenlelia.R
import com.fenlelia.activity.UpdateFamilyDetailsActivity
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.base.BaseFragment
import com.fenlelia.model.FamilyDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.view.TextView

class UserProfileFamilyFragment : BaseFragment() {
    /**
     * Set in onCreate and used by the click handler, onActivityResult and setUpDataToView, so it
     * is always in place before the view exists.
     */
    private var mActivity: UserProfileDetailsActivity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_profile_family, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The thread does no work of its own; it only posts setUpDataToView to the main thread, so
        // the labels are filled after onViewCreated returns rather than during it.
        object : Thread() {
            override fun run() {
                activity?.runOnUiThread {
                    // The view may be destroyed before the posted block runs, and requireView
                    // inside setUpDataToView would then throw IllegalStateException.
                    if (this@UserProfileFamilyFragment.view != null) {
                        setUpDataToView()
                    }
                }
            }
        }.start()
        // Runs at once on the calling thread, so the click is wired even before the posted fill
        // has run.
        setUpViewListener()
    }

    private fun setUpViewListener() {
        requireView().findViewById<CardView>(R.id.cardFamilyInComplete).setOnClickListener {
            AppAndroidUtils.hideKeyboard(mActivity)
            // With no network the click is ignored with no message.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                val intent = Intent(mActivity!!, UpdateFamilyDetailsActivity::class.java)
                // REFRESH_CODE is passed as the request code here, but onActivityResult tests the
                // returned result code against it.
                startActivityForResult(intent, AppConstants.REFRESH_CODE)
                AppAndroidUtils.startFwdAnimation(mActivity)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result code equal to REFRESH_CODE reloads; RESULT_OK or a cancel leaves the shown
        // data as it is. The `!!` throws NullPointerException if the host's profileDTO is null.
        if (resultCode == AppConstants.REFRESH_CODE) {
            mActivity?.getUserProfileById(mActivity?.profileDTO!!)
        }
    }

    fun setUpDataToView() {
        // The user model is parsed from the JSON string kept in preferences on each call, and `!!`
        // throws if fam is absent. True shows llFamily and hides the card; false shows the card
        // and hides llFamily.
        if( User().stringToJson(AppPreferenceStorage.getUserModel()).fam!!){
            requireView().findViewById<CardView>(R.id.cardFamilyInComplete)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llFamily)?.visibility = View.VISIBLE
        } else{
            requireView().findViewById<CardView>(R.id.cardFamilyInComplete)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llFamily)?.visibility = View.GONE
        }
        // The labels are filled whether or not fam is set, so a hidden llFamily can still hold
        // values.
        if (mActivity?.userProfileDTO?.family != null) {
            val familyDto: FamilyDTO? = mActivity?.userProfileDTO?.family

            requireView().findViewById<TextView>(R.id.textViewFatherName)?.setText(AppAndroidUtils.getResultValue(familyDto?.fatherName))
            requireView().findViewById<TextView>(R.id.textViewMamaName)?.setText(AppAndroidUtils.getResultValue(familyDto?.uncleName))
            requireView().findViewById<TextView>(R.id.textViewMotherName)?.setText(AppAndroidUtils.getResultValue(familyDto?.motherName))
            requireView().findViewById<TextView>(R.id.textViewFamilyBasedOutOf)?.setText(AppAndroidUtils.getResultValue(familyDto?.familyBasedOut))
            requireView().findViewById<TextView>(R.id.textViewRelatives)?.setText(AppAndroidUtils.getResultValue(familyDto?.relatives))
            requireView().findViewById<TextView>(R.id.textViewFamilyIncome)?.setText(AppAndroidUtils.getResultValue(familyDto?.familyIncome))
            requireView().findViewById<TextView>(R.id.textViewFamilyWealth)?.setText(AppAndroidUtils.getResultValue(familyDto?.familyWealth))
            requireView().findViewById<TextView>(R.id.textViewFatherOccupation)?.setText(AppAndroidUtils.getResultValue(familyDto?.fatherOccupation))
            requireView().findViewById<TextView>(R.id.textViewMotherOccupation)?.setText(AppAndroidUtils.getResultValue(familyDto?.motherOccupation))
            // The four sibling counts go through getResultValueNumber, while every other field
            // uses getResultValue.
            requireView().findViewById<TextView>(R.id.textViewBrothers)?.setText(AppAndroidUtils.getResultValueNumber(familyDto?.noOfBrothers))
            requireView().findViewById<TextView>(R.id.textViewSisters)?.setText(AppAndroidUtils.getResultValueNumber(familyDto?.noOfSisters))
            requireView().findViewById<TextView>(R.id.textViewNoMarriedBrothers)?.setText(AppAndroidUtils.getResultValueNumber(familyDto?.marriedBrothers))
            requireView().findViewById<TextView>(R.id.textViewNoMarriedSisters)?.setText(AppAndroidUtils.getResultValueNumber(familyDto?.marriedSisters))
            requireView().findViewById<TextView>(R.id.textViewFamilyType)?.setText(AppAndroidUtils.getResultValue(familyDto?.familyType))
        }else{
            // With no family object, all fourteen labels get a single dash, the same set filled in
            // the other branch.
            requireView().findViewById<TextView>(R.id.textViewFatherName)?.text ="-"
            requireView().findViewById<TextView>(R.id.textViewMamaName)?.text ="-"
            requireView().findViewById<TextView>(R.id.textViewMotherName)?.text ="-"
            requireView().findViewById<TextView>(R.id.textViewFamilyBasedOutOf)?.text ="-"
            requireView().findViewById<TextView>(R.id.textViewRelatives)?.text ="-"
            requireView().findViewById<TextView>(R.id.textViewFamilyIncome)?.text ="-"
            requireView().findViewById<TextView>(R.id.textViewFamilyWealth)?.text ="-"
            requireView().findViewById<TextView>(R.id.textViewFatherOccupation)?.text ="-"
            requireView().findViewById<TextView>(R.id.textViewMotherOccupation)?.text ="-"
            requireView().findViewById<TextView>(R.id.textViewBrothers)?.text ="-"
            requireView().findViewById<TextView>(R.id.textViewSisters)?.text ="-"
            requireView().findViewById<TextView>(R.id.textViewNoMarriedBrothers)?.text ="-"
            requireView().findViewById<TextView>(R.id.textViewNoMarriedSisters)?.text ="-"
            requireView().findViewById<TextView>(R.id.textViewFamilyType)?.text ="-"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
        // The unchecked cast throws ClassCastException if the fragment is attached to any other
        // activity type.
        mActivity = activity as UserProfileDetailsActivity
    }
}
