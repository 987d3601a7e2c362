/*
 * Runs the home screen. It fills several horizontal profile lists, a plan list and two
 * auto-scrolling advertisement pagers from server responses, and falls back to JSON strings cached
 * in AppPreferenceStorage when the device is offline. onCreate reads the stored user and starts
 * every fetch when the network is up; otherwise it sets isFirstTime, and onActivityCreated
 * rebuilds each section from the cache. Each successful fetch binds its section through one of the
 * setDataOf methods, then rewrites the whole eight-part home cache with only its own part
 * replaced. Taps on cards, buttons, menu chips, plans and request actions come back through this
 * fragment's listener methods, which open other screens or profile views, start a payment, or
 * accept or decline a request.
 */
package com.fenlelia.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.MatchesSearchActivity
import com.fenlelia.activity.ReferralActivity
import com.fenlelia.adapter.HomeBestMatchesAdapter
import com.fenlelia.adapter.HomeBottomAdsPagerAdapter
import com.fenlelia.adapter.HomeConnectedAdapter
import com.fenlelia.adapter.HomeMenuAdapter
import com.fenlelia.adapter.HomeMenuListenerEvent
import com.fenlelia.adapter.HomeRecentJoinedAdapter
import com.fenlelia.adapter.HomeRequestAdapter
import com.fenlelia.adapter.HomeRequestsListenerEvent
import com.fenlelia.adapter.HomeShortListAdapter
import com.fenlelia.adapter.HomeSubscriptionAdapter
import com.fenlelia.adapter.HomeTopAdsPagerAdapter
import com.fenlelia.adapter.HomeViewedYourProfileAdapter
import com.fenlelia.adapter.SubscriptionListenerEvent
import com.fenlelia.api.AppCommonAPI
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.BaseFragment
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.AdvertisementDTO
import com.fenlelia.model.HomeMenu
import com.fenlelia.model.PaymentDTO
import com.fenlelia.model.PlanDTO
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.SearchDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.AutoScrollViewPager
import com.fenlelia.util.SneakerUtils
import com.fenlelia.util.StartSnapHelper
import com.fenlelia.view.Button
import com.fenlelia.view.TextView

/**
 * Home Screen.
 */
class HomeFragment : BaseFragment(),
    View.OnClickListener,
    HomeRequestsListenerEvent,
    HomeMenuListenerEvent,
    SubscriptionListenerEvent {

    /**
     * Set once in onCreate by casting the host activity. The adapters, the referral and checkout
     * paths and the toolbar updates in onResume all use it. Several of those uses apply !!, so
     * they need onCreate to have run first.
     */
    private var mMainActivity: MainActivity? = null
    /**
     * The seven snap helpers are created together at the end of onCreate. Each one is attached to
     * its list every time that list is bound. While a field is still null, the ?. call skips
     * attaching.
     */
    private var mBestMatchesSnapHelper: StartSnapHelper? = null
    private var mViewedYourProfileSnapHelper: StartSnapHelper? = null
    /**
     * Declared as the general SnapHelper type because the subscription list gets a
     * PagerSnapHelper, while every profile list gets a StartSnapHelper.
     */
    private var mSubscriptionSnapHelper: SnapHelper? = null
    private var mShortListSnapHelper: StartSnapHelper? = null
    private var mRequestSnapHelper: StartSnapHelper? = null
    private var mConnectedSnapHelper: StartSnapHelper? = null
    private var mRecentJoinedSnapHelper: StartSnapHelper? = null
    /**
     * Kept as a field because accept and decline remove cards from it, updatedResultUI reads its
     * size and onResume clears it. A new adapter replaces it each time a non-empty request list is
     * bound. An empty list leaves the previous adapter in place and only hides the list.
     */
    private var mAdapterRequest: HomeRequestAdapter? = null
    /**
     * Receives accepted requests at index 0. It stays null until a non-empty connected list has
     * been bound, and while it is null, accepted profiles are not added to any list.
     */
    private var mAdapterConnection: HomeConnectedAdapter? = null
    /**
     * Rebuilt from getGetHomeMenuListItem each time setDataOfHomeMenu runs; the menu adapter
     * receives this list.
     */
    private var homeMenuList = ArrayList<HomeMenu>()
    /**
     * Becomes true in three cases: the device was offline in onCreate, any profile list has been
     * written to the cache, or updateAllData has run. When it is true, onActivityCreated draws
     * every section from the cache instead of waiting for the network.
     */
    private var isFirstTime = false
    /**
     * Starts as a default User() and is replaced from the stored JSON in getUserDetails.
     * updateVisibilityUI and setDataOfSubscription read its profileComplete and paid flags with
     * !!, so the stored model must carry both.
     */
    private var user = User()
    /**
     * This adapter and the next three are replaced on every non-empty bind of their section and
     * are only assigned and handed to their lists; no other code in this class reads them.
     */
    private var mAdapterRecent: HomeRecentJoinedAdapter? = null
    private var mAdapterBest: HomeBestMatchesAdapter? = null
    private var mAdapterViewedProfile: HomeViewedYourProfileAdapter? = null
    private var mAdapterShortlist: HomeShortListAdapter? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // framework, which receives the returned view.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Routes every tappable card, button and link to this fragment's onClick. Each view is wired
     * only when the inflated layout contains it, because every lookup is null-checked before the
     * listener is set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if(requireView().findViewById<CardView>(R.id.cardViewTopReferral) !=null)
            requireView().findViewById<CardView>(R.id.cardViewTopReferral).setOnClickListener(this)
        if(requireView().findViewById<CardView>(R.id.cardViewBottomReferral) !=null)
            requireView().findViewById<CardView>(R.id.cardViewBottomReferral).setOnClickListener(this)
        if(requireView().findViewById<Button>(R.id.buttonCompleteProfile) !=null)
            requireView().findViewById<Button>(R.id.buttonCompleteProfile).setOnClickListener(this)
        if(requireView().findViewById<TextView>(R.id.textViewRecentJoinedViewAll) !=null)
            requireView().findViewById<TextView>(R.id.textViewRecentJoinedViewAll).setOnClickListener(this)
        if(requireView().findViewById<TextView>(R.id.textViewBestMatchesMore) !=null)
            requireView().findViewById<TextView>(R.id.textViewBestMatchesMore).setOnClickListener(this)
        if(requireView().findViewById<TextView>(R.id.textViewViewedProfileMore) !=null)
            requireView().findViewById<TextView>(R.id.textViewViewedProfileMore).setOnClickListener(this)
        if(requireView().findViewById<TextView>(R.id.textViewRequestViewAll) !=null)
            requireView().findViewById<TextView>(R.id.textViewRequestViewAll).setOnClickListener(this)
        if(requireView().findViewById<TextView>(R.id.textViewShortListedMore) !=null){
            requireView().findViewById<TextView>(R.id.textViewShortListedMore).setOnClickListener(this)
        }
        if(requireView().findViewById<TextView>(R.id.textViewConnectedViewAll) !=null)
            requireView().findViewById<TextView>(R.id.textViewConnectedViewAll).setOnClickListener(this)
        if(requireView().findViewById<TextView>(R.id.textViewSubscriptionViewAll) !=null)
            requireView().findViewById<TextView>(R.id.textViewSubscriptionViewAll).setOnClickListener(this)
        if(requireView().findViewById<Button>(R.id.buttonNoRequest) !=null)
            requireView().findViewById<Button>(R.id.buttonNoRequest).setOnClickListener(this)
        if(requireView().findViewById<Button>(R.id.buttonShortListProfile) !=null)
            requireView().findViewById<Button>(R.id.buttonShortListProfile).setOnClickListener(this)
        if(requireView().findViewById<Button>(R.id.buttonConnectProfile) !=null)
            requireView().findViewById<Button>(R.id.buttonConnectProfile).setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Falls back to the cache in two cases: onCreate could not fetch (isFirstTime), or the
        // device is offline now. The progress bar is hidden here because no network response will
        // arrive to hide it. On the online path it stays visible until the connected-profiles
        // request returns, successfully or not.
        if (isFirstTime || !AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            updateAllData()
            if(requireView().findViewById<ProgressBar>(R.id.progressBar) !=null)
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
        // The menu, the ad touch listeners and the referral banners are set up on both paths,
        // online or offline, and after any cached binding above.
        setDataOfHomeMenu()

        setUpViewListener()
        setDataWithView()
    }

    private fun setDataWithView() {
        // Loads the same promotional image into both referral banners with Glide, scoped to the
        // host activity. These two lookups are not null-checked, so both image views must exist in
        // the layout.
        Glide.with(requireActivity())
            .load("https://assets.example/promotional/ReferNEarn.png")
            .into(requireView().findViewById<ImageView>(R.id.imageViewTopReferral))
        Glide.with(requireActivity())
            .load("https://assets.example/promotional/ReferNEarn.png")
            .into(requireView().findViewById<ImageView>(R.id.imageViewBottomReferral))
    }

    /**
     * Any touch on either ad pager stops its auto-scroll. Scrolling resumes only when
     * updateVisibilityUI or the matching setDataOfAdvertisement method calls startAutoScroll
     * again, for example on the next onResume.
     */
    private fun setUpViewListener() {

        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds) !=null)
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds).setOnTouchListener(
                object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        // The pager is looked up again inside the listener instead of reusing the
                        // view passed in, with the same null check as outside.
                        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds) !=null)
                            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds).stopAutoScroll()
                        // Returning false leaves the touch unconsumed, so the pager still handles
                        // the swipe itself after auto-scroll stops.
                        return false
                    }
                })

        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds) !=null)
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds).setOnTouchListener(
                object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds) !=null)
                            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds).stopAutoScroll()
                        return false
                    }
                })
    }

    /**
     * Called from onResume right after getUserDetails, so it works on the freshly stored user. It
     * toggles the incomplete-profile card, resets the empty-state texts of four sections and
     * restarts both ad carousels that onPause and onStop stopped.
     */
    fun updateVisibilityUI() {
        // The !! means a stored user without a profileComplete value throws here instead of
        // counting as incomplete.
        if (user.profileComplete!!) {
            if(requireView().findViewById<CardView>(R.id.cardViewInCompleteProfile) !=null)
                requireView().findViewById<CardView>(R.id.cardViewInCompleteProfile).visibility = View.GONE
        } else {
            if(requireView().findViewById<TextView>(R.id.textViewInCompleteProfileMessage) !=null)
                // The message has three parts joined by single spaces: a lead-in resource string,
                // the text AppAndroidUtils builds from the current user, and a closing prompt
                // resource string.
                requireView().findViewById<TextView>(R.id.textViewInCompleteProfileMessage).text =
                    "${
                        resourceToString(R.string.hint_in_complete_profile_message)
                    } ${
                        AppAndroidUtils.getProfileInCompleteMessage(
                            requireActivity(),
                            user
                        )
                    } ${
                        resourceToString(R.string.hint_please_complete_your_profile_now)
                    }"
            if(requireView().findViewById<CardView>(R.id.cardViewInCompleteProfile) !=null)
                requireView().findViewById<CardView>(R.id.cardViewInCompleteProfile).visibility = View.VISIBLE
        }

        // These empty-state texts are set on every resume, whether or not their sections are
        // currently empty; the set methods below only decide which card is visible.
        if(requireView().findViewById<TextView>(R.id.textViewNoBestMatchesMessage) !=null)
            requireView().findViewById<TextView>(R.id.textViewNoBestMatchesMessage).text =
                resourceToString(R.string.hint_best_matches_not_found)

        if(requireView().findViewById<TextView>(R.id.textViewNoRequestMessage) !=null)
            requireView().findViewById<TextView>(R.id.textViewNoRequestMessage).text =
                resourceToString(R.string.hint_no_request_found)

        if(requireView().findViewById<TextView>(R.id.textViewNoShortlistProfileMessage) !=null)
            requireView().findViewById<TextView>(R.id.textViewNoShortlistProfileMessage).text =
                resourceToString(R.string.hint_no_shortlist_profile_found)


        if(requireView().findViewById<TextView>(R.id.textViewNoConnectionMessage) !=null)
            requireView().findViewById<TextView>(R.id.textViewNoConnectionMessage).text =
                resourceToString(R.string.hint_no_profile_in_connection_found)

        // This pairs with onPause and onStop, which stop both pagers, so the carousels move only
        // while the fragment is resumed. startAutoScroll is called even if no adapter has been set
        // yet.
        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds) !=null)
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds).startAutoScroll()

        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds) !=null)
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds).startAutoScroll()
    }

    override fun onClick(view: View?) {
        // Every click first hides the keyboard, and the cast requires the host to be a
        // MainActivity. Unlike the later network-gated paths, this hiding happens even when the
        // network check then drops the click.
        AppAndroidUtils.hideKeyboard(requireActivity() as MainActivity)
        if (AppAndroidUtils.isNetWorkAvailable()) {
            // view!! expects the framework to pass the clicked view. Each source passes a
            // different integer to replaceWithProfilesFragment: best matches 0; recent joined and
            // the three empty-state buttons 1; requests 2; connected 3; shortlist 4; viewed
            // profile 5.
            when (view!!.id) {
                R.id.buttonCompleteProfile -> {
                    openSignUpStepsActivity()
                }
                R.id.buttonConnectProfile, R.id.buttonNoRequest, R.id.buttonShortListProfile -> {
                    appIActivity.replaceWithProfilesFragment(1)
                }
                R.id.textViewRecentJoinedViewAll -> {
                    appIActivity.replaceWithProfilesFragment(1)
                }
                R.id.textViewSubscriptionViewAll -> {
                    // This goes through mMainActivity, not appIActivity, and the ?. skips the call
                    // if onCreate has not set it.
                    mMainActivity?.openPlanActivity()
                }
                R.id.textViewRequestViewAll -> {
                    appIActivity.replaceWithProfilesFragment(2)
                }
                R.id.textViewShortListedMore -> {
                    appIActivity.replaceWithProfilesFragment(4)
                }
                R.id.textViewConnectedViewAll -> {
                    appIActivity.replaceWithProfilesFragment(3)
                }
                R.id.textViewBestMatchesMore -> appIActivity.replaceWithProfilesFragment(0)
                R.id.textViewViewedProfileMore -> {
                    appIActivity.replaceWithProfilesFragment(5)
                }
                // Both referral banners lead to the same screen. openReferralActivity repeats the
                // keyboard and network checks this method has already made.
                R.id.cardViewTopReferral, R.id.cardViewBottomReferral -> {
                    openReferralActivity()
                }
            }
        }
    }

    /**
     * A menu chip tap opens the match search. It passes a fresh SearchDTO whose education field
     * holds the received string; all other fields keep their defaults. The extras set
     * is_from_deep_linking to false and is_type to fragment_home. Nothing happens when the network
     * check fails.
     */
    override fun onclickListener(menuName: String) {
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val searchDTO = SearchDTO()
            searchDTO.education = menuName
            startActivity(
                Intent(requireActivity(), MatchesSearchActivity::class.java).putExtra(
                    "model",
                    searchDTO
                ).putExtra("is_from_deep_linking", false).putExtra("is_type", "fragment_home")
            )
            AppAndroidUtils.startFwdAnimation(requireActivity())
        }
    }

    /**
     * A plan tap keeps the wait dialog up from here until createPayment calls back either way. On
     * success, the tapped plan and the returned payment go to the checkout screen through the host
     * activity.
     */
    override fun onclickListener(planDTO: PlanDTO) {
        if (AppAndroidUtils.isNetWorkAvailable()) {
            showWaitDialog()
            // getApiHelper()!! throws if the application has no API helper. The fetch methods
            // further down use ?. instead and quietly do nothing in that case.
            FenleLiaApplication.getApiHelper()!!.createPayment(object :
                BaseAPIHelperAuth.OnRequestComplete<PaymentDTO> {
                override fun onSuccess(paymentDTO: PaymentDTO) {
                    hideWaitDialog()
                    mMainActivity?.openCheckoutActivity(planDTO, paymentDTO, "")
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    // The error is shown only when a message exists and the fragment is still
                    // attached, because requireActivity throws once the fragment is detached.
                    if (errorMessage != null && isAttachedToActivity())
                        SneakerUtils.error(requireActivity(), errorMessage)
                }
            }, planDTO.id)
        }
    }

    /**
     * Handles request card actions from the adapter this fragment registers itself with in
     * setDataOfRequest. The type strings are compared exactly and case-sensitively: "decline" asks
     * for confirmation first, "ACCEPTED" acts at once, and any other value is ignored. position is
     * the index of the tapped card in mAdapterRequest.
     */
    override fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int) {

        AppAndroidUtils.hideKeyboard(mMainActivity)
        when (type) {
            "decline" -> if (AppAndroidUtils.isNetWorkAvailable()) {
                showConfirmDialogDeclineRequest(profileDTO, position)
            }
            "ACCEPTED" -> if (AppAndroidUtils.isNetWorkAvailable()) {
                acceptRequest(profileDTO, position)
            }
        }
    }

    /**
     * Updates the screen without waiting for the server. The card leaves the request list, the
     * accept call starts without a callback, the empty state is recomputed, and the profile is put
     * first in the connected list.
     */
    private fun acceptRequest(model: ProfileDTO, position: Int) {
        mAdapterRequest?.removeItem(position)
        mAdapterRequest?.notifyItemRemoved(position)
        // The count passed is the adapter's whole new size. For example, removing position 1 of 5
        // calls notifyItemRemoved(1), then notifyItemRangeChanged(1, 4). The !! assumes the
        // adapter exists, which holds when the click came from it.
        mAdapterRequest?.notifyItemRangeChanged(position, mAdapterRequest?.getItemSize()!!)
        // profileId!! requires the tapped profile to carry an id. No result handler is passed, so
        // this method never reacts to how the call ends.
        AppCommonAPI.callAcceptConnectionRequestAPI(model.profileId!!)
        // This runs after the removal, so getItemSize already reflects the shorter list; removing
        // the last card switches the section to its no-request card.
        updatedResultUI()
        // Index 0 puts the newly accepted profile first. When no connected adapter exists yet, the
        // ?. drops the profile.
        mAdapterConnection?.addResults(model, 0)
    }

    private fun showConfirmDialogDeclineRequest(profileDTO: ProfileDTO, position: Int) {
        // Builds an untitled dialog from dialog_are_you_sure with the MyAppDialog style. Its four
        // views are cast to the platform TextView, so the layout must contain views of that type
        // under these ids.
        val dialog = Dialog(requireActivity(), R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewNo = dialog.findViewById<View>(R.id.textViewNo) as android.widget.TextView
        val textViewYes = dialog.findViewById<View>(R.id.textViewYes) as android.widget.TextView
        val textViewTitle = dialog.findViewById<View>(R.id.textViewTitle) as android.widget.TextView
        val textViewMessage = dialog.findViewById<View>(R.id.textViewMessage) as android.widget.TextView
        textViewTitle.text = resourceToString(R.string.hint_decline_request)
        textViewMessage.text = resourceToString(R.string.hint_do_you_want_decline_connection)
        textViewNo.setOnClickListener { dialog.dismiss() }
        // Only Yes leads to declineRequest, and only after dismissing the dialog. No just
        // dismisses. The position captured when the dialog opened is the one removed.
        textViewYes.setOnClickListener {
            dialog.dismiss()
            declineRequest(profileDTO, position)
        }
        dialog.show()
    }

    /**
     * Follows the same sequence as acceptRequest but skips the connected-list insert: remove and
     * notify, start the reject call with no callback, then refresh the empty state.
     */
    private fun declineRequest(model: ProfileDTO, position: Int) {
        mAdapterRequest?.removeItem(position)
        mAdapterRequest?.notifyItemRemoved(position)
        mAdapterRequest?.notifyItemRangeChanged(position, mAdapterRequest?.getItemSize()!!)
        AppCommonAPI.callRejectConnectionRequestAPI(model.profileId!!)
        updatedResultUI()
    }

    private fun updatedResultUI() {
        // Recomputes the request section from the live adapter. With one or more items, the list
        // and its view-all link are shown; otherwise the no-request card is shown. A null adapter
        // gives a null size and falls to the empty branch.
        if (mAdapterRequest?.getItemSize() != null && mAdapterRequest?.getItemSize()!! > 0) {
            if(requireView().findViewById<CardView>(R.id.cardViewNoRequest) !=null)
                requireView().findViewById<CardView>(R.id.cardViewNoRequest).visibility = View.GONE

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewRequest) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRequest).visibility =
                    View.VISIBLE

            if(requireView().findViewById<TextView>(R.id.textViewRequestViewAll) !=null)
                requireView().findViewById<TextView>(R.id.textViewRequestViewAll).visibility =
                    View.VISIBLE

        } else {
            if(requireView().findViewById<CardView>(R.id.cardViewNoRequest) !=null)
                requireView().findViewById<CardView>(R.id.cardViewNoRequest).visibility =
                    View.VISIBLE

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewRequest) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRequest).visibility =
                    View.GONE

            if(requireView().findViewById<TextView>(R.id.textViewRequestViewAll) !=null)
                requireView().findViewById<TextView>(R.id.textViewRequestViewAll).visibility =
                    View.GONE
        }
        // buttonNoRequest is driven by the cached JSON, not the adapter. It is visible only when
        // cached best matches are non-empty and the cached request string is exactly "[]"; in
        // every other case it is hidden. Accept and decline never rewrite that cache, so removing
        // the last card keeps the button in the state set by the last stored fetch.
        if(AppPreferenceStorage.getHomeBestMatches() !=null
            && AppPreferenceStorage.getHomeBestMatches()!!.isNotEmpty()){
            if(AppPreferenceStorage.getHomeRequest().equals("[]")){
                if(requireView().findViewById<Button>(R.id.buttonNoRequest) !=null){
                    requireView().findViewById<Button>(R.id.buttonNoRequest).visibility = View.VISIBLE
                }
            }else{
                if(requireView().findViewById<Button>(R.id.buttonNoRequest) !=null){
                    requireView().findViewById<Button>(R.id.buttonNoRequest).visibility = View.GONE
                }
            }
        }else{
            if(requireView().findViewById<Button>(R.id.buttonNoRequest) !=null){
                requireView().findViewById<Button>(R.id.buttonNoRequest).visibility = View.GONE
            }
        }

    }

    private fun openReferralActivity() {
        // Both activity uses below apply !!, so this needs mMainActivity from onCreate. The
        // keyboard is hidden through the nullable activity reference.
        AppAndroidUtils.hideKeyboard(activity)
        if (AppAndroidUtils.isNetWorkAvailable()) {
            startActivity(Intent(mMainActivity!!, ReferralActivity::class.java))
            AppAndroidUtils.startFwdAnimation(mMainActivity!!)
        }
    }

    /**
     * Hands the profile-completion flow to MainActivity.checkUserSignUpSteps, after the same
     * keyboard and network checks as the referral path.
     */
    private fun openSignUpStepsActivity() {
        AppAndroidUtils.hideKeyboard(activity)
        if (AppAndroidUtils.isNetWorkAvailable()) {
            (requireActivity() as MainActivity).checkUserSignUpSteps()
        }
    }

    /**
     * Setup top Advertisement.
     */
    private fun setDataOfAdvertisement(ads: ArrayList<AdvertisementDTO>?) {
        // ads!! makes a null list throw. An empty list still gets an adapter, and the pager still
        // starts scrolling.
        val adapter = HomeTopAdsPagerAdapter(mMainActivity!!, ads!!)
        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds) !=null)
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds).adapter = adapter

        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds) !=null)
            // Keeps every ad page alive off-screen. For example, with 4 ads the limit is 4, so
            // swiping through them never destroys and rebuilds a page.
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds).offscreenPageLimit =
            ads.size

        if(requireView().findViewById<TabLayout>(R.id.tabDotsTopAds) !=null)
            // Passing true as the second argument makes the dot indicator refresh when the pager's
            // adapter content changes, not only when this call is made.
            requireView().findViewById<TabLayout>(R.id.tabDotsTopAds).setupWithViewPager(requireView().findViewById(R.id.viewPagerTopAds), true)

        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds) !=null)
            // Auto-scroll starts only after the adapter and dots are in place, and cycling is
            // enabled last, on the same pager.
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds).startAutoScroll()

        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds) !=null)
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds).setCycle(true)
    }

    private fun setDataOfHomeMenu() {
        // Each call replaces the menu list and creates a new horizontal adapter. The adapter sends
        // chip taps back to onclickListener(menuName), and mMainActivity!! requires onCreate to
        // have run.
        homeMenuList = getGetHomeMenuListItem()

        if(requireView().findViewById<RecyclerView>(R.id.recyclerViewHomeMenu) !=null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewHomeMenu)
                .setLayoutManager(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false))
        }

        if(requireView().findViewById<RecyclerView>(R.id.recyclerViewHomeMenu) !=null)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewHomeMenu).adapter =
                HomeMenuAdapter(mMainActivity!!, homeMenuList, this)

        if(requireView().findViewById<RecyclerView>(R.id.recyclerViewHomeMenu) !=null)
            // Turning off nested scrolling keeps this horizontal list out of the parent's
            // nested-scroll handling; every list bound below does the same.
            requireView().findViewById<RecyclerView>(R.id.recyclerViewHomeMenu).isNestedScrollingEnabled = false
    }

    private fun setDataOfRecentJoined(matches: ArrayList<ProfileDTO>?) {
        // A null or empty list hides the list, its view-all link and the whole card; a non-empty
        // one rebinds a new adapter and shows all three. Like the viewed-profile section, this one
        // has no empty-state card; the section simply disappears.
        if (matches != null && matches.isNotEmpty()) {
            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewRecentJoined) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRecentJoined)
                    .setLayoutManager(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false))

            // The snap helper is attached before the new adapter is set, and the same helper
            // instance is reattached on every rebind.
            mRecentJoinedSnapHelper?.attachToRecyclerView(requireView().findViewById(R.id.recyclerViewRecentJoined))

            mAdapterRecent = HomeRecentJoinedAdapter(mMainActivity!!, matches)

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewRecentJoined) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRecentJoined).adapter =
                    mAdapterRecent

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewRecentJoined) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRecentJoined).isNestedScrollingEnabled = false

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewRecentJoined) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRecentJoined).visibility = View.VISIBLE

            if(requireView().findViewById<TextView>(R.id.textViewRecentJoinedViewAll) !=null)
                requireView().findViewById<TextView>(R.id.textViewRecentJoinedViewAll).visibility = View.VISIBLE

            if(requireView().findViewById<CardView>(R.id.cardViewRecentJoined) !=null)
                requireView().findViewById<CardView>(R.id.cardViewRecentJoined).visibility = View.VISIBLE

        } else {
            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewRecentJoined) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRecentJoined).visibility = View.GONE

            if(requireView().findViewById<TextView>(R.id.textViewRecentJoinedViewAll) !=null)
                requireView().findViewById<TextView>(R.id.textViewRecentJoinedViewAll).visibility = View.GONE

            if(requireView().findViewById<CardView>(R.id.cardViewRecentJoined) !=null)
                requireView().findViewById<CardView>(R.id.cardViewRecentJoined).visibility = View.GONE
        }
    }

    private fun setDataOfBestMatches(matches: ArrayList<ProfileDTO>?) {
        // Switches between the list with its more link and the no-best-matches card.
        // updateVisibilityUI sets the message inside that card separately.
        if (matches != null && matches.isNotEmpty()) {
            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewBestMatches) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewBestMatches)
                    .setLayoutManager(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false))

            mBestMatchesSnapHelper?.attachToRecyclerView(requireView().findViewById(R.id.recyclerViewBestMatches))

            mAdapterBest = HomeBestMatchesAdapter(mMainActivity!!, matches)

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewBestMatches) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewBestMatches).adapter =
                    mAdapterBest

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewBestMatches) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewBestMatches).isNestedScrollingEnabled = false

            if(requireView().findViewById<CardView>(R.id.cardViewNoBestMatches) !=null)
                requireView().findViewById<CardView>(R.id.cardViewNoBestMatches).visibility = View.GONE

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewBestMatches) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewBestMatches).visibility = View.VISIBLE

            if(requireView().findViewById<TextView>(R.id.textViewBestMatchesMore) !=null)
                requireView().findViewById<TextView>(R.id.textViewBestMatchesMore).visibility =
                    View.VISIBLE

        } else {
            if(requireView().findViewById<CardView>(R.id.cardViewNoBestMatches) !=null)
                requireView().findViewById<CardView>(R.id.cardViewNoBestMatches).visibility =
                    View.VISIBLE

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewBestMatches) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewBestMatches).visibility =
                    View.GONE

            if(requireView().findViewById<TextView>(R.id.textViewBestMatchesMore) !=null)
                requireView().findViewById<TextView>(R.id.textViewBestMatchesMore).visibility =
                    View.GONE
        }

    }

    private fun setDataOfViewedYourProfile(viewedYourProfile: ArrayList<ProfileDTO>?) {
        // Uses the same show-or-hide pattern as the recent-joined section and hides the whole card
        // when there is nothing to list.
        if (viewedYourProfile != null && viewedYourProfile.isNotEmpty()) {
            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewViewedProfile) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewViewedProfile)
                    .setLayoutManager(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false))

            mViewedYourProfileSnapHelper?.attachToRecyclerView(requireView().findViewById(R.id.recyclerViewViewedProfile))
            mAdapterViewedProfile = HomeViewedYourProfileAdapter(mMainActivity!!, viewedYourProfile)

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewViewedProfile) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewViewedProfile).adapter =
                    mAdapterViewedProfile

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewViewedProfile) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewViewedProfile).isNestedScrollingEnabled = false

            if(requireView().findViewById<CardView>(R.id.cardViewViewedProfile) !=null)
                requireView().findViewById<CardView>(R.id.cardViewViewedProfile).visibility = View.VISIBLE

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewViewedProfile) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewViewedProfile).visibility = View.VISIBLE

            if(requireView().findViewById<TextView>(R.id.textViewViewedProfileMore) !=null)
                requireView().findViewById<TextView>(R.id.textViewViewedProfileMore).visibility = View.VISIBLE

        } else {
            if(requireView().findViewById<CardView>(R.id.cardViewViewedProfile) !=null)
                requireView().findViewById<CardView>(R.id.cardViewViewedProfile).visibility = View.GONE

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewViewedProfile) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewViewedProfile).visibility = View.GONE

            if(requireView().findViewById<TextView>(R.id.textViewViewedProfileMore) !=null)
                requireView().findViewById<TextView>(R.id.textViewViewedProfileMore).visibility = View.GONE
        }

    }

    private fun setDataOfSubscription(plans: ArrayList<PlanDTO>?) {
        // Visibility depends on the user, not on the list: paid users never see the plans card,
        // whatever the server returns. For unpaid users, plans!! requires a list, and an empty
        // list still shows the card with no items. The !! on paid requires the stored user to
        // carry that flag.
        if (user.paid!!) {
            if(requireView().findViewById<CardView>(R.id.cardViewSubscription) !=null)
                requireView().findViewById<CardView>(R.id.cardViewSubscription).visibility = View.GONE
        }else{
            if(requireView().findViewById<CardView>(R.id.cardViewSubscription) !=null)
                requireView().findViewById<CardView>(R.id.cardViewSubscription).visibility = View.VISIBLE
            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewSubscription) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewSubscription)
                    .setLayoutManager(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false))

            // PagerSnapHelper lets each fling move at most one plan. The other lists use the
            // StartSnapHelper instances instead.
            mSubscriptionSnapHelper?.attachToRecyclerView(requireView().findViewById(R.id.recyclerViewSubscription))

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewSubscription) !=null)
                // Passing this lets plan taps reach onclickListener(planDTO), which starts the
                // payment flow.
                requireView().findViewById<RecyclerView>(R.id.recyclerViewSubscription).adapter =
                    HomeSubscriptionAdapter(mMainActivity!!, plans!!, this)

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewSubscription) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewSubscription).isNestedScrollingEnabled = false

        }

    }

    private fun setDataOfShortList(shortlisted: ArrayList<ProfileDTO>?) {
        // Switches between the list with its more link and the shortlist no-result card; the
        // message inside that card comes from updateVisibilityUI.
        if (shortlisted != null && shortlisted.isNotEmpty()) {
            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewShortList) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewShortList)
                    .setLayoutManager(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false))

            mShortListSnapHelper?.attachToRecyclerView(requireView().findViewById(R.id.recyclerViewShortList))

            mAdapterShortlist = HomeShortListAdapter(mMainActivity!!, shortlisted)

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewShortList) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewShortList).adapter =
                    mAdapterShortlist

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewShortList) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewShortList).isNestedScrollingEnabled = false

            if(requireView().findViewById<CardView>(R.id.cardViewShortListNoResult) !=null)
                requireView().findViewById<CardView>(R.id.cardViewShortListNoResult).visibility = View.GONE

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewShortList) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewShortList).visibility = View.VISIBLE

            if(requireView().findViewById<TextView>(R.id.textViewShortListedMore) !=null)
                requireView().findViewById<TextView>(R.id.textViewShortListedMore).visibility =
                    View.VISIBLE

        } else {
            if(requireView().findViewById<CardView>(R.id.cardViewShortListNoResult) !=null)
                requireView().findViewById<CardView>(R.id.cardViewShortListNoResult).visibility =
                    View.VISIBLE

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewShortList) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewShortList).visibility =
                    View.GONE

            if(requireView().findViewById<TextView>(R.id.textViewShortListedMore) !=null)
                requireView().findViewById<TextView>(R.id.textViewShortListedMore).visibility =
                    View.GONE
        }

    }

    private fun setDataOfRequest(requests: ArrayList<ProfileDTO>?) {
        // Binds a new request adapter with this fragment as its listener, so accept and decline
        // reach onclickListener(type, profileDTO, position). It then shows either the list with
        // its view-all link or the no-request card.
        if (requests != null && requests.isNotEmpty()) {
            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewRequest) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRequest)
                    .setLayoutManager(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false))

            mRequestSnapHelper?.attachToRecyclerView(requireView().findViewById(R.id.recyclerViewRequest))

            mAdapterRequest = HomeRequestAdapter(mMainActivity!!, requests, this)

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewRequest) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRequest).adapter =
                    mAdapterRequest

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewRequest) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRequest).isNestedScrollingEnabled = false

            if(requireView().findViewById<CardView>(R.id.cardViewNoRequest) !=null)
                requireView().findViewById<CardView>(R.id.cardViewNoRequest).visibility = View.GONE

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewRequest) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRequest).visibility =
                    View.VISIBLE

            if(requireView().findViewById<TextView>(R.id.textViewRequestViewAll) !=null)
                requireView().findViewById<TextView>(R.id.textViewRequestViewAll).visibility =
                    View.VISIBLE

        } else {
            if(requireView().findViewById<CardView>(R.id.cardViewNoRequest) !=null)
                requireView().findViewById<CardView>(R.id.cardViewNoRequest).visibility =
                    View.VISIBLE

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewRequest) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewRequest).visibility =
                    View.GONE

            if(requireView().findViewById<TextView>(R.id.textViewRequestViewAll) !=null)
                requireView().findViewById<TextView>(R.id.textViewRequestViewAll).visibility =
                    View.GONE
        }
        // This check can only show buttonNoRequest, never hide it. It passes when cached best
        // matches are non-empty and the cached request string is null or empty, or whenever that
        // string is exactly "[]". For example, a best-matches string with entries plus an empty
        // request string shows the button, and "[]" shows it even when best matches are empty.
        // When called from callRequestsProfileAPI, it runs before the new list is cached, so it
        // reads the previous request string.
        if((AppPreferenceStorage.getHomeBestMatches() !=null
            && AppPreferenceStorage.getHomeBestMatches()!!.isNotEmpty()
            && (AppPreferenceStorage.getHomeRequest() ==null
            || AppPreferenceStorage.getHomeRequest()!!.isEmpty()))
            || AppPreferenceStorage.getHomeRequest().equals("[]")){
            if(requireView().findViewById<Button>(R.id.buttonNoRequest) !=null){
                requireView().findViewById<Button>(R.id.buttonNoRequest).visibility = View.VISIBLE
            }
        }

    }

    private fun setDataOfConnect(connected: ArrayList<ProfileDTO>?) {
        // Switches between the list with its view-all link and the connected no-result card.
        // Creating a new mAdapterConnection here also discards any profiles acceptRequest added to
        // the previous adapter.
        if (connected != null && connected.isNotEmpty()) {
            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewConnected) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewConnected)
                    .setLayoutManager(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false))

            mConnectedSnapHelper?.attachToRecyclerView(requireView().findViewById(R.id.recyclerViewConnected))

            mAdapterConnection = HomeConnectedAdapter(mMainActivity!!, connected)

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewConnected) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewConnected).adapter =
                    mAdapterConnection

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewConnected) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewConnected).isNestedScrollingEnabled = false

            if(requireView().findViewById<CardView>(R.id.cardViewConnectNoResult) !=null)
                requireView().findViewById<CardView>(R.id.cardViewConnectNoResult).visibility =
                    View.GONE

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewConnected) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewConnected).visibility = View.VISIBLE

            if(requireView().findViewById<TextView>(R.id.textViewConnectedViewAll) !=null)
                requireView().findViewById<TextView>(R.id.textViewConnectedViewAll).visibility =
                    View.VISIBLE

        } else {
            if(requireView().findViewById<CardView>(R.id.cardViewConnectNoResult) !=null)
                requireView().findViewById<CardView>(R.id.cardViewConnectNoResult).visibility =
                    View.VISIBLE

            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewConnected) !=null)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewConnected).visibility =
                    View.GONE

            if(requireView().findViewById<TextView>(R.id.textViewConnectedViewAll) !=null)
                requireView().findViewById<TextView>(R.id.textViewConnectedViewAll).visibility =
                    View.GONE
        }
    }

    private fun setDataOfAdvertisementBottom(ads: ArrayList<AdvertisementDTO>?) {
        // Mirrors setDataOfAdvertisement for the bottom pager and its dots, with the same
        // off-screen limit and auto-scroll setup. Both pagers receive the same list from
        // callAdsAPI or from the cache.
        val adapter = HomeBottomAdsPagerAdapter(mMainActivity!!, ads!!)
        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds) !=null)
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds).adapter = adapter

        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds) !=null)
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds).offscreenPageLimit =
            ads.size

        if(requireView().findViewById<TabLayout>(R.id.tabDotsBottomAds) !=null)
            requireView().findViewById<TabLayout>(R.id.tabDotsBottomAds).setupWithViewPager(requireView().findViewById(R.id.viewPagerBottomAds), true)

        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds) !=null)
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds).startAutoScroll()

        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds) !=null)
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds).setCycle(true)
    }

    /**
     * Returns a new list of eight menu entries in a fixed order, each named from a string
     * resource. getString needs the fragment attached to a context, which holds when this is
     * called from onActivityCreated.
     */
    private fun getGetHomeMenuListItem(): ArrayList<HomeMenu> {
        val homeMenuList = ArrayList<HomeMenu>()

        val model6 = HomeMenu()
        model6.id = "1"
        model6.name = getString(R.string.hint_recent_joined)
        homeMenuList.add(model6)

        val model1 = HomeMenu()
        model1.id = "1"
        model1.name = getString(R.string.hint_top_profiles_cap)
        homeMenuList.add(model1)


        val model10 = HomeMenu()
        model10.id = "6"
        model10.name = getString(R.string.hint_premium_profiles_cap)
        homeMenuList.add(model10)

        val model7 = HomeMenu()
        model7.id = "7"
        model7.name = getString(R.string.hint_by_photos)
        homeMenuList.add(model7)


        val model5 = HomeMenu()
        model5.id = "2"
        model5.name = getString(R.string.hint_current_city)
        homeMenuList.add(model5)

        val model4 = HomeMenu()
        model4.id = "3"
        model4.name = getString(R.string.hint_belongs_to_city)
        homeMenuList.add(model4)

        val model2 = HomeMenu()
        model2.id = "4"
        model2.name = getString(R.string.hint_by_age)
        homeMenuList.add(model2)

        val model3 = HomeMenu()
        model3.id = "5"
        model3.name = getString(R.string.hint_by_height)
        homeMenuList.add(model3)

        return homeMenuList
    }

    /**
     * For Home Data.
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setHasOptionsMenu(true) registers this fragment for options-menu callbacks from the
        // host.
        setHasOptionsMenu(true)
        // The order matters: mMainActivity and user are set before getHomeData starts the
        // requests, because the bindings read both. When offline, isFirstTime tells
        // onActivityCreated to render from the cache.
        mMainActivity = requireActivity() as MainActivity
        getUserDetails()
        if (AppAndroidUtils.isNetWorkAvailable()) getHomeData() else isFirstTime = true

        // The helpers are created after the fetches are started. A binding that runs before this
        // point skips attaching because the fields are still null.
        mBestMatchesSnapHelper = StartSnapHelper()
        mViewedYourProfileSnapHelper = StartSnapHelper()
        mSubscriptionSnapHelper = PagerSnapHelper()
        mShortListSnapHelper = StartSnapHelper()
        mRequestSnapHelper = StartSnapHelper()
        mConnectedSnapHelper = StartSnapHelper()
        mRecentJoinedSnapHelper = StartSnapHelper()
    }


    private fun getUserDetails() {
        // Parses the stored user JSON into user. When nothing is stored, control passes to
        // AccountFragment.afterLogoutActivity and user keeps its current value, which on the first
        // call is the default User().
        if (AppPreferenceStorage.getUserModel() != null && AppPreferenceStorage.getUserModel()!!.isNotEmpty()) {
            user = User().stringToJson(AppPreferenceStorage.getUserModel())
        } else {
            AccountFragment.afterLogoutActivity(activity)
        }
    }

    /**
     * Starts eight independent requests, one per section. Each cache write in the callbacks reads
     * the other seven parts back before saving, so one response's write carries along the slots
     * earlier responses stored.
     */
    private fun getHomeData() {
        callAdsAPI()
        callRecentJoinedProfileAPI()
        callBestMatchesProfileAPI()
        callViewedYourProfileAPI()
        callPlansAPI()
        callRequestsProfileAPI()
        callShortListProfileAPI()
        callConnectedProfileAPI()
    }


    private fun callAdsAPI() {

        // Ads are fetched only here, from onCreate; onResume does not refresh them. There is no
        // view check, so binding relies on the view existing when the response arrives.
        FenleLiaApplication.getApiHelper()?.getAds(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<AdvertisementDTO>> {

            override fun onSuccess(models: ArrayList<AdvertisementDTO>) {
                setDataOfAdvertisement(models)
                setDataOfAdvertisementBottom(models)

                // Only the ads slot is replaced; the other seven are written back as read. The !!
                // on each getter requires every other slot to be stored non-null already.
                AppPreferenceStorage.saveHomePageData(
                    AdvertisementDTO().jsonToString(models),
                    AppPreferenceStorage.getHomeRecentJoiend()!!,
                    AppPreferenceStorage.getHomeBestMatches()!!,
                    AppPreferenceStorage.getHomeViewedYourProfile()!!,
                    AppPreferenceStorage.getHomeSubscription()!!,
                    AppPreferenceStorage.getHomeRequest()!!,
                    AppPreferenceStorage.getHomeShortList()!!,
                    AppPreferenceStorage.getHomeConnected()!!)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                // Errors are shown only when a message is present and the fragment is still
                // attached; this handler changes no view.
                if (errorMessage != null && errorMessage.isNotEmpty()) {
                    if(isAttachedToActivity())
                        SneakerUtils.error((requireActivity() as MainActivity), (errorMessage)!!)
                }
            }
        }, 0, 10)
    }

    fun callRecentJoinedProfileAPI() {
        // A late response, arriving after the view is gone, skips binding but still updates the
        // cache. updateDataAppPreferenceStorage also sets isFirstTime.
        FenleLiaApplication.getApiHelper()?.getRecentJoinedProfiles(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {

            override fun onSuccess(models: ArrayList<ProfileDTO>) {
                if (view != null) setDataOfRecentJoined(models)
                updateDataAppPreferenceStorage("recent_joined", models)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                if (errorMessage != null && errorMessage.isNotEmpty()) {
                    if(isAttachedToActivity())
                        SneakerUtils.error((requireActivity() as MainActivity), (errorMessage)!!)
                }
            }
        }, 0, 10, "desc")
    }

    fun callBestMatchesProfileAPI() {
        // Same flow as the recent-joined fetch: bind when the view exists, then store the list in
        // the best-matches slot.
        FenleLiaApplication.getApiHelper()?.getBestMatchesProfiles(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {

            override fun onSuccess(models: ArrayList<ProfileDTO>) {
                if (view != null) setDataOfBestMatches(models)
                updateDataAppPreferenceStorage("best_matches", models)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                if (errorMessage != null && errorMessage.isNotEmpty()) {
                    if(isAttachedToActivity())
                        SneakerUtils.error((requireActivity() as MainActivity), (errorMessage)!!)
                }
            }
        }, 0, 10, "desc")
    }

    fun callViewedYourProfileAPI() {
        // Binds the viewed-profile section when the view exists. The list is cached, but
        // updateAllData never reads this slot.
        FenleLiaApplication.getApiHelper()?.getProfilesViewedBy(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {

            override fun onSuccess(models: ArrayList<ProfileDTO>) {
                if (view != null) setDataOfViewedYourProfile(models)
                updateDataAppPreferenceStorage("viewed_by_profile", models)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                if (errorMessage != null && errorMessage.isNotEmpty()) {
                    if(isAttachedToActivity())
                        SneakerUtils.error((requireActivity() as MainActivity), (errorMessage)!!)
                }
            }
        }, 0, 10, "desc")
    }

    fun callPlansAPI() {
        // Plans are bound without a view check. The subscription slot is written directly rather
        // than through updateDataAppPreferenceStorage, so this response does not set isFirstTime.
        FenleLiaApplication.getApiHelper()?.getPlans(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<PlanDTO>> {

            override fun onSuccess(models: ArrayList<PlanDTO>) {
                setDataOfSubscription(models)
                AppPreferenceStorage.saveHomePageData(
                    AppPreferenceStorage.getHomeAds()!!,
                    AppPreferenceStorage.getHomeRecentJoiend()!!,
                    AppPreferenceStorage.getHomeBestMatches()!!,
                    AppPreferenceStorage.getHomeViewedYourProfile()!!,
                    PlanDTO().jsonToString(models),
                    AppPreferenceStorage.getHomeRequest()!!,
                    AppPreferenceStorage.getHomeShortList()!!,
                    AppPreferenceStorage.getHomeConnected()!!)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                if (errorMessage != null && errorMessage.isNotEmpty()) {
                    if(isAttachedToActivity())
                        SneakerUtils.error((requireActivity() as MainActivity), (errorMessage)!!)
                }
            }
        }, 0, 10)
    }

    fun callRequestsProfileAPI() {
        // The list is bound before it is cached, so the buttonNoRequest check inside
        // setDataOfRequest reads the previous request string, not this response.
        FenleLiaApplication.getApiHelper()?.getRequestsProfiles(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {

            override fun onSuccess(models: ArrayList<ProfileDTO>) {
                if (view != null) setDataOfRequest(models)
                updateDataAppPreferenceStorage("requests", models)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                if (errorMessage != null && errorMessage.isNotEmpty()) {
                    if(isAttachedToActivity())
                        SneakerUtils.error((requireActivity() as MainActivity), (errorMessage)!!)
                }
            }
        }, 0, 10, "desc")
    }

    fun callShortListProfileAPI() {
        // Binds the shortlist when the view exists and stores the list in the shortlist slot
        // either way.
        FenleLiaApplication.getApiHelper()?.getShortListProfiles(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {

            override fun onSuccess(models: ArrayList<ProfileDTO>) {
                if (view != null) setDataOfShortList(models)
                updateDataAppPreferenceStorage("short_list", models)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                if (errorMessage != null && errorMessage.isNotEmpty()) {
                    if (isAttachedToActivity())
                        SneakerUtils.error((requireActivity() as MainActivity), (errorMessage)!!)
                }
            }
        }, 0, 10, "desc")
    }

    fun callConnectedProfileAPI() {
        // If the view is gone, only the cache is updated. Otherwise this response hides the
        // progress bar, whether or not the other requests have returned. It then binds and caches
        // the connected list and repeats the buttonNoRequest check against the cache as it stands
        // now.
        FenleLiaApplication.getApiHelper()?.getConnectedProfiles(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {

            override fun onSuccess(models: ArrayList<ProfileDTO>) {
                if (view == null) { updateDataAppPreferenceStorage("connected", models); return }
                if(requireView().findViewById<ProgressBar>(R.id.progressBar) !=null)
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                setDataOfConnect(models)
                updateDataAppPreferenceStorage("connected", models)
                if((AppPreferenceStorage.getHomeBestMatches() !=null
                    && AppPreferenceStorage.getHomeBestMatches()!!.isNotEmpty()
                    && (AppPreferenceStorage.getHomeRequest() ==null
                    || AppPreferenceStorage.getHomeRequest()!!.isEmpty()))
                    || AppPreferenceStorage.getHomeRequest().equals("[]")){
                    if(requireView().findViewById<Button>(R.id.buttonNoRequest) !=null){
                        requireView().findViewById<Button>(R.id.buttonNoRequest).visibility = View.VISIBLE
                    }
                }
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                // The failure path also hides the wait dialog, and through view?. the progress
                // bar, so a failed connected fetch does not leave the spinner up even after the
                // view is gone.
                hideWaitDialog()
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                if (errorMessage != null && errorMessage.isNotEmpty()) {
                    if(isAttachedToActivity())
                        SneakerUtils.error((requireActivity() as MainActivity), (errorMessage)!!)
                }
            }
        }, 0, 10, "desc")
    }

    /**
     * saveHomePageData takes all eight parts in this order: ads, recent joined, best matches,
     * viewed your profile, subscription, requests, shortlist, connected. Each branch serialises
     * models into its own slot and reads the other seven back from AppPreferenceStorage. The !! on
     * those reads requires each slot to be stored non-null already.
     */
    private fun updateDataAppPreferenceStorage(
        type: String,
        models: ArrayList<ProfileDTO>
    ) {
        // Any profile response, even an empty list, marks cached data as available for the next
        // onActivityCreated. An unknown type writes nothing but still sets this flag.
        isFirstTime = true
        when (type) {

            "connected" -> {
                AppPreferenceStorage.saveHomePageData(
                    AppPreferenceStorage.getHomeAds()!!,
                    AppPreferenceStorage.getHomeRecentJoiend()!!,
                    AppPreferenceStorage.getHomeBestMatches()!!,
                    AppPreferenceStorage.getHomeViewedYourProfile()!!,
                    AppPreferenceStorage.getHomeSubscription()!!,
                    AppPreferenceStorage.getHomeRequest()!!,
                    AppPreferenceStorage.getHomeShortList()!!,
                    ProfileDTO().jsonToString(models))
            }
            "requests" -> {
                AppPreferenceStorage.saveHomePageData(
                    AppPreferenceStorage.getHomeAds()!!,
                    AppPreferenceStorage.getHomeRecentJoiend()!!,
                    AppPreferenceStorage.getHomeBestMatches()!!,
                    AppPreferenceStorage.getHomeViewedYourProfile()!!,
                    AppPreferenceStorage.getHomeSubscription()!!,
                    ProfileDTO().jsonToString(models),
                    AppPreferenceStorage.getHomeShortList()!!,
                    AppPreferenceStorage.getHomeConnected()!!)
            }
            "short_list" -> {
                AppPreferenceStorage.saveHomePageData(
                    AppPreferenceStorage.getHomeAds()!!,
                    AppPreferenceStorage.getHomeRecentJoiend()!!,
                    AppPreferenceStorage.getHomeBestMatches()!!,
                    AppPreferenceStorage.getHomeViewedYourProfile()!!,
                    AppPreferenceStorage.getHomeSubscription()!!,
                    AppPreferenceStorage.getHomeRequest()!!,
                    ProfileDTO().jsonToString(models),
                    AppPreferenceStorage.getHomeConnected()!!)
            }
            "viewed_by_profile" -> {
                // This branch alone falls back to an empty string for the connected slot instead
                // of requiring it with !!.
                AppPreferenceStorage.saveHomePageData(
                    AppPreferenceStorage.getHomeAds()!!,
                    AppPreferenceStorage.getHomeRecentJoiend()!!,
                    AppPreferenceStorage.getHomeBestMatches()!!,
                    ProfileDTO().jsonToString(models),
                    AppPreferenceStorage.getHomeSubscription()!!,
                    AppPreferenceStorage.getHomeRequest()!!,
                    AppPreferenceStorage.getHomeShortList()!!,
                    AppPreferenceStorage.getHomeConnected() ?: "")
            }
            "best_matches" -> {
                AppPreferenceStorage.saveHomePageData(
                    AppPreferenceStorage.getHomeAds()!!,
                    AppPreferenceStorage.getHomeRecentJoiend()!!,
                    ProfileDTO().jsonToString(models),
                    AppPreferenceStorage.getHomeViewedYourProfile()!!,
                    AppPreferenceStorage.getHomeSubscription()!!,
                    AppPreferenceStorage.getHomeRequest()!!,
                    AppPreferenceStorage.getHomeShortList()!!,
                    AppPreferenceStorage.getHomeConnected()!!)
            }
            "recent_joined" -> {
                AppPreferenceStorage.saveHomePageData(
                    AppPreferenceStorage.getHomeAds()!!,
                    ProfileDTO().jsonToString(models),
                    AppPreferenceStorage.getHomeBestMatches()!!,
                    AppPreferenceStorage.getHomeViewedYourProfile()!!,
                    AppPreferenceStorage.getHomeSubscription()!!,
                    AppPreferenceStorage.getHomeRequest()!!,
                    AppPreferenceStorage.getHomeShortList()!!,
                    AppPreferenceStorage.getHomeConnected()!!)
            }
        }
    }

    private fun updateAllData() {
        // Rebuilds each section from its cached JSON. A slot that is null or empty is skipped, so
        // its section keeps whatever the layout shows by default. A stored "[]" is not empty, so
        // it reaches the set method, which then shows that section's empty state. The
        // viewed-your-profile slot is never read here.
        isFirstTime = true
        if (AppPreferenceStorage.getHomeAds() != null && AppPreferenceStorage.getHomeAds()!!.isNotEmpty()) {
            // The same parsed list feeds both the top and bottom pagers, as in callAdsAPI.
            val ads = AdvertisementDTO().stringToJson(AppPreferenceStorage.getHomeAds()!!)
            setDataOfAdvertisement(ads)
            setDataOfAdvertisementBottom(ads)
        }
        if (AppPreferenceStorage.getHomeRecentJoiend() != null && AppPreferenceStorage.getHomeRecentJoiend()!!.isNotEmpty()) {
            setDataOfRecentJoined(ProfileDTO().stringToJson(AppPreferenceStorage.getHomeRecentJoiend()!!))
        }
        if (AppPreferenceStorage.getHomeBestMatches() != null && AppPreferenceStorage.getHomeBestMatches()!!.isNotEmpty()) {
            setDataOfBestMatches(ProfileDTO().stringToJson(AppPreferenceStorage.getHomeBestMatches()!!))
        }
        if (AppPreferenceStorage.getHomeSubscription() != null && AppPreferenceStorage.getHomeSubscription()!!
                .isNotEmpty()
        ) {
            // Subscription visibility still follows user.paid, not the cached plans.
            setDataOfSubscription(PlanDTO().stringToJson(AppPreferenceStorage.getHomeSubscription()!!))
        }
        if (AppPreferenceStorage.getHomeRequest() != null && AppPreferenceStorage.getHomeRequest()!!.isNotEmpty()) {
            setDataOfRequest(ProfileDTO().stringToJson(AppPreferenceStorage.getHomeRequest()!!))
        }
        if (AppPreferenceStorage.getHomeShortList() != null && AppPreferenceStorage.getHomeShortList()!!.isNotEmpty()) {
            setDataOfShortList(ProfileDTO().stringToJson(AppPreferenceStorage.getHomeShortList()!!))
        }
        if (AppPreferenceStorage.getHomeConnected() != null && AppPreferenceStorage.getHomeConnected()!!.isNotEmpty()) {
            setDataOfConnect(ProfileDTO().stringToJson(AppPreferenceStorage.getHomeConnected()!!))
        }
    }


    override fun onStop() {
        super.onStop()
        // Both carousels stop here, as they do in onPause, which runs earlier; updateVisibilityUI
        // in onResume restarts them.
        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds) !=null)
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds).stopAutoScroll()

        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds) !=null)
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds).stopAutoScroll()
    }

    override fun onPause() {
        super.onPause()
        // Pausing stops both carousels so they do not advance while the fragment is not in the
        // foreground.
        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds) !=null)
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerTopAds).stopAutoScroll()

        if(requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds) !=null)
            requireView().findViewById<AutoScrollViewPager>(R.id.viewPagerBottomAds).stopAutoScroll()
    }

    override fun onResume() {
        super.onResume()
        // The user is reloaded first so that updateVisibilityUI, and any later subscription
        // binding, see the current stored flags.
        getUserDetails()
        updateVisibilityUI()

        // The request and connection adapters are emptied before refetching. If the network check
        // below fails, those two lists stay empty until the next successful load, while the other
        // lists keep their items.
        mAdapterRequest?.clearItems()
        mAdapterConnection?.clearItems()
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            // Seven fetches, each started from a new thread. Ads are not refetched on resume.
            Thread { callRecentJoinedProfileAPI() }.start()
            Thread { callBestMatchesProfileAPI() }.start()
            Thread { callViewedYourProfileAPI() }.start()
            Thread { callPlansAPI() }.start()
            Thread { callRequestsProfileAPI() }.start()
            Thread { callShortListProfileAPI() }.start()
            Thread { callConnectedProfileAPI() }.start()
        }

        // Resets the stored matches filter, then restores the host toolbar for this screen:
        // visible, filter icon hidden, title set to the app name. Each ?. skips its step when the
        // host or that view is not available.
        AppPreferenceStorage.saveUserFilterByForMatches("1")
        mMainActivity?.navigation?.isSelected = true
        mMainActivity?.toolbarLayout?.visibility = View.VISIBLE
        mMainActivity?.imageViewFilter?.visibility = View.GONE
        mMainActivity?.toolbarTitle?.text = resources.getString(R.string.app_name)
    }
}
