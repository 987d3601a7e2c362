/*
 * Shows a five-page intro slider with a dot indicator and login/register buttons, and listens for
 * a one-time code sent by SMS through the SMS Retriever API. onCreate queues the slider build onto
 * the main thread, wires the buttons, starts the retriever and registers the receiver on the
 * application context for SMS_RETRIEVED_ACTION. A code that arrives comes back through
 * onOTPReceived, which stores it and starts VerifyOTPService. A page-change listener keeps the
 * dots in step with the pager and, when scrolling stops on the first or last page, jumps to the
 * opposite end. The star animation view is paused and resumed with the activity.
 */
package com.fenlelia.activity

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.fenlelia.R
import com.fenlelia.adapter.LauncherPagerAdapter
import com.fenlelia.animation.StarAnimationView
import com.fenlelia.background.VerifyOTPService
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.model.Launcher
import com.fenlelia.receiver.MySMSBroadcastReceiver
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import kotlinx.android.synthetic.main.activity_launcher.*

class LauncherActivity : AppBaseActivity(), MySMSBroadcastReceiver.OTPReceiveListener {


    // Only the length of this array is read: addBottomDots makes one dot per entry, so it must be
    // assigned before the first addBottomDots call or the !! there throws.
    private var layouts: IntArray? = null

    // Replaced with a fresh array on every addBottomDots call, so the initial five slots are never
    // shown.
    private var dots = arrayOfNulls<TextView>(5)
    private var launcherList = ArrayList<Launcher>()

    // One receiver instance is shared by the registration in onCreate and every unregister call,
    // so they all refer to the same object.
    private val smsBroadcast = MySMSBroadcastReceiver()

    var mAnimationView: StarAnimationView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        mAnimationView = findViewById(R.id.animated_view)

        this.window.setBackgroundDrawableResource(R.drawable.slider1)
        AppAndroidUtils.changeStatusBarColor(this)

        // The background thread only posts the work back with runOnUiThread, so
        // getWelcomeSliderData, which touches views, runs on the main thread, queued rather than
        // inline.
        Thread(Runnable {
            runOnUiThread {
                getWelcomeSliderData()
            }
        }).start()

        setUpViewListener()
        startSMSListener()


        // The listener is attached before registration so that a broadcast arriving right away
        // already has a target.
        smsBroadcast.initOTPListener(this)


        val intentFilter = IntentFilter()
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Registered on the application context, which is why onDestroy unregisters through
        // applicationContext as well.
        applicationContext.registerReceiver(smsBroadcast, intentFilter)


    }


    private fun setUpViewListener() {

        buttonRegister?.apply {
            setOnClickListener {
                AppAndroidUtils.hideKeyboard(this@LauncherActivity)
                openRegisterBottomSheet()
            }
        }

        buttonLogin?.apply {
            setOnClickListener {
                AppAndroidUtils.hideKeyboard(this@LauncherActivity)
                openLoginBottomSheet()

            }
        }


    }


    // The pages are appended to launcherList and the list is never cleared, so each call adds five
    // more entries; the adapter, the layouts array and the page listener are all set up here.
    fun getWelcomeSliderData() {

        var launcher1 = Launcher()
        launcher1.drawable = ContextCompat.getDrawable(
            this,
            R.drawable.slider1
        )
        launcher1.description = getString(R.string.intro_1_desc)
        var launcher2 = Launcher()
        launcher2.drawable = ContextCompat.getDrawable(
            this,
            R.drawable.slider2
        )
        launcher2.description = getString(R.string.intro_2_desc)
        var launcher3 = Launcher()
        launcher3.drawable = ContextCompat.getDrawable(
            this,
            R.drawable.slider3
        )
        launcher3.description = getString(R.string.intro_3_desc)
        var launcher4 = Launcher()
        launcher4.drawable = ContextCompat.getDrawable(
            this,
            R.drawable.slider4
        )
        launcher4.description = getString(R.string.intro_4_desc)
        var launcher5 = Launcher()
        launcher5.drawable = ContextCompat.getDrawable(
            this,
            R.drawable.slider5
        )
        launcher5.description = getString(R.string.intro_5_desc)


        launcherList.add(launcher1)
        launcherList.add(launcher2)
        launcherList.add(launcher3)
        launcherList.add(launcher4)
        launcherList.add(launcher5)



        val viewPagerAdapter = LauncherPagerAdapter(launcherList)
        viewPager.adapter = viewPagerAdapter

        // Five entries, one per page, which gives addBottomDots its dot count.
        layouts = intArrayOf(
            R.layout.row_launcher_item,
            R.layout.row_launcher_item,
            R.layout.row_launcher_item,
            R.layout.row_launcher_item,
            R.layout.row_launcher_item
        )

        // adding bottom dots
        addBottomDots(0)


        viewPager.addOnPageChangeListener(viewPagerPageChangeListener)
    }


    private var viewPagerPageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                mCurrentPosition = position
                addBottomDots(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }


            // handleScrollState runs before mScrollState is updated, so it sees the previous
            // state: an IDLE that follows SETTLING does not wrap, while an IDLE that follows any
            // other state may.
            override fun onPageScrollStateChanged(state: Int) {
                handleScrollState(state)
                mScrollState = state
            }


            private var mScrollState: Int = 0
            private var mCurrentPosition: Int = 0

            private fun handleScrollState(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    setNextItemIfNeeded()
                }
            }


            private fun setNextItemIfNeeded() {
                if (!isScrollStateSettling) {
                    handleSetNextItem()
                }
            }

            // wraps around from the first page to the last and back
            private fun handleSetNextItem() {
                // Example with five pages: lastPosition is 4, so resting on page 0 jumps to 4 and
                // resting on page 4 jumps to 0, both without animation, while pages 1 to 3 are
                // left alone.
                val lastPosition = viewPager!!.adapter!!.count - 1
                if (mCurrentPosition == 0) {
                    viewPager.setCurrentItem(lastPosition, false)
                } else if (mCurrentPosition == lastPosition) {
                    viewPager.setCurrentItem(0, false)
                }
            }


            private val isScrollStateSettling: Boolean
                get() = mScrollState == ViewPager.SCROLL_STATE_SETTLING
        }


    // Rebuilds the whole dot row on every call instead of recolouring the existing dots.
    private fun addBottomDots(currentPage: Int) {
        dots = arrayOfNulls(layouts!!.size)

        val colorsActive = resources.getIntArray(R.array.array_sign_active)
        val colorsInactive = resources.getIntArray(R.array.array_dot_inactive)

        layoutDots.removeAllViews()
        for (i in dots.indices) {
            dots[i] = TextView(this)
            // The HTML bullet entity renders as a single dot character.
            dots[i]!!.text = HtmlCompat.fromHtml("&#8226;", HtmlCompat.FROM_HTML_MODE_LEGACY)
            dots[i]!!.textSize = 35f
            // Both colour arrays are indexed by the current page, so each needs at least one entry
            // per page, or the lookup throws.
            dots[i]!!.setTextColor(colorsInactive[currentPage])
            layoutDots.addView(dots[i])
        }

        // The guard skips the highlight when there are no pages; otherwise currentPage must be a
        // valid dot index.
        if (dots.isNotEmpty())
            dots[currentPage]!!.setTextColor(colorsActive[currentPage])
    }




    // Any exception from storing the code, unregistering or starting the service is printed and
    // swallowed, so the activity does not crash.
    override fun onOTPReceived(otp: String) {
        try {
            AppPreferenceStorage.saveUserOTP(otp)
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(smsBroadcast)
            startService(
                Intent(
                    this,
                    VerifyOTPService::class.java
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Starts the retriever's listening period for an incoming SMS; both listeners are empty, so
    // success and failure are ignored here.
    private fun startSMSListener() {
        val client = SmsRetriever.getClient(this)
        val task = client.startSmsRetriever()

        task.addOnSuccessListener {

        }

        task.addOnFailureListener {

        }
    }

    // Exceptions from this unregister call are printed and swallowed.
    override fun onStop() {
        super.onStop()
        try {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(smsBroadcast)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        // Pairs with the registerReceiver call on the same application context in onCreate.
        applicationContext.unregisterReceiver(smsBroadcast)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Queued onto the main thread like the slider build; the safe call skips the work if the
        // view was not found.
        Thread(Runnable {
            runOnUiThread {
                mAnimationView?.resume()
            }
        }).start()
    }

    override fun onPause() {
        super.onPause()

        Thread(Runnable {
            runOnUiThread {
                mAnimationView?.pause()
            }
        }).start()
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // finish is called explicitly after the default back handling.
        finish()
    }
}
