/*
 * Verifies the stored OTP for the stored mobile number in the background and, if the server
 * accepts it, marks the number verified and refreshes the cached account. onHandleIntent enqueues
 * the verify call, and its success callback triggers getAccountAPI, whose success stores the user
 * as JSON and stops the service. Failures at either step are only logged, leaving stored state
 * unchanged.
 */
package com.fenlelia.background

import android.app.IntentService
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.fenlelia.api.APIHelper
import com.fenlelia.api.ApiInterface
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.CommonResponse
import com.fenlelia.model.User
import com.fenlelia.util.AppPreferenceStorage
import retrofit2.Call
import retrofit2.Response

class VerifyOTPService : IntentService("VerifyOTPService") {


    override fun onHandleIntent(intent: Intent?) {
        val apiService = APIHelper.getClient()!!.create(ApiInterface::class.java)
        // Both values must already be in preferences; a missing one throws here before any request
        // is made.
        val call = apiService.postOTPVerify(
            AppPreferenceStorage.getMobileNumber()!!,
            AppPreferenceStorage.getUserOTP()!!
        )

        call.enqueue(object : retrofit2.Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                Log.d("requestUrl", "" + response.raw().request())
                // A non-2xx reply ends quietly, so the number is not marked verified and the
                // account is not fetched.
                if (!response.isSuccessful) {
                    return
                }

                AppPreferenceStorage.saveMobileNumberVerified(true)
                getAccountAPI()
            }

            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                t.printStackTrace()
            }
        })

    }

    private fun getAccountAPI() {
        val apiHelper = FenleLiaApplication.getApiHelper()

        apiHelper?.getAccount(object :
            BaseAPIHelperAuth.OnRequestComplete<User> {
            override fun onSuccess(response: User) {
                // The account is cached as its Gson JSON string; stopSelf is reached only on this
                // path.
                val strUserInfo = Gson().toJson(response)
                AppPreferenceStorage.saveUserDetails(strUserInfo)
                stopSelf()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                if (errorMessage != null && errorMessage.isNotEmpty()) {
                    Log.d("Error", errorMessage)
                }
            }
        })

    }

}
