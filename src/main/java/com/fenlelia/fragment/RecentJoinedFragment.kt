/*
 * Shows a paged, pull-to-refresh list of recently joined profiles, fetched through the shared API
 * helper with a page size of 10 in "desc" order. The adapter is created in onCreate and kept in a
 * field. The scroll listener is built in onViewCreated. onActivityCreated loads page 0 and wires
 * the RecyclerView and the listeners, and onResume attaches the scroll listener that loads later
 * pages. Row clicks and results returned from other screens change a profile's connection or
 * shortlist state, update this adapter and forward the same change to the matches and requests
 * fragments held by MainActivity. Empty, no-network and refreshing states are set by helpers that
 * post their work to the UI thread.
 */
package com.fenlelia.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.fenlelia.R
import com.fenlelia.activity.ChatActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.adapter.RecentJoinAdapter
import com.fenlelia.adapter.RecentJoinListenerEvent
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

import kotlinx.android.synthetic.main.layout_recycler_swipe.*

class RecentJoinedFragment : BaseFragment(), RecentJoinListenerEvent, UpdateProfilesFragment {

    //Pagination
    private var infiniteScrollListener: AppInfiniteScrollListenerRecycleView? = null

    // Adapter
    private var mAdapter: RecentJoinAdapter? = null

    //MainActivity
    private var mMainActivity: MainActivity? = null

    // Inflates the layout whose synthetic views (recyclerView, swipeRefreshLayout, progressBar and
    // the two empty-state layouts) every helper below reads.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_recycler_swipe, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is built here, gets its layout manager in setUpRecyclerView and is attached
        // in onResume, which dereferences it with !!. Its argument 10 equals the page size
        // requested in getMatchesProfilesList.
        infiniteScrollListener = object : AppInfiniteScrollListenerRecycleView(10) {
            override fun onLoadMore(current_page: Int) {

                // Offline, the next page is skipped silently and no error layout is shown.
                if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                    getMatchesProfilesList(current_page)
                }
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter outlives the view because it is created in onCreate, so it is cleared here
        // and page 0 does not stack onto rows kept from an earlier view.
        mAdapter?.clearItems()

        // The first page is requested before the RecyclerView is wired, and its rows land in the
        // adapter that setUpRecyclerView attaches later.
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            getMatchesProfilesList(0)
            showNotInternetFoundLayout(false)

        } else {
            showNotInternetFoundLayout(true)
        }


        // Each block is posted to the UI thread from its own new thread, so it runs after the
        // current main-thread work. The relative order of the two blocks is not fixed.
        Thread(Runnable {
            activity?.runOnUiThread {
                setUpDataToView()
            }
        }).start()

        Thread(Runnable {
            activity?.runOnUiThread {
                setUpRecyclerView()
            }
        }).start()


        // Setup refresh listener which triggers new data loading
        setUpViewListener()
    }

    // Returns early once detached, because the cast below needs the host activity.
    internal fun setUpRecyclerView() {
        if (!isAttachedToActivity) return


        // A one-column GridLayoutManager. The same instance goes to the RecyclerView and to the
        // scroll listener, so both share one manager.
        val linearLayoutManager = GridLayoutManager(activity as MainActivity, 1)
        recyclerView?.layoutManager = linearLayoutManager
        infiniteScrollListener?.setLinearLayoutManager(linearLayoutManager)
        recyclerView?.adapter = mAdapter

        showResultNotFoundLayout(false)
    }

    // With isHide true, the adapter count decides the empty state: 0 rows shows the not-found
    // layout, and any rows hide it. Both cases hide the no-internet layout and the progress bar.
    // With false, only the not-found layout is hidden. Either way the refresh spinner is stopped.
    private fun showResultNotFoundLayout(isHide: Boolean) {

        Thread(Runnable {
            activity?.runOnUiThread {

                if (isAttachedToActivity) {

                    if (isHide) {
                        // itemCount!! relies on the adapter created in onCreate.
                        val size = mAdapter?.itemCount!!

                        if (size == 0) {
                            relativeLayoutNoInternet?.visibility = View.GONE
                            relativeLayoutNotFound?.visibility = View.VISIBLE
                            progressBar?.visibility = View.GONE

                        } else {
                            relativeLayoutNoInternet?.visibility = View.GONE
                            relativeLayoutNotFound?.visibility = View.GONE
                            progressBar?.visibility = View.GONE
                        }
                    } else {
                        relativeLayoutNotFound?.visibility = View.GONE
                    }
                }

                if (isAttachedToActivity)
                    disableSwipeRefresh()

            }
        }).start()
    }


    // With isHide true, empties the adapter and shows only the no-internet layout. With false, it
    // hides just that layout. The swipe spinner is stopped in both cases.
    private fun showNotInternetFoundLayout(isHide: Boolean) {
        Thread(Runnable {
            activity?.runOnUiThread {

                if (isAttachedToActivity) {

                    if (isHide) {
                        mAdapter?.clearItems()

                        relativeLayoutNotFound?.visibility = View.GONE
                        relativeLayoutNoInternet?.visibility = View.VISIBLE
                        progressBar?.visibility = View.GONE

                    } else {
                        relativeLayoutNoInternet?.visibility = View.GONE
                    }
                }

                if (isAttachedToActivity)
                    disableSwipeRefresh()
            }
        }).start()
    }

    // Sets this list's title and image on the shared not-found layout. activity!! assumes the
    // fragment is attached when the posted block runs.
    internal fun setUpDataToView() {

        //Result not found
        textViewResultNotFoundTitle?.text = getString(R.string.hint_no_best_matches_found)
        imageViewResultNotFound?.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_no_matches))
    }

    private fun setUpViewListener() {

        // Online, a refresh empties the adapter, resets the scroll listener and reloads page 0.
        // Offline, it only stops the spinner and shows the no-internet layout.
        swipeRefreshLayout?.setOnRefreshListener {

            if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                showResultNotFoundLayout(false)

                // progressBar is used without ?., so the view must exist when a refresh fires.
                progressBar.visibility = View.VISIBLE

                mAdapter?.clearItems()

                // Resets the listener twice: first with no arguments, then with the adapter count
                // read right after clearItems, so paging restarts from the cleared list.
                infiniteScrollListener?.initialize()
                infiniteScrollListener?.initialize(mAdapter?.itemCount!!, false, 0)
                getMatchesProfilesList(0)

                showNotInternetFoundLayout(false)

            } else {
                swipeRefreshLayout?.isRefreshing = false
                showNotInternetFoundLayout(true)
            }
        }


        // ImageView Filter
        mMainActivity?.imageViewFilter?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The listener is set on MainActivity's filter icon and replaces any click
                // listener set on it before. It hides the keyboard before the filter sheet opens.
                AppAndroidUtils.hideKeyboard(activity)
                mMainActivity?.openMatchesFiltersBottomSheet()
            }
        })

    }

// -----------------------------------------------------------------------------------------------------------

    /**
     * Handles clicks on the items of the list
     *
     * @param type
     * @param position
     * @param profileDTO
     */
    override fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int) {

        // Dispatches on the action string from the adapter. Types not listed are ignored.
        when (type) {

            // When user click on upload photo button
            "upload_photo" -> {
                openUploadActivity()
            }

            // When user click on ROW
            "top_card" -> {
                openUserProfileDetailsActivity(profileDTO, position)
            }

            //Chat
            "chat" -> {
                callConnectionEstablishedAPI(profileDTO)
            }

            // Add to short list
            "short_list" -> {
                callShortListAPI(profileDTO)
            }
        }
    }

    /**
     * Establishes a chat connection with the given profile and opens the chat
     *
     * @param profileDTO
     */
    private fun callConnectionEstablishedAPI(profileDTO: ProfileDTO) {

        // The wait dialog is hidden in both callbacks below.
        showWaitDialog()

        // The current user is parsed from the JSON kept in preferences. fromUser gets the listed
        // profile's id and toUser gets the stored user's id.
        val userModel: User = User().stringToJson(AppPreferenceStorage.getUserModel())

        val privateChat = PrivateChat()
        privateChat.fromUser = profileDTO.profileId
        privateChat.toUser = userModel.profileId

        // apiHelper!! requires the application's helper to be set. The request carries the
        // PrivateChat built above.
        FenleLiaApplication.apiHelper!!.putConnectionEstablishedAPI(object : BaseAPIHelperAuth.OnRequestComplete<PrivateChatResult> {
            override fun onSuccess(response: PrivateChatResult) {

                hideWaitDialog()

                // Open chat window
                openChatActivity(response, profileDTO)
            }


            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()

                // An error notice appears only with a non-empty message while attached, since
                // activity!! is needed to show it.
                if (!errorMessage.isNullOrEmpty() && isAttachedToActivity)
                    SneakerUtils.error(activity!!, errorMessage)

            }

        }, privateChat)
    }

    /**
     * Open Chat Activity
     */
    private fun openChatActivity(privateChatResult: PrivateChatResult, profileDTO: ProfileDTO) {

        // The listed profile is converted into its chat form. ChatActivity receives it under
        // "model" and the chat id under "uuid".
        val chatProfileDTO = AppAndroidUtils.getChatProfileDTO(profileDTO)

        val intent = Intent(mMainActivity, ChatActivity::class.java)
        intent.putExtra("uuid", privateChatResult.uuid)
        intent.putExtra("model", chatProfileDTO)

        mMainActivity?.startActivity(intent)
        // The forward transition is applied right after startActivity so it animates into the chat
        // screen.
        AppAndroidUtils.startFwdAnimation(mMainActivity)
    }

// ----------------------------------------------------------------------------------------------------------

    /**
     * On activity result for connection request and short list
     * @param requestCode
     * @param resultCode
     * @param data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Update user Model
        mMainActivity?.user = User().stringToJson(AppPreferenceStorage.getUserModel())

        // Only RESULT_CODE and UPLOAD_PHOTO_RESULT are handled. Any other result code changes only
        // the refreshed user copy above.
        if (resultCode == AppConstants.RESULT_CODE) {
            val model = data?.getParcelableExtra<ProfileDTO>("model")
            val status = data?.getStringExtra("status")
            // getIntExtra defaults to 0, but position is null when data is null. So the decline
            // and remove branches, which use position!!, need a result Intent.
            val position = data?.getIntExtra("position", 0)

            // A null or empty status does nothing, and statuses not listed are ignored.
            if (!status.isNullOrEmpty()) {
                when (status) {
                    "connect" -> {
                        sentConnectionRequest(model)
                    }

                    "short_list" -> {
                        // Update to short list
                        val profileShortlist = ProfileShortlist()
                        // A new ProfileShortlist with shortList true replaces the model's
                        // shortlist state before the model goes to the adapter. model!! requires
                        // the "model" extra.
                        profileShortlist.shortList = true
                        model?.shortLists = profileShortlist

                        mAdapter?.addResults(model!!)

                        updateShortListData(mMainActivity, model!!)
                    }

                    "remove_short_list" -> {
                        // Update short list
                        val profileShortlist = ProfileShortlist()
                        profileShortlist.shortList = false
                        model?.shortLists = profileShortlist

                        mAdapter?.addResults(model!!)

                        updateRemoveShortList(mMainActivity, model!!)
                    }

                    "delete_connection_request" -> {
                        deleteConnectionRequest(model)
                    }

                    "decline" -> {
                        connectionRequestDecline(model, position!!)
                    }

                    "ACCEPTED" -> {
                        acceptedConnectionRequest(model)
                    }

                    "remove" -> {
                        connectionRemove(model, position!!)
                    }
                }
            }

        } else if (resultCode == AppConstants.UPLOAD_PHOTO_RESULT) {
            // Redraws every row after a photo upload.
            mAdapter?.notifyDataSetChanged()
        }

    }


    // Marks the profile as an OUTGOING, SENT connection locally. It then passes the same model
    // with "connect" to the matches and requests fragments, so all three lists hold the same
    // state.
    private fun sentConnectionRequest(model: ProfileDTO?) {
        val profileConnections = ProfileConnections()
        profileConnections.type = "OUTGOING"
        profileConnections.status = "SENT"

        model?.connections = profileConnections

        mAdapter?.addResults(model!!)


        mMainActivity?.profilesFragment?.matchesFragment?.updateDataFromAnotherFragment(model, "connect")

        mMainActivity?.profilesFragment?.requestsFragment?.updateDataFromAnotherFragment(model, "connect")
    }

    // Same pattern with status REMOVED, forwarded as "delete_connection_request".
    private fun deleteConnectionRequest(model: ProfileDTO?) {
        val profileConnections = ProfileConnections()
        profileConnections.type = "OUTGOING"
        profileConnections.status = "REMOVED"

        model?.connections = profileConnections

        mAdapter?.addResults(model!!)

        mMainActivity?.profilesFragment?.matchesFragment?.updateDataFromAnotherFragment(model, "delete_connection_request")

        mMainActivity?.profilesFragment?.requestsFragment?.updateDataFromAnotherFragment(model, "delete_connection_request")
    }

    /**
     * Remove item from adapter
     * @param model
     * @param position
     */
    private fun connectionRemove(model: ProfileDTO?, position: Int) {

        // Example: with 5 rows, removing position 2 leaves 4, and rows from 2 with a count of 4
        // are redrawn. Any exception here is printed and swallowed, so the empty-state check and
        // the forwarding below still run.
        try {
            mAdapter?.removeItem(position)
            mAdapter?.notifyItemRemoved(position)
            mAdapter?.notifyItemRangeChanged(position, mAdapter?.getItemSize()!!)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Shows the not-found layout when this removal emptied the list.
        updatedResultUI()

        mMainActivity?.profilesFragment?.matchesFragment?.updateDataFromAnotherFragment(model, "remove")

        mMainActivity?.profilesFragment?.requestsFragment?.updateDataFromAnotherFragment(model, "remove")
    }

    /**
     * Remove item from adapter
     * @param model
     * @param position
     */
    private fun connectionRequestDecline(model: ProfileDTO?, position: Int) {

        // A decline removes the row just as connectionRemove does; only the type forwarded to the
        // other fragments differs.
        try {
            mAdapter?.removeItem(position)
            mAdapter?.notifyItemRemoved(position)
            mAdapter?.notifyItemRangeChanged(position, mAdapter?.getItemSize()!!)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        updatedResultUI()

        mMainActivity?.profilesFragment?.matchesFragment?.updateDataFromAnotherFragment(model, "decline")

        mMainActivity?.profilesFragment?.requestsFragment?.updateDataFromAnotherFragment(model, "decline")
    }

    /**
     * Accepted connection
     * @param model
     */
    private fun acceptedConnectionRequest(model: ProfileDTO?) {
        // The status string ACCEPTED is itself forwarded as the type, which matches the "ACCEPTED"
        // branch of updateDataFromAnotherFragment.
        val profileConnections = ProfileConnections()
        profileConnections.type = "OUTGOING"
        profileConnections.status = "ACCEPTED"

        model?.connections = profileConnections

        mAdapter?.addResults(model!!)

        // Connection Request UI Update
        mMainActivity?.profilesFragment?.matchesFragment?.updateDataFromAnotherFragment(model, profileConnections.status)

        mMainActivity?.profilesFragment?.requestsFragment?.updateDataFromAnotherFragment(model, profileConnections.status)
    }


    // Hands a changed model to this adapter as it is; profileDTO!! throws on null.
    fun updateDataFromAnotherFragment(profileDTO: ProfileDTO?) {
        mAdapter?.addResults(profileDTO!!)
    }

    // Called by the matches and requests fragments. It changes the connection state the way the
    // local handlers do but forwards nothing, so a change does not come back to its sender.
    // Nothing happens before the adapter exists or when type is null.
    fun updateDataFromAnotherFragment(profileDTO: ProfileDTO?, type: String?) {

        if (mAdapter != null && type != null) {

            when (type) {
                "ACCEPTED" -> {
                    val profileConnections = ProfileConnections()
                    profileConnections.type = "OUTGOING"
                    profileConnections.status = "ACCEPTED"

                    profileDTO?.connections = profileConnections

                    mAdapter?.addResults(profileDTO!!)
                }
                "delete_connection_request" -> {
                    val profileConnections = ProfileConnections()
                    profileConnections.type = "OUTGOING"
                    profileConnections.status = "REMOVED"

                    profileDTO?.connections = profileConnections

                    mAdapter?.addResults(profileDTO!!)
                }
                // Nothing to update here for removed or declined profiles
                "remove" -> {
                }
                "connect" -> {
                    val profileConnections = ProfileConnections()
                    profileConnections.type = "OUTGOING"
                    profileConnections.status = "SENT"

                    profileDTO?.connections = profileConnections

                    mAdapter?.addResults(profileDTO!!)
                }

                "decline" -> {
                }
            }

        }
    }


    // Relays a change made on this page's rows to the requests and matches fragments by type.
    // Shortlist changes go instead to updateShortListData and updateRemoveShortList. This
    // fragment's own adapter is not touched here.
    override fun updateDataBetweenPager(profileDTO: ProfileDTO, type: String) {

        when (type) {

            "ACCEPTED" -> {
                mMainActivity?.profilesFragment?.requestsFragment?.updateDataFromAnotherFragment(profileDTO, type)

                mMainActivity?.profilesFragment?.matchesFragment?.updateDataFromAnotherFragment(profileDTO, type)
            }

            "remove_short_list" -> {
                updateRemoveShortList(mMainActivity, profileDTO)
            }


            "delete_connection_request" -> {
                mMainActivity?.profilesFragment?.requestsFragment?.updateDataFromAnotherFragment(profileDTO, type)

                mMainActivity?.profilesFragment?.matchesFragment?.updateDataFromAnotherFragment(profileDTO, type)
            }

            "remove" -> {
                mMainActivity?.profilesFragment?.requestsFragment?.updateDataFromAnotherFragment(profileDTO, type)

                mMainActivity?.profilesFragment?.matchesFragment?.updateDataFromAnotherFragment(profileDTO, type)
            }

            "connect" -> {
                mMainActivity?.profilesFragment?.requestsFragment?.updateDataFromAnotherFragment(profileDTO, type)

                mMainActivity?.profilesFragment?.matchesFragment?.updateDataFromAnotherFragment(profileDTO, type)
            }

            "decline" -> {
                mMainActivity?.profilesFragment?.requestsFragment?.updateDataFromAnotherFragment(profileDTO, type)

                mMainActivity?.profilesFragment?.matchesFragment?.updateDataFromAnotherFragment(profileDTO, type)
            }

            "short_list" -> {
                updateShortListData(mMainActivity, profileDTO)
            }

        }
    }


// -----------------------------------------------------------------------------------------------------------------

    /**
     * This method help to short List API call from  profile
     *
     * @param profileDTO
     */
    private fun callShortListAPI(profileDTO: ProfileDTO) {

        // Only otherProfileId is set. mMainActivity!! means this may only run after onCreate.
        val profileShortlist = ProfileShortlist()
        profileShortlist.otherProfileId = profileDTO.profileId

        // Api Call
        AppCommonAPI.callProfileShortListAPI(mMainActivity!!, profileShortlist)
    }


    // The host is cast to MainActivity, so the cast throws if any other activity hosts this
    // fragment.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // HasOptions Menu
        setHasOptionsMenu(true)

        // Main Activity
        mMainActivity = activity as MainActivity

        // Set Adapter
        val arrayList = ArrayList<ProfileDTO>()
        // The adapter starts from an empty list. This fragment is passed in two argument slots
        // because it implements both RecentJoinListenerEvent and UpdateProfilesFragment.
        mAdapter = RecentJoinAdapter(mMainActivity!!, arrayList, this, this)
    }

    /**
     * Loads a page of recently joined profiles
     *
     * @param currentPage
     */
    private fun getMatchesProfilesList(currentPage: Int) {

        // With apiHelper?., a null helper means no request and no callback, so spinners and
        // layouts stay as they are.
        FenleLiaApplication.apiHelper?.getRecentJoinedProfiles(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {
            override fun onSuccess(response: ArrayList<ProfileDTO>) {

                if (isAttachedToActivity)
                    disableSwipeRefresh()

                mAdapter?.addResults(response)
                // The insert range starts at the count after addResults minus the batch size. For
                // example, a list of 10 that receives 10 more gives start 20 - 10 = 10 and count
                // 10.
                mAdapter?.notifyItemRangeInserted(mAdapter!!.itemCount - response.size, response.size)

                progressBar?.visibility = View.GONE

                // An empty first page leaves zero rows, so the not-found layout appears.
                updatedResultUI()

                // For Dashboard
                if (currentPage == 0) {
                    // Only a non-empty first page is cached for the dashboard. The other home
                    // sections are read back and rewritten unchanged, and each getter's !!
                    // requires that section to be stored already.
                    if (response.isNotEmpty()) {

                        AppPreferenceStorage.saveHomePageData(AppPreferenceStorage.getHomeAds()!!,
                                ProfileDTO().jsonToString(response),
                                AppPreferenceStorage.getHomeBestMatches()!!,
                                AppPreferenceStorage.getHomeViewedYourProfile()!!,
                                AppPreferenceStorage.getHomeSubscription()!!,
                                AppPreferenceStorage.getHomeRequest()!!,
                                AppPreferenceStorage.getHomeShortList()!!,
                                AppPreferenceStorage.getHomeConnected()!!)
                    }
                }

            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                // The adapter is not touched on failure, so rows from earlier pages remain.
                hideWaitDialog()

                if (!errorMessage.isNullOrEmpty() && isAttachedToActivity)
                    SneakerUtils.error(activity!!, errorMessage)

                if (isAttachedToActivity)
                    disableSwipeRefresh()

                // A failed load hides the no-internet layout and shows the not-found one only
                // when no earlier page is in the list.
                showResultNotFoundLayout(true)
            }

        }, currentPage, 10, "desc")
    }


    // Only the item count decides the not-found layout: zero rows or a null adapter shows it, and
    // otherwise it is hidden. The no-internet layout and the progress bar are left unchanged.
    private fun updatedResultUI() {
        Thread(Runnable {
            activity?.runOnUiThread {
                if (mAdapter != null) {
                    val itemCount = mAdapter?.itemCount!!
                    if (itemCount > 0) {
                        relativeLayoutNotFound?.visibility = View.GONE
                    } else {
                        relativeLayoutNotFound?.visibility = View.VISIBLE
                    }
                } else {
                    relativeLayoutNotFound?.visibility = View.VISIBLE
                }

            }
        }).start()
    }


    // Callers on any thread can use this; the change is posted to the UI thread and skipped once
    // the fragment is detached.
    fun disableSwipeRefresh() {
        Thread(Runnable {
            activity?.runOnUiThread {

                if (isAttachedToActivity)
                    swipeRefreshLayout?.isRefreshing = false
            }
        }).start()
    }

    override fun onResume() {
        super.onResume()

        // Registered on every resume, once.
        recyclerView?.removeOnScrollListener(infiniteScrollListener!!)
        // removeOnScrollListener does nothing when the listener is absent, so the first resume and
        // each later one both end with one registration. The !! relies on onViewCreated having
        // built the listener.
        recyclerView?.addOnScrollListener(infiniteScrollListener!!)
    }


}
