package com.fenlelia.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

import java.util.regex.Pattern

/**
 * Reads the SMS Retriever broadcast. On success the first run of OTP_LENGTH digits standing on its
 * own in the message is handed to the listener; a timeout or a message without one is ignored.
 */
class MySMSBroadcastReceiver : BroadcastReceiver() {

    private var otpListener: OTPReceiveListener? = null

    fun initOTPListener(listener: OTPReceiveListener) {
        otpListener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action) return
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        when (status.statusCode) {
            CommonStatusCodes.SUCCESS -> {
                val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
                val matcher = OTP_PATTERN.matcher(message)
                if (matcher.find()) {
                    otpListener?.onOTPReceived(matcher.group(1)!!)
                }
            }
            CommonStatusCodes.TIMEOUT -> Log.d(TAG, "SMS retriever timed out")
        }
    }

    interface OTPReceiveListener {
        fun onOTPReceived(otp: String)
    }

    companion object {
        private const val TAG = "MySMSBroadcastReceiver"
        private const val OTP_LENGTH = 6
        // Digits not touching other digits, so a longer number such as a phone number is skipped.
        private val OTP_PATTERN: Pattern = Pattern.compile("(?<!\\d)(\\d{$OTP_LENGTH})(?!\\d)")
    }
}
