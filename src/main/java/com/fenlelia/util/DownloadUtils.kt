package com.fenlelia.util

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.fenlelia.api.BaseAPIHelperAuth

/**
 * Hands the biodata PDF of a profile to the system DownloadManager, with the same bearer token
 * the API calls carry. The file lands in the app's own Downloads folder and the system shows the
 * progress notification.
 */
object DownloadUtils {

    fun downloadBiodata(mainActivity: Activity?, profileID: String?) {
        if (mainActivity == null || profileID.isNullOrEmpty()) return
        val request = DownloadManager.Request(Uri.parse(AppConstants.downloadSelfProfile + profileID))
        val token = AppPreferenceStorage.getUserToken()
        if (!token.isNullOrEmpty()) {
            request.addRequestHeader(BaseAPIHelperAuth.KEY_AUTHORIZATION, BaseAPIHelperAuth.KEY_AUTHORIZATION_PREFIX + token)
            request.addRequestHeader(BaseAPIHelperAuth.KEY_VENDOR_CODE, AppAndroidUtils.getVendorCode())
        }
        request.setTitle("Biodata $profileID")
        request.setMimeType("application/pdf")
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalFilesDir(mainActivity, Environment.DIRECTORY_DOWNLOADS, "Biodata_$profileID.pdf")
        val downloadManager = mainActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(request)
    }
}
