/*
 * Shows the signed-in user's pending connection requests in a swipe-to-refresh RecyclerView. It
 * loads them page by page from the API helper in pages of 10. The adapter is built in onCreate,
 * the scroll listener in onViewCreated, the first load and list wiring happen in
 * onActivityCreated, and the scroll listener is attached in onResume. Row taps reach
 * onclickListener. Accepting or declining removes the row locally, sends the API call, refreshes
 * the empty-state view and tells sibling fragments through MainActivity.profilesFragment. Most
 * view changes are posted from a short-lived Thread through runOnUiThread, so they run after the
 * calling method returns.
 */
package com.fenlelia.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fenlelia.R
import com.fenlelia.activity.ChatActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.adapter.RequestsAdapter
import com.fenlelia.adapter.RequestsListenerEvent
import com.fenlelia.api.AppCommonAPI
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.BaseFragment
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.interfaces.UpdateProfilesFragment
import com.fenlelia.model.PrivateChat
import com.fenlelia.model.PrivateChatResult
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.ProfileShortlist
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppInfiniteScrollListenerRecycleView
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.TextView

class RequestsFragment : BaseFragment(), RequestsListenerEvent, UpdateProfilesFragment {

    /**
     * Built in onViewCreated and attached to the list in onResume. Its onLoadMore hands the page
     * number to getRequestsProfilesList.
     */
    private var infiniteScrollListener: AppInfiniteScrollListenerRecycleView? = null
    /**
     * Created in onCreate with an empty list. Many methods below dereference it with !!, so they
     * rely on onCreate having run first.
     */
    var mAdapter: RequestsAdapter? = null
    /**
     * Set in onCreate by casting the host activity, so hosting this fragment in any other activity
     * throws there.
     */
    private var mMainActivity: MainActivity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_recycler_swipe, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the network is down, further pages are skipped silently, with no message and no
        // retry.
        infiniteScrollListener = object : AppInfiniteScrollListenerRecycleView(10) {
            override fun onLoadMore(current_page: Int) {
                if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                    getRequestsProfilesList(current_page)
                }
            }
        }
    }

    /**
     * getRequestProfileResultFirstTime can start the request before the adapter is attached to the
     * list. Results still land in the adapter because it already exists from onCreate. The two
     * posted setup blocks run later on the UI thread, while setUpViewListener runs right away.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getRequestProfileResultFirstTime()
        val mUiHandlerSetUpData = Thread { activity?.runOnUiThread { setUpDataToView() } }
        mUiHandlerSetUpData.start()
        val mUiHandler = Thread { activity?.runOnUiThread { setUpRecyclerView() } }
        mUiHandler.start()
        setUpViewListener()
    }

    /**
     * Clears any rows kept from before. Then it loads page 0 when online, or shows the no-internet
     * layout when offline.
     */
    private fun getRequestProfileResultFirstTime() {
        if (mAdapter != null) {
            mAdapter?.clearItems()
        }
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            getRequestsProfilesList(0)
            showNotInternetFoundLayout(false)
        } else {
            showNotInternetFoundLayout(true)
        }
    }

    fun setUpRecyclerView() {
        if (isAttachedToActivity) {
            // GridLayoutManager extends LinearLayoutManager, so the cast passed to the scroll
            // listener on the next line succeeds. A span count of 1 lays the grid out as a single
            // column.
            val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(activity as MainActivity, 1)
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = mLayoutManager
            infiniteScrollListener?.setLinearLayoutManager(mLayoutManager as LinearLayoutManager?)
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
            showResultNotFoundLayout(false)
        }
    }

    /**
     * When isHide is true, the not-found layout is shown (and the no-internet layout hidden) only
     * while the adapter is empty. When false, the not-found layout is hidden. In both cases the
     * refresh spinner is stopped afterwards.
     */
    private fun showResultNotFoundLayout(isHide: Boolean) {
        val mUiHandlerRelativeLayoutNotFound = Thread {
            activity?.runOnUiThread {
                if (isAttachedToActivity) {
                    if (isHide) {
                        // Dereferences mAdapter with !!, so it relies on onCreate having created
                        // it.
                        if (mAdapter!!.itemCount <= 0) {
                            view?.findViewById<View>(R.id.relativeLayoutNoInternet)?.visibility = View.GONE
                            view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility = View.VISIBLE
                        }
                    } else {
                        view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility = View.GONE
                    }
                }
                if (isAttachedToActivity)
                    disableSwipeRefresh()
            }
        }
        mUiHandlerRelativeLayoutNotFound.start()
    }

    /**
     * When isHide is true, rows are cleared, the no-internet layout replaces the not-found one,
     * and the progress bar is hidden. When false, only the no-internet layout is hidden. The
     * refresh spinner is stopped either way.
     */
    private fun showNotInternetFoundLayout(isHide: Boolean) {
        val mUiHandlerRelativeLayoutNotFound = Thread {
            activity?.runOnUiThread {
                if (isAttachedToActivity) {
                    if (isHide) {
                        if (mAdapter != null)
                            mAdapter?.clearItems()
                        view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility = View.GONE
                        view?.findViewById<View>(R.id.relativeLayoutNoInternet)?.visibility = View.VISIBLE
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    } else {
                        view?.findViewById<View>(R.id.relativeLayoutNoInternet)?.visibility = View.GONE
                    }
                }
                if (isAttachedToActivity)
                    disableSwipeRefresh()
            }
        }
        mUiHandlerRelativeLayoutNotFound.start()
    }

    /**
     * Fills the shared empty-state layout with request-specific text and image. activity!! throws
     * if this runs while detached.
     */
    fun setUpDataToView() {
        view?.findViewById<TextView>(R.id.textViewResultNotFoundTitle)?.text = getString(R.string.hint_dont_have_any_request)
        view?.findViewById<ImageView>(R.id.imageViewResultNotFound)?.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_no_requests))
    }

    private fun setUpViewListener() {
        // A pull to refresh starts over from page 0. Offline, it only stops the spinner and shows
        // the no-internet layout.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                    showResultNotFoundLayout(false)
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                    if (mAdapter != null)
                        mAdapter?.clearItems()
                    // Rows were cleared just above, so the second initialize receives an item
                    // count of 0. This resets paging before page 0 is requested.
                    infiniteScrollListener?.initialize()
                    infiniteScrollListener?.initialize(mAdapter!!.itemCount, true, 0)
                    getRequestsProfilesList(0)
                    showNotInternetFoundLayout(false)

                } else {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                    showNotInternetFoundLayout(true)
                }
            }
        })
    }

    /**
     * The type strings come from RequestsAdapter. Any other value is ignored. Accepting acts
     * immediately, while declining first asks for confirmation.
     */
    override fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int) {
        when (type) {
            "upload_photo" -> {
                openUploadActivity()
            }
            "ACCEPTED" -> {
                acceptRequest(profileDTO, position)
            }
            "decline" -> {
                showConfirmDialogDeclineRequest(profileDTO, position)
            }
            "top_card" -> {
                openUserProfileDetailsActivity(profileDTO, position)
            }
            "chat" -> {
                callConnectionEstablishedAPI(profileDTO)
            }
        }
    }

    /**
     * fromUser is the profile that sent the request and toUser is the signed-in user, read from
     * the stored user model. The wait dialog stays up until either callback fires.
     */
    private fun callConnectionEstablishedAPI(profileDTO: ProfileDTO) {
        showWaitDialog()
        val myModel = User().stringToJson(AppPreferenceStorage.getUserModel())


        val privateChat = PrivateChat()
        privateChat.fromUser = profileDTO.profileId
        privateChat.toUser = myModel.profileId

        FenleLiaApplication.getApiHelper()!!.putConnectionEstablishedAPI(object : BaseAPIHelperAuth.OnRequestComplete<PrivateChatResult> {
            override fun onSuccess(responseObject: PrivateChatResult) {
                hideWaitDialog()
                openChatActivity(responseObject, profileDTO)
            }

            override fun onFailure(message: String?, statusCode: Int) {
                hideWaitDialog()
                // An error toast is shown only for a non-empty message and only while attached.
                // The dialog is hidden in every case.
                if (!message.isNullOrEmpty() && isAttachedToActivity) {
                    SneakerUtils.error(activity as Activity, message)
                }
            }

        }, privateChat)
    }

    /**
     * Passes the chat uuid returned by the server and a chat-specific copy of the profile to
     * ChatActivity. It starts ChatActivity from the host activity, followed by the forward
     * transition.
     */
    private fun openChatActivity(privateChatResult: PrivateChatResult, profileDTO: ProfileDTO) {
        val model = AppAndroidUtils.getChatProfileDTO(profileDTO)
        val intent = Intent(mMainActivity, ChatActivity::class.java)
        intent.putExtra("uuid", privateChatResult.uuid)
        intent.putExtra("model", model)
        mMainActivity?.startActivity(intent)
        AppAndroidUtils.startFwdAnimation(mMainActivity as Activity)
    }

    /**
     * The row is removed before the server call. notifyItemRangeChanged rebinds the rows that
     * shifted up. For example, with 5 rows, accepting position 2 leaves 4 items and calls
     * notifyItemRangeChanged(2, 4). No callback is passed to the accept call, so the list does not
     * wait for the server. Both the recent-joined and connected fragments are told about the
     * acceptance.
     */
    private fun acceptRequest(model: ProfileDTO, position: Int) {
        mAdapter?.removeItem(position)
        mAdapter?.notifyItemRemoved(position)
        mAdapter?.notifyItemRangeChanged(position, mAdapter!!.getItemSize())

        // profileId!! throws when the profile has no id, which happens after the row has already
        // been removed.
        AppCommonAPI.callAcceptConnectionRequestAPI(model.profileId!!)
        updatedResultUI()
        mMainActivity?.profilesFragment?.recentJoinedFragment?.updateDataFromAnotherFragment(model, "ACCEPTED")
        mMainActivity?.profilesFragment?.connectedFragment?.updateDataFromAnotherFragment(model, "ACCEPTED")
    }

    /**
     * Builds a title-less custom dialog from dialog_are_you_sure. Tapping Yes dismisses it before
     * declining, and tapping No only dismisses it.
     */
    private fun showConfirmDialogDeclineRequest(profileDTO: ProfileDTO, position: Int) {
        val confirmDialog = Dialog(activity!!, R.style.MyAppDialog)
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        confirmDialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewNo = confirmDialog.findViewById<View>(R.id.textViewNo) as android.widget.TextView
        val textViewYes = confirmDialog.findViewById<View>(R.id.textViewYes) as android.widget.TextView
        val textViewTitle = confirmDialog.findViewById<View>(R.id.textViewTitle) as android.widget.TextView
        val textViewMessage = confirmDialog.findViewById<View>(R.id.textViewContent) as android.widget.TextView
        textViewTitle.text = resourceToString(R.string.hint_decline_request)
        textViewMessage.text = resourceToString(R.string.hint_do_you_want_decline_connection)
        textViewNo.setOnClickListener {
            confirmDialog.dismiss()
        }
        textViewYes.setOnClickListener {
            confirmDialog.dismiss()
            declineRequest(profileDTO, position)
        }
        confirmDialog.show()
    }

    /**
     * Works like acceptRequest but sends the reject call. Only the recent-joined fragment is told,
     * since a declined request adds nothing to the connected list.
     */
    private fun declineRequest(model: ProfileDTO, position: Int) {
        mAdapter?.removeItem(position)
        mAdapter?.notifyItemRemoved(position)
        mAdapter?.notifyItemRangeChanged(position, mAdapter!!.getItemSize())

        AppCommonAPI.callRejectConnectionRequestAPI(model.profileId!!)
        updatedResultUI()
        mMainActivity?.profilesFragment?.recentJoinedFragment?.updateDataFromAnotherFragment(model, "decline")
    }

    /**
     * The host's user is reloaded from storage on every result, whatever the result code is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mMainActivity?.user = User().stringToJson(AppPreferenceStorage.getUserModel())
        if (resultCode == AppConstants.RESULT_CODE) {
            val model = data?.getParcelableExtra<ProfileDTO>("model")
            val status = data?.getStringExtra("status")
            // The position defaults to 0 when the extra is absent. The !! uses below throw if data
            // is null.
            val position = data?.getIntExtra("position", 0)
            // For shortlist changes, the returned profile gets a new ProfileShortlist flag and is
            // handed back to the adapter at its old position. For ACCEPTED and decline, the row at
            // that position is removed the same way as in acceptRequest and declineRequest.
            if (!status.isNullOrEmpty()) {
                when (status) {
                    "remove_short_list" -> {
                        val profileShortlist = ProfileShortlist()
                        profileShortlist.shortList = false
                        model?.shortLists = profileShortlist
                        mAdapter?.addResults(model!!, position!!)

                    }
                    "short_list" -> {
                        val profileShortlist = ProfileShortlist()
                        profileShortlist.shortList = true
                        model?.shortLists = profileShortlist
                        mAdapter?.addResults(model!!, position!!)

                    }
                    "ACCEPTED" -> {
                        mAdapter?.removeItem(position!!)
                        mAdapter?.notifyItemRemoved(position!!)
                        mAdapter?.notifyItemRangeChanged(position!!, mAdapter!!.getItemSize())
                        updatedResultUI()
                        //ADD OR REMOVE DATA FROM ANOTHER
                        mMainActivity?.profilesFragment?.recentJoinedFragment?.updateDataFromAnotherFragment(model, "ACCEPTED")
                        mMainActivity?.profilesFragment?.connectedFragment?.updateDataFromAnotherFragment(model, "ACCEPTED")
                    }
                    "decline" -> {
                        mAdapter?.removeItem(position!!)
                        mAdapter?.notifyItemRemoved(position!!)
                        mAdapter?.notifyItemRangeChanged(position!!, mAdapter!!.getItemSize())
                        updatedResultUI()
                        //ADD OR REMOVE DATA FROM ANOTHER
                        mMainActivity?.profilesFragment?.recentJoinedFragment?.updateDataFromAnotherFragment(model, "decline")
                    }
                }
            }
        } else if (resultCode == AppConstants.UPLOAD_PHOTO_RESULT) {
            // After a photo upload, all rows are rebound so they can reflect the new state.
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Called when another pager page changes a profile. Shortlist changes are delegated to the
     * BaseFragment helpers. For ACCEPTED and decline, the row is found by indexOf, which relies on
     * ProfileDTO equality. An index of -1 means the profile is not listed here, and nothing
     * changes.
     */
    override fun updateDataBetweenPager(profileDTO: ProfileDTO, type: String) {
        when (type) {
            "short_list" -> {
                updateShortListData(mMainActivity, profileDTO)
            }
            "remove_short_list" -> {
                updateRemoveShortList(mMainActivity, profileDTO)
            }
            "ACCEPTED" -> {
                val position = mAdapter?.getItemList()?.indexOf(profileDTO)
                if (position != null && position >= 0) {
                    mAdapter?.removeItem(position)
                    mAdapter?.notifyItemRemoved(position)
                    mAdapter?.notifyItemRangeChanged(position, mAdapter!!.getItemSize())
                    updatedResultUI()
                }
            }
            "decline" -> {
                val position = mAdapter?.getItemList()?.indexOf(profileDTO)
                if (position != null && position >= 0) {
                    mAdapter?.removeItem(position)
                    mAdapter?.notifyItemRemoved(position)
                    mAdapter?.notifyItemRangeChanged(position, mAdapter!!.getItemSize())
                    updatedResultUI()
                }
            }
        }
    }

    /**
     * Does nothing until the adapter exists. Only the two shortlist types change anything, and
     * model!! throws for those types if the model is null.
     */
    fun updateDataFromAnotherFragment(model: ProfileDTO?, type: String?) {
        if (mAdapter != null) {
            when (type) {
                "short_list" -> {
                    updateShortListData(mMainActivity, model!!)
                }
                "remove_short_list" -> {
                    updateRemoveShortList(mMainActivity, model!!)
                }
                "ACCEPTED" -> {
                }
            }
        }
    }

    /**
     * The adapter starts empty, with this fragment as its click listener. Pages are appended later
     * by getRequestsProfilesList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        mMainActivity = activity as MainActivity
        mAdapter = RequestsAdapter(mMainActivity!!, ArrayList(), this)
    }

    /**
     * Requests pages of 10 in "desc" order. On success it appends the page and notifies only the
     * inserted range. For example, with 10 rows present and 10 received, the count becomes 20 and
     * the inserted range starts at 10 with length 10.
     */
    private fun getRequestsProfilesList(currentPage: Int) {
        FenleLiaApplication.getApiHelper()!!.getRequestsProfiles(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {
            override fun onSuccess(responseObject: ArrayList<ProfileDTO>) {
                if (isAttachedToActivity)
                    disableSwipeRefresh()
                if (responseObject.isNotEmpty()) {
                    // Hides the progress bar and recomputes the empty state even when the page
                    // came back empty, so the end of the list needs no separate handling.
                    if (responseObject.size > 0) {
                        mAdapter?.addResults(responseObject)
                        mAdapter?.notifyItemRangeInserted(mAdapter!!.getItemCount() - responseObject.size, responseObject.size)
                    }
                }
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                updatedResultUI()
                if (currentPage == 0 && responseObject.isNotEmpty()) {
                    // A non-empty first page is cached into the home-page preferences, replacing
                    // the requests section with the serialized list and re-saving the other
                    // sections as stored. Each getter's !! throws if that section was never saved.
                    AppPreferenceStorage.saveHomePageData(AppPreferenceStorage.getHomeAds()!!, AppPreferenceStorage.getHomeRecentJoiend()!!, AppPreferenceStorage.getHomeBestMatches()!!, AppPreferenceStorage.getHomeViewedYourProfile()!!, AppPreferenceStorage.getHomeSubscription()!!, ProfileDTO().jsonToString(responseObject), AppPreferenceStorage.getHomeShortList()!!, AppPreferenceStorage.getHomeConnected()!!)
                }
            }

            // hideWaitDialog covers the case of a wait dialog left open.
            // showResultNotFoundLayout(true) shows the empty layout only if the adapter has no
            // rows.
            override fun onFailure(message: String?, statusCode: Int) {
                hideWaitDialog()
                if (!message.isNullOrEmpty() && isAttachedToActivity) {
                    SneakerUtils.error(activity as Activity, message)
                }
                if (isAttachedToActivity)
                    disableSwipeRefresh()
                showResultNotFoundLayout(true)
            }

        }, currentPage, 10, "desc")
    }

    /**
     * Shows the not-found layout when the adapter is missing or empty, and hides it otherwise.
     * Unlike the other helpers it does not check isAttachedToActivity, so it relies on the
     * null-safe view? lookups.
     */
    private fun updatedResultUI() {
        val mUiHandler = Thread {
            activity?.runOnUiThread {
                if (mAdapter != null && mAdapter!!.itemCount > 0) {
                    view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility = View.GONE
                } else {
                    view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility = View.VISIBLE

                }
            }
        }
        mUiHandler.start()
    }

    /**
     * Stops the refresh spinner on the UI thread, only while attached. It is called after loads,
     * failures and layout changes.
     */
    fun disableSwipeRefresh() {
        val mUiHandler = Thread {
            activity?.runOnUiThread {
                if (isAttachedToActivity) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                }
            }
        }
        mUiHandler.start()
    }

    /**
     * Removing before adding keeps repeated resumes from registering the listener twice. The !!
     * assumes onViewCreated has already built the listener.
     */
    override fun onResume() {
        super.onResume()
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.removeOnScrollListener(infiniteScrollListener!!)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(infiniteScrollListener!!)
    }

}
