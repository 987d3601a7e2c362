/*
 * Shows eight profile lists as swipeable pages under a tab strip, and opens on the tab index
 * passed in the "is_type" argument. onCreate builds the eight child fragments once. Each time a
 * view is created, onViewCreated attaches a new adapter that hands back those same instances.
 * Until the pager reports its first scroll-state change, the page-change listener forces it back
 * to the requested tab. onResume checks the matching bottom-navigation entry and adjusts the host
 * activity's toolbar.
 */
package com.fenlelia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.base.BaseFragment

class ProfilesFragment : BaseFragment() {

    var matchesFragment : MatchesFragment? = null;
    var recentJoinedFragment : RecentJoinedFragment? = null;
    var requestsFragment : RequestsFragment? = null;
    var connectedFragment : ConnectedFragment? = null;
    var shortlistedFragment : ShortlistedFragment? = null;
    var profileViewedByFragment : ProfileViewedByFragment? = null;
    var sentFragment : SentFragment? = null;
    var rejectedFragment: RejectedFragment? = null
    private var tabAdopter: MyAdapter? = null
    private val tabItems = 8
    /**
     * Starts false in onViewCreated and turns true on the first scroll-state change. While it is
     * false, onPageSelected forces the pager back to isTabType.
     */
    private var isManually:Boolean =false
    /**
     * Pager index to open on; stays 0 when the fragment has no arguments.
     */
    private var isTabType:Int = 0
    private var mMainActivity:MainActivity? = null

    private var viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object :
        ViewPager.OnPageChangeListener {
        // Any scroll-state change sets the flag, and it stays set until onViewCreated runs again.
        override fun onPageScrollStateChanged(state: Int) {
            isManually = true
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            "s".apply { print(this) }
        }

        override fun onPageSelected(position: Int) {
            // Until the user scrolls, keep the pager on the requested tab
            if (!isManually) {
                // Example: with isTabType 3, a selection of page 0 before any scroll is answered
                // by a smooth scroll back to page 3.
                requireView().findViewById<ViewPager>(R.id.viewpager)?.setCurrentItem(isTabType,true)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_tablayout_viewpager_scroll, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isManually =false;
        if(arguments != null) {
            // Bundle.getInt returns 0 when the key is missing, so the first tab is used then.
            isTabType =arguments!!.getInt("is_type")
        }

        if (isAttachedToActivity()) {
            //Destroy previous cached items
            requireView().findViewById<ViewPager>(R.id.viewpager)?.removeAllViews()
            //Setting a new adapter
            requireView().findViewById<ViewPager>(R.id.viewpager)?.adapter = MyAdapter(childFragmentManager)
            // The listener is added before setCurrentItem, so the first selection already passes
            // through onPageSelected.
            requireView().findViewById<ViewPager>(R.id.viewpager)?.addOnPageChangeListener(viewPagerPageChangeListener)
            requireView().findViewById<ViewPager>(R.id.viewpager)?.setCurrentItem(isTabType,true)

            //Setting tab layout
            requireView().findViewById<TabLayout>(R.id.tabLayout)?.post {
                // Posting defers the tab setup until the view has been laid out.
                // setupWithViewPager builds one tab per page, titled from getPageTitle.
                requireView().findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(requireView().findViewById(R.id.viewpager))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mMainActivity = activity as MainActivity;
        matchesFragment = MatchesFragment();
        recentJoinedFragment = RecentJoinedFragment();
        requestsFragment = RequestsFragment();
        connectedFragment = ConnectedFragment();
        shortlistedFragment = ShortlistedFragment();
        profileViewedByFragment = ProfileViewedByFragment();
        sentFragment = SentFragment();
        rejectedFragment = RejectedFragment()
        tabAdopter = MyAdapter(childFragmentManager)
    }

    /**
     * With this behavior, only the visible child fragment is resumed; the other pages go no
     * further than started.
     */
    inner class MyAdapter(fm: FragmentManager) :
            FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Returns the instances built in onCreate rather than new ones. Any index outside 0 to 7
         * falls back to the requests list.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> matchesFragment!!
                1 -> recentJoinedFragment!!
                2 -> requestsFragment!!
                3 -> connectedFragment!!
                4 -> shortlistedFragment!!
                5 -> profileViewedByFragment!!
                6 -> sentFragment!!
                7 -> rejectedFragment!!
                else -> requestsFragment!!
            }

        }

        /**
         * Must stay equal to the number of positions handled in getItem and getPageTitle, or pages
         * would repeat or go untitled.
         */
        override fun getCount(): Int {
            return tabItems;
        }

        /**
         * The order here must match getItem, so that each tab title sits over its own list.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> resourceToString(R.string.hint_best_matches)
                1 -> resourceToString(R.string.hint_recent_joined)
                2 -> resourceToString(R.string.hint_requests)
                3 -> resourceToString(R.string.hint_connected)
                4 -> resourceToString(R.string.hint_shortlisted)
                5 -> resourceToString(R.string.hint_viewed_your_profile)
                6 -> resourceToString(R.string.hint_request_sent)
                7 -> resourceToString(R.string.hint_rejected)
                else -> null
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The profiles entry is found by comparing item titles with the menu_profiles string, and
        // only the first match is checked. The !! throws if the activity or its navigation is
        // null.
        val menu = mMainActivity?.navigation?.menu
        for (i in 0 until menu!!.size()) {
            val menuItem = mMainActivity?.navigation?.menu!!.getItem(i)
            if (menuItem.title == resourceToString(R.string.menu_profiles)) {
                menuItem.isChecked = true
                break
            }
        }

        // Hides the activity's collapsing toolbar, shows the filter icon and sets the title each
        // time this screen resumes.
        mMainActivity?.let { it.toolbarLayout?.visibility = View.GONE }
        mMainActivity?.let { it.imageViewFilter?.visibility = View.VISIBLE }
        mMainActivity?.let { it.toolbarTitle?.text = resources.getString(R.string.menu_profiles) }

    }
}
