/*
 * Shows two search tabs, basic search and search by profile ID, in a ViewPager with a TabLayout.
 * onCreate builds both child fragments once and keeps them in fields. The inner adapter then
 * returns those same instances from getItem, so the pager reuses them. onViewCreated attaches an
 * adapter on childFragmentManager and posts the tab setup. onResume marks the search entry in the
 * host's bottom navigation and hides the main toolbar.
 */
package com.fenlelia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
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

class SearchFragment : BaseFragment() {
    private var mMainActivity: MainActivity? = null
    /**
     * Page count for getCount; getItem and getPageTitle have cases only for positions 0 and 1, so
     * a larger value needs matching cases.
     */
    private val tabItems = 2
    private var tabAdopter: MyAdapter? = null
    /**
     * Both tab fragments are created in onCreate; getItem dereferences them with !!, so the
     * adapter must not be asked for pages before onCreate runs.
     */
    var searchBasicFragment: SearchBasicFragment? = null
    var searchByProfileIdFragment: SearchByProfileIdFragment? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_tablayout_viewpager_fixed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isAttachedToActivity()) {
            // Clears the pager's existing child views before the new adapter is set.
            requireView().findViewById<ViewPager?>(R.id.viewpager)?.removeAllViews()
            requireView().findViewById<ViewPager?>(R.id.viewpager)?.adapter = MyAdapter(childFragmentManager)
            requireView().findViewById<ViewPager?>(R.id.viewpager)?.addOnPageChangeListener(viewPagerPageChangeListener)
            requireView().findViewById<ViewPager?>(R.id.viewpager)?.setCurrentItem(0, true)
            // post defers the tab binding to a later pass of the message queue; setupWithViewPager
            // then builds one tab per page, titled by getPageTitle.
            requireView().findViewById<TabLayout?>(R.id.tabLayout)?.post {
                requireView().findViewById<TabLayout?>(R.id.tabLayout)?.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        mMainActivity = activity as MainActivity
        searchBasicFragment = SearchBasicFragment()
        searchByProfileIdFragment = SearchByProfileIdFragment()
        tabAdopter = MyAdapter(childFragmentManager)
    }

    private val viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(arg0: Int) {}
        override fun onPageScrolled(
                arg0: Int, arg1: Float, arg12: Int
        ) {
            System.out.print("s")
        }

        override fun onPageSelected(position: Int) {
            requireView().findViewById<ViewPager?>(R.id.viewpager)?.setCurrentItem(position, true)
        }
    }


    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED; the other
     * page stays at most STARTED.
     */
    inner class MyAdapter(fm: FragmentManager) :
            FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return tabItems
        }

        /**
         * Any position other than 1, including out-of-range ones, yields the basic search
         * fragment.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> searchBasicFragment!!
                1 -> searchByProfileIdFragment!!
                else -> searchBasicFragment!!
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> {
                    return resourceToString(R.string.hint_basic_search)
                }
                1 -> {
                    return resourceToString(R.string.hint_search_by_id)
                }
            }
            // Positions beyond 0 and 1 get no title.
            return null
        }
    }

    /**
     * Finds the bottom-navigation item whose title equals the search string and checks it. Only
     * the first match is checked, then the loop stops. navMenu!! throws if the host or its
     * navigation view is null.
     */
    override fun onResume() {
        super.onResume()
        // Mark the search item as selected in the bottom navigation
        val navMenu: Menu? = mMainActivity?.navigation?.menu
        var menuItem: MenuItem?
        val size = navMenu!!.size()
        for (i in 0 until size) {
            menuItem = navMenu.getItem(i)
            if (menuItem.title == resourceToString(R.string.menu_search)) {
                menuItem.isChecked = true
                break
            }
        }

        // Set ToolBar
        mMainActivity?.toolbarLayout?.visibility = View.GONE
        // Hides the filter icon and sets the toolbar title to the search label.
        mMainActivity?.imageViewFilter?.visibility = View.GONE
        mMainActivity?.toolbarTitle?.text = resources.getString(R.string.menu_search)
    }
}
