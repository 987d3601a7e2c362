/*
 * Shows a two-tab chat inbox, recent and active, that opens on the tab given by the "is_type"
 * argument. onCreate builds the child fragments that the inner adapter returns, onViewCreated
 * wires the pager, its listener and the tabs, and onResume syncs the host's navigation and
 * toolbar.
 */
package com.fenlelia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_inbox.*

class InboxFragment : BaseFragment() {

    var chatRecentFragment: ChatRecentFragment? = null
    var chatActiveFragment: ChatActiveFragment? = null
    private val tabItems = 2
    private var tabAdopter: MyAdapter? = null
    private var mMainActivity: MainActivity? = null
    private var isTabType: Int = 0
    // Set once any scroll state change is reported; while it is false, page selections are
    // redirected to isTabType.
    private var isManually: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inbox, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isManually = false

        // getInt gives 0 when "is_type" is absent, so the recent tab is the default.
        if (arguments != null) {
            isTabType = arguments!!.getInt("is_type")
        }

        if(isAttachedToActivity()) {

            viewPager?.removeAllViews()

            viewPager?.adapter = MyAdapter(childFragmentManager)

            viewPager?.addOnPageChangeListener(viewPagerPageChangeListener)

            viewPager?.setCurrentItem(isTabType, true)

            // Linking is posted so that it runs after this method returns, when the pager already
            // has its adapter and listener.
            tabLayout?.post {
                tabLayout?.setupWithViewPager(viewPager)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Throws ClassCastException unless the host activity is MainActivity.
        mMainActivity = activity as MainActivity

       // The adapter's getItem hands out these same two instances rather than creating new ones.
       chatRecentFragment = ChatRecentFragment()
        chatActiveFragment = ChatActiveFragment()

        tabAdopter = MyAdapter(childFragmentManager)
    }

    override fun onResume() {
        super.onResume()

        // Requires the host to have a navigation menu; the first item titled with the inbox string
        // is checked, and the loop stops there.
        for (i in 0 until mMainActivity?.navigation?.menu!!.size()) {
            val item = mMainActivity?.navigation?.menu!!.getItem(
                i
            )
            if (item.title == resourceToString(R.string.menu_inbox)) {
                item.isChecked = true
                break
            }
        }

        mMainActivity?.toolbarLayout?.visibility = View.GONE
        mMainActivity?.imageViewFilter?.visibility = View.GONE
        mMainActivity?.toolbarTitle?.text = resources?.getString(R.string.menu_inbox)
    }

    inner class MyAdapter(fm: FragmentManager) :
        androidx.fragment.app.FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Any position other than 0 or 1 falls back to the recent page, but getCount limits
         * positions to 0 and 1.
         */
        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return when (position) {
                0 -> chatRecentFragment!!
                1 -> chatActiveFragment!!
                else -> return chatRecentFragment!!
            }
        }

        override fun getCount(): Int {
            return tabItems
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> resourceToString(R.string.hint_recent_chat)
                1 -> resourceToString(R.string.hint_active)
                else -> return null
            }
        }
    }

    // Holds the requested tab until the user starts swiping the pager
    private var viewPagerPageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            // Every state change, whether idle, dragging or settling, ends the redirection until
            // onViewCreated resets the flag.
            override fun onPageScrollStateChanged(state: Int) {
                isManually = true
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {

                // Example: with isTabType 1, a selection of page 0 before any scroll state change
                // sends the pager back to page 1.
                if (!isManually){
                    viewPager?.setCurrentItem(isTabType, true)
                }
            }
        }
}
