/*
 * Shows a paged list of best-match profiles in a swipe-to-refresh recycler view, fetching ten per
 * page in "desc" order through the app's API helper and switching progress, not-found and
 * no-internet views around the list. onCreate caches the host MainActivity and builds the adapter,
 * onViewCreated builds the infinite-scroll listener, onActivityCreated loads page 0 and wires the
 * views, and onResume attaches the scroll listener, so that order is assumed. Row taps come back
 * through onclickListener, and screens opened from a row report through onActivityResult with a
 * status string. That status patches the profile's connection or shortlist state in the adapter
 * and is forwarded to recentJoinedFragment through the host activity. Visibility changes start a
 * thread whose only job is to post back onto the UI thread, and most of those posted blocks
 * recheck attachment before touching views.
 */
package com.fenlelia.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fenlelia.R
import com.fenlelia.activity.ChatActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.adapter.MatchesAdapter
import com.fenlelia.adapter.MatchesListenerEvent
import com.fenlelia.api.AppCommonAPI
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.BaseFragment
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.interfaces.UpdateProfilesFragment
import com.fenlelia.model.PrivateChat
import com.fenlelia.model.PrivateChatResult
import com.fenlelia.model.ProfileConnections
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.ProfileShortlist
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppInfiniteScrollListenerRecycleView
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.TextView

/**
 * The fragment receives adapter row events through MatchesListenerEvent and pager-wide profile
 * changes through UpdateProfilesFragment, and is handed to the adapter in two argument slots.
 */
class MatchesFragment : BaseFragment(), MatchesListenerEvent, UpdateProfilesFragment {

    /**
     * Set by an unchecked cast in onCreate; used for the filter button, chat intents, shortlist
     * calls and reaching recentJoinedFragment, and forced with !! in openChatActivity and
     * callShortListAPI.
     */
    private var mMainActivity: MainActivity? = null
    /**
     * Created once per fragment instance in onCreate with an empty list, so it outlives the view;
     * onActivityCreated and refresh clear it before reloading page 0.
     */
    internal var mAdapter: MatchesAdapter? = null
    /**
     * Built in onViewCreated with 10, the same number getMatchesProfilesList sends as its page
     * size; null until then.
     */
    private var infiniteScrollListener: AppInfiniteScrollListenerRecycleView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The shared layout supplies every id used here: swipeRefreshLayout, recyclerView,
        // progressBar, relativeLayoutNotFound, relativeLayoutNoInternet and the not-found title
        // and image.
        return inflater.inflate(R.layout.layout_recycler_swipe, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pages requested by scrolling are skipped silently when offline, unlike pull-to-refresh,
        // which shows the no-internet view.
        infiniteScrollListener = object : AppInfiniteScrollListenerRecycleView(10) {
            override fun onLoadMore(current_page: Int) {
                if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                    getMatchesProfilesList(current_page)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Clearing first makes the page-0 request append to an empty list, so the insert range
        // computed in onSuccess starts at 0.
        mAdapter?.clearItems()

        // Page 0 is requested before the recycler is set up, since the two setup calls below are
        // only posted to the UI queue and run after this method returns.
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            getMatchesProfilesList(0)
            showNotInternetFoundLayout(false)
        } else {
            showNotInternetFoundLayout(true)
        }

        // activity is null once the fragment is detached, in which case the setup is skipped
        // rather than posted.
        Thread {
            activity?.runOnUiThread {
                setUpDataToView()
            }
        }.start()

        Thread {
            activity?.runOnUiThread {
                setUpRecyclerView()
            }
        }.start()
        // Unlike the two posted setups, the refresh and filter listeners are attached right away.
        setUpViewListener()
    }


    internal fun setUpRecyclerView() {
        if (isAttachedToActivity()) {
            val context = activity as MainActivity
            // A grid with span count 1 lays rows out as a single column.
            val manager = GridLayoutManager(context, 1)
            view?.findViewById<RecyclerView?>(R.id.recyclerView)?.layoutManager = manager
            // The scroll listener gets the same manager the recycler uses so it reads positions
            // from the list actually shown.
            infiniteScrollListener?.setLinearLayoutManager(manager)
            view?.findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = mAdapter
            showResultNotFoundLayout(false)
        }
    }

    /**
     * true shows the not-found view while the list is empty, and hides the no-internet view and the progress bar. false
     * only hides the not-found view. Either way the refresh spinner is stopped.
     */
    private fun showResultNotFoundLayout(isHide: Boolean) {
        Thread {
            activity?.runOnUiThread {
                if (isAttachedToActivity()) {
                    if (isHide) {
                        // Throws when the adapter is null; onCreate always sets it, so this only
                        // fires if that step did not run.
                        if ((mAdapter?.itemCount ?: throw NullPointerException()) == 0) {
                            view?.findViewById<View?>(R.id.relativeLayoutNoInternet)?.visibility = GONE
                            // Only the empty case shows the not-found view; both branches hide the
                            // no-internet view and the progress bar.
                            view?.findViewById<View?>(R.id.relativeLayoutNotFound)?.visibility = VISIBLE
                            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = GONE
                        } else {
                            view?.findViewById<View?>(R.id.relativeLayoutNoInternet)?.visibility = GONE
                            view?.findViewById<View?>(R.id.relativeLayoutNotFound)?.visibility =  GONE
                            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = GONE
                        }
                    } else {
                        view?.findViewById<View?>(R.id.relativeLayoutNotFound)?.visibility = GONE
                    }
                }
                // Attachment is checked again because the spinner must only be touched while the
                // view still belongs to an activity.
                if (isAttachedToActivity()) {
                    disableSwipeRefresh()
                }
            }
        }.start()
    }

    /**
     * true clears the rows, hides the not-found view and the progress bar and shows the
     * no-internet view; false only hides the no-internet view. Either way the refresh spinner is
     * stopped.
     */
    private fun showNotInternetFoundLayout(isHide: Boolean) {
        Thread {
            activity?.runOnUiThread {
                if (isAttachedToActivity()) {
                    if (isHide) {
                        if (mAdapter != null) {
                            // Emptying the adapter here leaves no rows behind the no-internet
                            // view, so a later reload starts from page 0 on an empty list.
                            mAdapter?.clearItems()
                        }
                        view?.findViewById<View?>(R.id.relativeLayoutNotFound)?.visibility = GONE
                        view?.findViewById<View?>(R.id.relativeLayoutNoInternet)?.visibility = VISIBLE
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = GONE
                    } else {
                        view?.findViewById<View?>(R.id.relativeLayoutNoInternet)?.visibility = GONE
                    }
                }
                if (isAttachedToActivity()) {
                    disableSwipeRefresh()
                }
            }
        }.start()
    }

    internal fun setUpDataToView() {
        view?.findViewById<TextView?>(R.id.textViewResultNotFoundTitle)?.text = getString(R.string.hint_no_best_matches_found)
        // Swaps the shared not-found view's text and image for the matches variant; activity!!
        // throws if the fragment has lost its activity by the time this posted block runs.
        view?.findViewById<ImageView?>(R.id.imageViewResultNotFound)?.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_no_matches))
    }

    private fun setUpViewListener() {
        // Online refresh: hide not-found, show the progress bar, empty the rows, reset the scroll
        // listener, request page 0 and hide no-internet. Offline: stop the spinner and show the
        // no-internet view.
        view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.setOnRefreshListener {
            if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                showResultNotFoundLayout(false)
                // requireView is used here because the refresh listener can only fire while the
                // view exists.
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = VISIBLE
                if (mAdapter != null) {
                    mAdapter?.clearItems()
                }

                // The listener is reset and then given the adapter's count, which is 0 right after
                // the clear, so paging restarts alongside the page-0 request below.
                infiniteScrollListener?.initialize()
                infiniteScrollListener?.initialize(mAdapter?.itemCount ?: throw NullPointerException(),
                        false, 0)
                getMatchesProfilesList(0)

                showNotInternetFoundLayout(false)
            } else {
                view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing = false
                showNotInternetFoundLayout(true)
            }
        }

        // The filter button sits in the host activity, so it is only wired when the cast host is
        // available; the keyboard is hidden before the bottom sheet opens.
        if (mMainActivity != null){
            mMainActivity?.imageViewFilter?.setOnClickListener { view: View? ->
                AppAndroidUtils.hideKeyboard(activity)
                mMainActivity?.openMatchesFiltersBottomSheet()
            }
        }

    }

    /**
     * Dispatches on the type string from the adapter; any other string is ignored.
     */
    override fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int) {
        when (type) {
            "upload_photo" -> {
                openUploadActivity()
            }
            "top_card" -> {
                openUserProfileDetailsActivity(profileDTO, position)
            }
            "chat" -> {
                callConnectionEstablishedAPI(profileDTO)
            }
            "short_list" -> {
                callShortListAPI(profileDTO)
            }
        }
    }


    private fun callConnectionEstablishedAPI(profileDTO: ProfileDTO) {
        // The wait dialog is hidden in both callbacks below, so every path of this request closes
        // it.
        showWaitDialog()

        val user = User().stringToJson(AppPreferenceStorage.getUserModel())
        val privateChat = PrivateChat()
        // fromUser is the tapped profile and toUser the signed-in user read from preferences;
        // user!! throws if stringToJson returns null.
        privateChat.fromUser = profileDTO.profileId
        privateChat.toUser = user!!.profileId
        // apiHelper!! throws if the application has not created the helper yet.
        FenleLiaApplication.apiHelper!!.putConnectionEstablishedAPI(object : BaseAPIHelperAuth.OnRequestComplete<PrivateChatResult> {
            override fun onSuccess(response: PrivateChatResult) {
                hideWaitDialog()
                openChatActivity(response, profileDTO)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                // Errors are shown only when a message is present and the fragment is still
                // attached; otherwise the failure passes silently.
                if (!errorMessage.isNullOrEmpty()) {
                    if (isAttachedToActivity()) {
                        SneakerUtils.error(activity!!, errorMessage)
                    }
                }
            }
        }, privateChat)
    }

    /**
     * ChatActivity gets the chat uuid from the API result and the profile converted to a chat DTO,
     * both as extras; the transition animation is started right after startActivity.
     */
    private fun openChatActivity(privateChatResult: PrivateChatResult, profileDTO: ProfileDTO) {
        val chatProfileDTO = AppAndroidUtils.getChatProfileDTO(profileDTO)
        val intent = Intent(mMainActivity!!, ChatActivity::class.java)
        intent.putExtra("uuid", privateChatResult.uuid)
        intent.putExtra("model", chatProfileDTO as Parcelable?)
        mMainActivity?.startActivity(intent)
        AppAndroidUtils.startFwdAnimation(mMainActivity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The user is reloaded from preferences first, so the host's copy reflects whatever the
        // returned screen stored.
        mMainActivity?.user = User().stringToJson(AppPreferenceStorage.getUserModel())

        // Dispatch is on resultCode, not requestCode, so any screen that finishes with RESULT_CODE
        // is handled. Example: status "connect" marks the profile OUTGOING/SENT, hands it to the
        // adapter and forwards "connect" to recentJoinedFragment.
        when (resultCode) {
            AppConstants.RESULT_CODE -> {
                val profileDTO = data?.getParcelableExtra<ProfileDTO?>("model")
                val s = data?.getStringExtra("status")
                if (!s.isNullOrEmpty()) {
                    when (s) {
                        "connect" -> {
                            sentConnectionRequest(profileDTO)
                        }
                        "delete_connection_request" -> {
                            deleteConnectionRequest(profileDTO)
                        }
                        "ACCEPTED" -> {
                            acceptedConnectionRequest(profileDTO)
                        }
                        "remove" -> {
                            connectionRemove(profileDTO)
                        }
                        "decline" -> {
                            connectionRequestDecline(profileDTO)
                        }
                        "short_list" -> {
                            val profileShortlist = ProfileShortlist()
                            profileShortlist.shortList = true
                            profileDTO?.shortLists = profileShortlist
                            // profileDTO!! throws if the result carried no "model" extra; the flag
                            // set above is what the adapter sees.
                            mAdapter?.addResults(profileDTO!!)
                            updateShortListData(mMainActivity, profileDTO!!)
                        }
                        "remove_short_list" -> {
                            val profileShortlist = ProfileShortlist()
                            profileShortlist.shortList = false
                            profileDTO?.shortLists = profileShortlist
                            mAdapter?.addResults(profileDTO!!)
                            updateRemoveShortList(mMainActivity, profileDTO!!)
                        }
                    }
                }
            }
            AppConstants.UPLOAD_PHOTO_RESULT -> {
                // A returned photo upload only rebinds every row; the list is not reloaded.
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Marks the profile's connection OUTGOING/REMOVED, hands it to the adapter and mirrors the
     * same status to recentJoinedFragment.
     */
    private fun deleteConnectionRequest(profileDTO: ProfileDTO?) {
        val profileConnections = ProfileConnections()
        profileConnections.type = "OUTGOING"
        profileConnections.status = "REMOVED"
        profileDTO?.connections = profileConnections
        mAdapter?.addResults(profileDTO!!)

        mMainActivity?.profilesFragment?.recentJoinedFragment?.updateDataFromAnotherFragment(profileDTO, "delete_connection_request")
    }

    /**
     * Marks the connection OUTGOING/SENT, then updates the adapter and recentJoinedFragment the
     * same way.
     */
    private fun sentConnectionRequest(profileDTO: ProfileDTO?) {
        val profileConnections = ProfileConnections()
        profileConnections.type = "OUTGOING"
        profileConnections.status = "SENT"
        profileDTO?.connections = profileConnections
        mAdapter?.addResults(profileDTO!!)

        mMainActivity?.profilesFragment?.recentJoinedFragment?.updateDataFromAnotherFragment(profileDTO, "connect")
    }

    /**
     * Drops the declined profile's row: indexOf finds it by equality and throws NPE if itemList is
     * null; rows from the index on are rebound so their positions stay correct.
     */
    private fun connectionRequestDecline(profileDTO: ProfileDTO?) {
        mAdapter?.let { mAdapter ->
            val index: Int = mAdapter.itemList?.indexOf(profileDTO) ?: throw NullPointerException()
            mAdapter.removeItem(index)
            mAdapter.notifyItemRemoved(index)
            mAdapter.notifyItemRangeChanged(index, mAdapter.itemSize)
        }
        // Shows the not-found view if this removal emptied the list.
        updatedResultUI()

        mMainActivity?.profilesFragment?.recentJoinedFragment?.updateDataFromAnotherFragment(profileDTO, "decline")
    }

    private fun connectionRemove(profileDTO: ProfileDTO?) {
        // Same removal as decline, but a failure is only printed, so the empty-list check and the
        // forwarding below still run.
        try {

            mAdapter?.let { mAdapter ->
                val index: Int = mAdapter.itemList?.indexOf(profileDTO) ?: throw NullPointerException()
                mAdapter.removeItem(index)
                mAdapter.notifyItemRemoved(index)
                mAdapter.notifyItemRangeChanged(index, mAdapter.itemSize)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        updatedResultUI()

        mMainActivity?.profilesFragment?.recentJoinedFragment?.updateDataFromAnotherFragment(profileDTO, "remove")

    }

    private fun acceptedConnectionRequest(profileDTO: ProfileDTO?) {
        val profileConnections = ProfileConnections()
        profileConnections.type = "OUTGOING"
        profileConnections.status = "ACCEPTED"
        profileDTO?.connections = profileConnections
        mAdapter?.addResults(profileDTO!!)

        // Forwards profileConnections.status, which is "ACCEPTED" here, matching the branch name
        // the receiver expects.
        mMainActivity?.profilesFragment?.recentJoinedFragment?.updateDataFromAnotherFragment(profileDTO, profileConnections.status)
    }

    fun updateDataFromAnotherFragment(profileDTO: ProfileDTO?) {
        // !! throws when given a null profile.
        mAdapter?.addResults(profileDTO!!)

    }

    /**
     * Called from other fragments to mirror their changes; it updates only this adapter and
     * forwards nothing back. Nothing happens when the adapter or the type is null.
     */
    fun updateDataFromAnotherFragment(profileDTO: ProfileDTO?, type: String?) {
        if (mAdapter != null) {
            if (type != null) {
                when (type) {
                    "ACCEPTED" -> {
                        val profileConnections = ProfileConnections()
                        profileConnections.type = "OUTGOING"
                        profileConnections.status = "ACCEPTED"
                        profileDTO?.connections = profileConnections
                        mAdapter?.addResults(profileDTO!!)
                    }

                    "delete_connection_request" -> {
                        val profileConnectionsD = ProfileConnections()
                        profileConnectionsD.type = "OUTGOING"
                        profileConnectionsD.status = "REMOVED"
                        profileDTO?.connections = profileConnectionsD
                        mAdapter?.addResults(profileDTO!!)
                    }

                    "remove" -> {
                        type == "remove"
                    }

                    "connect" -> {
                        val profileConnections = ProfileConnections()
                        profileConnections.type = "OUTGOING"
                        profileConnections.status = "SENT"
                        profileDTO?.connections = profileConnections
                        mAdapter?.addResults(profileDTO!!)
                    }

                    "decline" -> {
                        type == "decline"
                    }
                }
            }
        }
    }

    /**
     * Connection changes made here are passed on unchanged to recentJoinedFragment; the two
     * shortlist types go to updateShortListData or updateRemoveShortList, and other types are
     * ignored.
     */
    override fun updateDataBetweenPager(profileDTO: ProfileDTO, type: String) {
        when (type) {
            "connect" -> {
                mMainActivity?.profilesFragment?.recentJoinedFragment?.updateDataFromAnotherFragment(profileDTO, type)
            }
            "delete_connection_request" -> {
                mMainActivity?.profilesFragment?.recentJoinedFragment?.updateDataFromAnotherFragment(profileDTO, type)
            }
            "ACCEPTED" -> {
                mMainActivity?.profilesFragment?.recentJoinedFragment?.updateDataFromAnotherFragment(profileDTO, type)
            }
            "remove" -> {
                mMainActivity?.profilesFragment?.recentJoinedFragment?.updateDataFromAnotherFragment(profileDTO, type)
            }
            "decline" -> {
                mMainActivity?.profilesFragment?.recentJoinedFragment?.updateDataFromAnotherFragment(profileDTO, type)
            }

            "short_list" -> {
                updateShortListData(mMainActivity, profileDTO)
            }
            "remove_short_list" -> {
                updateRemoveShortList(mMainActivity, profileDTO)
            }

        }
    }


    /**
     * Only otherProfileId is set before the shared API call; the row itself is not changed here.
     */
    private fun callShortListAPI(profileDTO: ProfileDTO) {
        val profileShortlist = ProfileShortlist()
        profileShortlist.otherProfileId = profileDTO.profileId
        AppCommonAPI.callProfileShortListAPI(mMainActivity!!, profileShortlist)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Throws if the host is not a MainActivity or the fragment has no activity yet.
        mMainActivity = activity as MainActivity
        // The adapter starts empty; rows arrive only through getMatchesProfilesList.
        mAdapter = MatchesAdapter(mMainActivity!!, ArrayList(), this, this)
    }

    private fun getMatchesProfilesList(currentPage: Int) {

        // Requests page currentPage with 10 items in "desc" order; a null apiHelper skips the
        // request and leaves the progress bar as it is.
        FenleLiaApplication.apiHelper?.getBestMatchesProfiles(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {
            override fun onSuccess(response: ArrayList<ProfileDTO>) {
                if (isAttachedToActivity()) {
                    disableSwipeRefresh()
                }
                mAdapter?.addResults(response)
                // The insert range is derived from the count after the append. Example: 10 rows
                // plus a page of 10 gives itemCount 20, so rows 10 to 19 are announced as
                // inserted.
                mAdapter?.notifyItemRangeInserted(mAdapter?.itemCount!!.minus(response.size), response.size)
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = GONE

                // Rechecks emptiness so a first page with no profiles shows the not-found view.
                updatedResultUI()
            }

            // On failure the not-found view is shown if the list holds nothing.
            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    if (isAttachedToActivity()) {
                        SneakerUtils.error(activity!!, errorMessage)
                    }
                }
                if (isAttachedToActivity()) {
                    disableSwipeRefresh()
                }

                // Runs whether or not a message was shown, so a failed first load still resolves
                // the progress bar.
                showResultNotFoundLayout(true)
            }
        }, currentPage, 10, "desc")
    }


    /**
     * Shows the not-found view when the adapter is null or empty and hides it otherwise; it leaves
     * the progress bar and the no-internet view alone and does not check attachment.
     */
    private fun updatedResultUI() {
        Thread {
            activity?.runOnUiThread {
                if (mAdapter != null) {
                    if (mAdapter?.itemCount!! > 0) {
                        view?.findViewById<View?>(R.id.relativeLayoutNotFound)?.visibility = GONE
                    } else {
                        view?.findViewById<View?>(R.id.relativeLayoutNotFound)?.visibility = VISIBLE
                    }
                } else {
                    view?.findViewById<View?>(R.id.relativeLayoutNotFound)?.visibility = VISIBLE
                }
            }
        }.start()
    }

    /**
     * Public so other code can stop the spinner; the attachment check runs on the UI thread, where
     * the view is touched.
     */
    fun disableSwipeRefresh() {
        Thread {
            activity?.runOnUiThread {
                if (isAttachedToActivity()) {
                    view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing = false
                }
            }
        }.start()
    }

    override fun onResume() {
        super.onResume()
        // Requires onViewCreated to have built the listener. The listener is re-added on every
        // resume, once.
        view?.findViewById<RecyclerView?>(R.id.recyclerView)?.removeOnScrollListener(infiniteScrollListener!!)
        view?.findViewById<RecyclerView?>(R.id.recyclerView)?.addOnScrollListener(infiniteScrollListener!!)

    }


}
