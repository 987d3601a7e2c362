package com.fenlelia.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log

import com.fenlelia.R
import com.fenlelia.util.AppAndroidUtils

/**
 * Registered by AppBaseActivity for CONNECTIVITY_ACTION while an activity lives. Losing the
 * connection shows the network error toast; the sticky broadcast sent at registration is skipped,
 * so opening a screen while offline does not toast by itself.
 */
class NetworkChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION || isInitialStickyBroadcast) {
            return
        }
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val online = connectivityManager?.activeNetworkInfo?.isConnected == true
        Log.d("NetworkChangeReceiver", "connected: $online")
        if (!online) {
            AppAndroidUtils.showShortToastMessage(context.getString(R.string.hint_network_error))
        }
    }
}
