package com.fenlelia.util

import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/**
 * Error and success banners. The banner is a TextView laid over the top of the host's content
 * (android.R.id.content), tagged "sneaker", and removed again after a few seconds. A fragment
 * shown as a dialog (the bottom sheets) gets the banner in its own window, where the user sees it.
 */
object SneakerUtils {

    const val TAG = "sneaker"
    private const val DURATION = 3000L
    private val COLOR_ERROR = Color.parseColor("#C62828")
    private val COLOR_SUCCESS = Color.parseColor("#2E7D32")

    @JvmStatic
    fun error(activity: Activity, message: String?) {
        show(activity.findViewById(android.R.id.content), message, COLOR_ERROR)
    }

    @JvmStatic
    fun error(fragment: Fragment, message: String?) {
        show(contentOf(fragment), message, COLOR_ERROR)
    }

    @JvmStatic
    fun success(activity: Activity, message: String?) {
        show(activity.findViewById(android.R.id.content), message, COLOR_SUCCESS)
    }

    @JvmStatic
    fun success(fragment: Fragment, message: String?) {
        show(contentOf(fragment), message, COLOR_SUCCESS)
    }

    private fun contentOf(fragment: Fragment): ViewGroup? {
        val dialog = (fragment as? DialogFragment)?.dialog
        if (dialog != null && dialog.isShowing) {
            dialog.window?.decorView?.findViewById<ViewGroup>(android.R.id.content)?.let { return it }
        }
        return fragment.activity?.findViewById(android.R.id.content)
    }

    private fun show(container: ViewGroup?, message: String?, color: Int) {
        if (container == null || message.isNullOrEmpty()) return
        // A new message replaces the one still showing instead of stacking on it.
        container.findViewWithTag<View>(TAG)?.let { container.removeView(it) }

        val context = container.context
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt()
        val banner = TextView(context)
        banner.tag = TAG
        banner.text = message
        banner.setTextColor(Color.WHITE)
        banner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        banner.setBackgroundColor(color)
        banner.setPadding(padding, padding, padding, padding)
        banner.elevation = padding.toFloat()
        // Taps on the banner close it early and do not reach the screen below.
        banner.setOnClickListener { (it.parent as? ViewGroup)?.removeView(it) }

        container.addView(banner, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        banner.bringToFront()
        banner.postDelayed({ (banner.parent as? ViewGroup)?.removeView(banner) }, DURATION)
    }
}
