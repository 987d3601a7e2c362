/*
 * Takes a profile ID typed by the user, checks it, and opens the profile details screen for it. A
 * click on the apply button hides the keyboard and runs the check. An empty field and an ID
 * without "mj" each show an error and stop there. When the network is available, a ProfileDTO
 * carrying the ID is sent to UserProfileDetailsActivity. mMainActivity is set in onCreate, which
 * runs before the listener is attached, so the error calls can use it.
 */
package com.fenlelia.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.base.BaseFragment
import com.fenlelia.model.ProfileDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.EditText

class SearchByProfileIdFragment : BaseFragment() {

    /**
     * Holds the host activity as MainActivity; the error paths dereference it with !!.
     */
    private var mMainActivity: MainActivity? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_by_profile_id, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast is nullable, so if the layout has no buttonApply no listener is attached.
        val button = requireView().findViewById<View?>(R.id.buttonApply) as Button?
        button?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(mMainActivity)
            validatedEnterProfileId()
        }
    }

    private fun validatedEnterProfileId() {
        val editTextSearchView = requireView().findViewById<View?>(R.id.editTextSearchView) as EditText?
        val enterProfileId = editTextSearchView?.text.toString()
        if (TextUtils.isEmpty(enterProfileId)) {
            SneakerUtils.error(mMainActivity!!, this.getString(R.string.error_profile_id_is_required))
            return
        } else {
            // The match ignores case and may appear anywhere, so "MJ1234" and "x-mj" pass while
            // "1234" shows the valid-ID error.
            if (!enterProfileId.contains("mj", true)) {
                SneakerUtils.error(mMainActivity!!, this.getString(R.string.error_valid_profile_id_is_required))
                return
            }
        }

        // Without network the method returns without navigating.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            AppAndroidUtils.hideKeyboard(activity)

            // search profile id that is given & re-direct to profile details page
            val profileDTO = ProfileDTO()
            profileDTO.profileId = enterProfileId
            profileDTO.resource = "is_from_search"
            val intent = Intent(activity!!, UserProfileDetailsActivity::class.java)
            // The cast picks the Parcelable overload of putExtra, so ProfileDTO must implement
            // Parcelable or this throws ClassCastException.
            intent.putExtra("model", profileDTO as Parcelable)
            intent.putExtra("position", 0)
            intent.putExtra("is_from_deep_linking", false)
            startActivity(intent)
            AppAndroidUtils.startFwdAnimation(activity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        mMainActivity = activity as MainActivity
    }
}
