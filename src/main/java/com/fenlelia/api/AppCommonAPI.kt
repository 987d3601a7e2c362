/*
 * Wraps the connection and shortlist requests as fire-and-forget helpers. Each one gets the
 * application-wide API helper and passes it a callback object together with a payload or profile
 * id. It then returns right away without reporting the outcome to its caller. Only the shortlist
 * helper reacts to a result, by showing a toast when it succeeds.
 */
package com.fenlelia.api

import android.content.Context

import com.fenlelia.R
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.ProfileConnections
import com.fenlelia.model.ProfileShortlist
import com.fenlelia.util.AppAndroidUtils

/**
 * As a Kotlin object, these helpers are called on one shared instance and keep no state between
 * calls.
 */
object AppCommonAPI {

    fun callSentConnectionRequestAPI(profileConnections: ProfileConnections) {
        // The !! throws a NullPointerException if getApiHelper returns null, so the application's
        // helper must be available before any of these methods runs.
        FenleLiaApplication.getApiHelper()!!.createConnections(object :
            BaseAPIHelperAuth.OnRequestComplete<ProfileConnections> {
            override fun onFailure(errorMessage: String?, errorCode: Int) {

            }

            override fun onSuccess(response: ProfileConnections) {

            }
        }, profileConnections)
    }

    fun callAcceptConnectionRequestAPI(profileId: String) {
        FenleLiaApplication.getApiHelper()!!.acceptConnections(object :
            BaseAPIHelperAuth.OnRequestComplete<ProfileConnections> {
            override fun onSuccess(response: ProfileConnections) {
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
            }
        }, profileId)
    }

    fun callRejectConnectionRequestAPI(profileId: String) {
        FenleLiaApplication.getApiHelper()!!.rejectConnections(object :
            BaseAPIHelperAuth.OnRequestComplete<ProfileConnections> {
            override fun onSuccess(response: ProfileConnections) {
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
            }
        }, profileId)
    }

    fun callRemoveConnectionRequestAPI(profileId: String) {
        FenleLiaApplication.getApiHelper()!!.deleteConnectionsRequest(object :
            BaseAPIHelperAuth.OnRequestComplete<ProfileConnections> {
            override fun onSuccess(response: ProfileConnections) {
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
            }
        }, profileId)
    }

    /**
     * The Context is needed only to look up the toast text in resources, and the callback object
     * holds on to it.
     */
    fun callProfileShortListAPI(context: Context, profileShortlist: ProfileShortlist) {
        FenleLiaApplication.getApiHelper()!!
            .shortlistProfile(object : BaseAPIHelperAuth.OnRequestComplete<ProfileShortlist> {
                override fun onSuccess(response: ProfileShortlist) {
                    AppAndroidUtils.showShortToastMessage(context.getString(R.string.msg_profile_successfully_shorlisted))
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                }

            }, profileShortlist)
    }

    fun callProfileRemoveShortListAPI(profileShortlist: ProfileShortlist){
        // This calls the helper's removeShortlist with the callback first and the shortlist
        // second, the same argument order as the other helpers.
        FenleLiaApplication.getApiHelper()!!.removeShortlist(object :BaseAPIHelperAuth.OnRequestComplete<ProfileShortlist>{
            override fun onSuccess(response: ProfileShortlist) {
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
            }
        },profileShortlist)
    }
}
