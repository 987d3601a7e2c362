package com.fenlelia.fragment

import android.annotation.SuppressLint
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
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenlelia.R
import com.fenlelia.activity.ChatActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.adapter.ShortListedListenerEvent
import com.fenlelia.adapter.ShortlistedAdapter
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
import java.util.ArrayList

/**
 * Defines the screen listing the shortlisted profiles.
 */
class ShortlistedFragment : BaseFragment(), ShortListedListenerEvent, UpdateProfilesFragment {

    private var infiniteScrollListener: AppInfiniteScrollListenerRecycleView? = null
    private var mAdapter: ShortlistedAdapter? = null
    private var mMainActivity: MainActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.layout_recycler_swipe,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The threshold of 10 matches the page size passed to getShortListProfiles, so each page
        // the listener asks for lines up with one server page. When the device is offline,
        // onLoadMore does nothing and that page is not requested.
        infiniteScrollListener = object : AppInfiniteScrollListenerRecycleView(
            10
        ) {
            override fun onLoadMore(current_page: Int) {
                if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                    getShortlistedProfilesList(current_page)
                }
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first page is requested before the RecyclerView is given its adapter. Results still
        // land in mAdapter, which exists from onCreate, and appear once setUpRecyclerView attaches
        // it.
        getShortlistProfileResultFirstTime()
        // Each thread only posts its block back to the UI thread, so setUpDataToView and
        // setUpRecyclerView run after onActivityCreated returns, and after setUpViewListener. The
        // two blocks come from separate threads, so they can run in either order.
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

        setUpViewListener()
    }

    /**
     * mAdapter is created once in onCreate and outlives a recreated view. Clearing it before
     * requesting page 0 keeps rows from the previous view from being listed twice.
     */
    private fun getShortlistProfileResultFirstTime() {
        if (mAdapter != null) {
            if (mAdapter != null) {
                mAdapter?.clearItems()
            }
        }
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            getShortlistedProfilesList(0)
            showNotInternetFoundLayout(false)
        } else {
            showNotInternetFoundLayout(true)
        }
    }

    /**
     * Sets up the layout responsible for
     * displaying list of shortlisted profiles.
     */
    @SuppressLint("WrongConstant")
    internal fun setUpRecyclerView() {
        if (isAttachedToActivity) {
            val mLayoutManager =
                GridLayoutManager(activity as MainActivity, 1)
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = mLayoutManager
            // The scroll listener is given the same layout manager the RecyclerView uses, so it
            // reads positions from the list it is watching.
            infiniteScrollListener?.setLinearLayoutManager(mLayoutManager)
            val mRvTimeline =
                requireView().findViewById<RecyclerView>(R.id.recyclerView)
            mRvTimeline?.adapter = mAdapter
            showResultNotFoundLayout(false)
        }
    }

    private fun showResultNotFoundLayout(isHide: Boolean) {
        Thread(Runnable {
            activity?.runOnUiThread {
                if (isAttachedToActivity) {
                    if (isHide) {
                        // The not-found layout is shown only when asked to and the adapter is
                        // empty. A non-empty list keeps its rows visible even after a failed load.
                        if (mAdapter?.itemCount!! <= 0) {
                            view?.findViewById<View>(R.id.relativeLayoutNoInternet)
                                ?.visibility = View.GONE
                            view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility =
                                View.VISIBLE
                        }
                    } else {
                        view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility =
                            View.GONE
                    }
                }
                if (isAttachedToActivity) {
                    disableSwipeRefresh()
                }
            }
        }).start()
    }

    private fun showNotInternetFoundLayout(isHide: Boolean) {
        Thread(Runnable {
            activity?.runOnUiThread {
                if (isAttachedToActivity) {
                    if (isHide) {
                        view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility =
                            View.GONE
                        view?.findViewById<View>(R.id.relativeLayoutNoInternet)?.visibility =
                            View.VISIBLE
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                            View.GONE
                    } else {
                        view?.findViewById<View>(R.id.relativeLayoutNoInternet)?.visibility =
                            View.GONE
                    }
                }
                if (isAttachedToActivity) {
                    disableSwipeRefresh()
                }
            }
        }).start()
    }

    internal fun setUpDataToView() {
        view?.findViewById<TextView>(R.id.textViewResultNotFoundTitle)?.text =
            getString(R.string.hint_you_havent_shortlist)
        view?.findViewById<ImageView>(R.id.imageViewResultNotFound)?.setImageDrawable(
            ContextCompat.getDrawable(activity!!, R.drawable.ic_no_shortlists)
        )
    }

    private fun setUpViewListener() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            ?.setOnRefreshListener {
                if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                    showResultNotFoundLayout(false)
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                    if (mAdapter != null) {
                        if (mAdapter != null) {
                            mAdapter?.clearItems()
                        }
                    }
                    // Before page 0 is requested again, the listener state is reset and then
                    // re-initialised with the adapter's count after clearing. This way paging
                    // restarts from the first page.
                    if (infiniteScrollListener != null) {
                        infiniteScrollListener?.initialize()
                    }

                    if (infiniteScrollListener != null) {
                        infiniteScrollListener?.initialize(mAdapter?.itemCount!!, true, 0)
                    }
                    getShortlistedProfilesList(0)
                    showNotInternetFoundLayout(false)
                } else {
                    // Offline, the spinner is stopped here because no request will finish and
                    // clear it.
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                        false
                    showNotInternetFoundLayout(true)
                }
            }
    }

    override fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int) {
        // While offline, every row action is ignored, including opening a profile.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            when (type) {
                "top_card" -> {
                    openUserProfileDetailsActivity(profileDTO, position)
                }
                "remove_short_list" -> {
                    showConfirmDialogRemoveShortList(profileDTO, position)
                }
                "ACCEPTED" -> {
                    acceptRequest(profileDTO, position)
                }
                "decline" -> {
                    showConfirmDialogDeclineRequest(profileDTO, position)
                }
                "chat" -> {
                    callConnectionEstablishedAPI(profileDTO)
                }
                "upload_photo" ->{
                    openUploadActivity()
                }
            }
        }
    }

    private fun acceptRequest(model: ProfileDTO, position: Int) {
        // The row is removed locally before the server call, and nothing here puts it back if the
        // call fails. notifyItemRangeChanged rebinds the rows after it so their positions shift
        // down. For example, removing position 2 from 5 rows rebinds the three rows that moved
        // from 3..5 to 2..4.
        mAdapter?.removeItem(position)
        mAdapter?.notifyItemRemoved(position)
        mAdapter?.notifyItemRangeChanged(position, mAdapter?.getItemSize()!!)
        AppCommonAPI.callAcceptConnectionRequestAPI(model.profileId!!)

        updatedResultUI()
        // An accepted profile is forwarded to the connected fragment so that tab shows it without
        // reloading.
        updateDataBetweenPager(model, "ACCEPTED")
    }

    private fun showConfirmDialogDeclineRequest(profileDTO: ProfileDTO, position: Int) {
        val dialog = Dialog(activity!!, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewCancel = dialog.findViewById<View>(R.id.textViewCancel) as android.widget.TextView
        val textViewConfirm = dialog.findViewById<View>(R.id.textViewConfirm) as android.widget.TextView
        val textViewTitle = dialog.findViewById<View>(R.id.textViewTitle) as android.widget.TextView
        val textViewHint = dialog.findViewById<View>(R.id.textViewHint) as android.widget.TextView

        textViewTitle.text = resourceToString(R.string.hint_decline_request)
        textViewHint.text =
            resourceToString(R.string.hint_do_you_want_decline_connection)
        textViewCancel.setOnClickListener {
            dialog.dismiss()
        }
        textViewConfirm.setOnClickListener {
            dialog.dismiss()

            declineRequest(profileDTO, position)
        }
        dialog.show()
    }

    private fun declineRequest(model: ProfileDTO, position: Int) {
        mAdapter?.removeItem(position)
        mAdapter?.notifyItemRemoved(position)
        mAdapter?.notifyItemRangeChanged(position, mAdapter?.getItemSize()!!)
        AppCommonAPI.callRejectConnectionRequestAPI(model.profileId!!)

        updatedResultUI()
    }

    /**
     * Calls connection established API.
     */
    private fun callConnectionEstablishedAPI(profileDTO: ProfileDTO) {
        showWaitDialog()

        val user = User().stringToJson(
            AppPreferenceStorage.getUserModel()
        )
        val privateChat = PrivateChat()
        // fromUser is the tapped profile and toUser is the signed-in user read from preferences.
        privateChat.fromUser = profileDTO.profileId
        privateChat.toUser = user.profileId

        FenleLiaApplication.apiHelper!!.putConnectionEstablishedAPI(object : BaseAPIHelperAuth.OnRequestComplete<PrivateChatResult> {
                override fun onSuccess(response: PrivateChatResult) {
                    // The wait dialog is closed on both success and failure. A failure with a null
                    // or empty message shows nothing.
                    hideWaitDialog()
                    openChatActivity(response, profileDTO)
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    if (errorMessage.isNullOrEmpty()) {
                    } else {
                        if (isAttachedToActivity) {
                            SneakerUtils.error(activity!!, errorMessage)
                        }
                    }
                }
            }, privateChat)
    }

    private fun openChatActivity(privateChatResult: PrivateChatResult, profileDTO: ProfileDTO) {
        val model = AppAndroidUtils.getChatProfileDTO(profileDTO)
        val intent = Intent(mMainActivity, ChatActivity::class.java)
        // The uuid returned by the server identifies the chat that ChatActivity opens.
        intent.putExtra("uuid", privateChatResult.uuid)
        intent.putExtra("model", model)
        mMainActivity?.startActivity(intent)
        AppAndroidUtils.startFwdAnimation(mMainActivity!!)
    }

    private fun showConfirmDialogRemoveShortList(profileDTO: ProfileDTO, position: Int) {
        val dialog = Dialog(activity!!, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewCancel = dialog.findViewById<View>(R.id.textViewCancel) as TextView
        val textViewConfirm = dialog.findViewById<View>(R.id.textViewConfirm) as TextView
        val textViewTitle = dialog.findViewById<View>(R.id.textViewTitle) as TextView
        val textViewHint = dialog.findViewById<View>(R.id.textViewHint) as TextView

        textViewTitle.text = resourceToString(R.string.hint_remove_shortlist)
        textViewHint.text =
            resourceToString(R.string.hint_do_you_want_remove_shortlist)
        textViewCancel.setOnClickListener {
            dialog.dismiss()
        }
        textViewConfirm.setOnClickListener {
            dialog.dismiss()
            removeShortlistProfile(profileDTO, position)
        }
        dialog.show()
    }

    /**
     * Removes shortlisted profile.
     */
    private fun removeShortlistProfile(model: ProfileDTO, position: Int) {
        mAdapter?.removeItem(position)
        mAdapter?.notifyItemRemoved(position)
        mAdapter?.notifyItemRangeChanged(position, mAdapter?.getItemSize()!!)

        val shortlist = ProfileShortlist()
        shortlist.otherProfileId = model.profileId
        AppCommonAPI.callProfileRemoveShortListAPI(shortlist)

        updateDataBetweenPager(model, "remove_short_list")
        updatedResultUI()
    }

    /**
     * Applies the action reported back by a launched activity to the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The user is re-read from preferences on every result, so mMainActivity.user matches
        // whatever is stored now.
        mMainActivity?.user = User().stringToJson(
            AppPreferenceStorage.getUserModel()
        )

        // Result 1010 carries "model", "status" and "position" extras. The position falls back to
        // 0 when missing. Result 1876 carries no data and only rebinds every row.
        if (resultCode == AppConstants.RESULT_CODE) {
            val profileDTO =
                data?.getParcelableExtra<ProfileDTO>("model")
            val status: String? = data?.getStringExtra("status")
            val position: Int? = data?.getIntExtra("position", 0)

            if (status.isNullOrEmpty()) {
            } else {
                when (status) {
                    "connect" -> {
                        // The returned profile gets a new connection state and is handed back to
                        // the adapter at the position it came from.
                        val connections = ProfileConnections()
                        connections.type = "OUTGOING"
                        connections.status = "SENT"
                        profileDTO?.connections = connections
                        mAdapter?.addResults(
                            profileDTO!!, position!!
                        )
                    }
                    "ACCEPTED" -> {
                        val connections = ProfileConnections()
                        connections.type = "OUTGOING"
                        connections.status = "ACCEPTED"
                        profileDTO?.connections = connections

                        if (mAdapter != null) {
                            mAdapter?.addResults(
                                profileDTO!!, position!!
                            )
                        }
                    }
                    "decline" -> {
                        mAdapter?.removeItem(position!!)
                        mAdapter?.notifyItemRemoved(position!!)
                        mAdapter?.notifyItemRangeChanged(
                            position!!,
                            mAdapter?.getItemSize()!!
                        )

                        updatedResultUI()
                    }
                    "remove_short_list" -> {
                        // Other pages are updated first, then the row is removed here.
                        updateDataBetweenPager(profileDTO!!, "remove_short_list")

                        mAdapter?.removeItem(position!!)
                        mAdapter?.notifyItemRemoved(position!!)
                        mAdapter?.notifyItemRangeChanged(
                            position!!,
                            mAdapter?.getItemSize()!!
                        )

                        updatedResultUI()
                    }
                    "short_list" -> {
                        // The profile stays in this list, and only the other pages are told about
                        // it.
                        updateDataBetweenPager(profileDTO!!, "short_list")
                    }
                    "remove" -> {
                        mAdapter?.removeItem(position!!)
                        mAdapter?.notifyItemRemoved(position!!)
                        mAdapter?.notifyItemRangeChanged(
                            position!!,
                            mAdapter?.getItemSize()!!
                        )

                        updatedResultUI()
                    }
                    "delete_connection_request" -> {
                        val connections = ProfileConnections()
                        connections.type = "OUTGOING"
                        connections.status = "REMOVED"
                        profileDTO?.connections = connections

                        if (mAdapter != null) {
                            mAdapter?.addResults(
                                profileDTO!!, position!!
                            )
                        }
                    }
                }
            }
        } else if (resultCode == AppConstants.UPLOAD_PHOTO_RESULT) {
            if (mAdapter != null) {
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Update data between pager.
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
                mMainActivity?.profilesFragment?.connectedFragment?.updateDataFromAnotherFragment(
                    profileDTO,
                    type
                )
            }
        }
    }

    /**
     * A profile shortlisted elsewhere is added at the top. Nothing happens before onCreate has
     * built the adapter.
     */
    fun updateDataFromAnotherFragment(profileDTO: ProfileDTO) {
        if (mAdapter != null) {
            if (mAdapter != null) {
                mAdapter?.addResults(profileDTO, 0)
            }

            updatedResultUI()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The host must be a MainActivity. The cast throws otherwise, including when there is no
        // activity yet.
        mMainActivity = activity as MainActivity

        if (mMainActivity != null) {
            val list = ArrayList<ProfileDTO>()
            // The adapter starts empty and is filled only by getShortlistedProfilesList and
            // addResults calls.
            mAdapter = ShortlistedAdapter(
                mMainActivity!!,
                list,
                this
            )
        }
    }

    /**
     * Retrieves shortlisted profile list.
     */
    private fun getShortlistedProfilesList(currentPage: Int) {
        FenleLiaApplication.apiHelper!!.getShortListProfiles(
                object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {
                    override fun onSuccess(response: ArrayList<ProfileDTO>) {
                        if (isAttachedToActivity) {
                            // The refresh indicator is stopped on every response, including an
                            // empty one.
                            disableSwipeRefresh()
                        }
                        if (response.isNotEmpty() && response.size > 0) {
                            if (mAdapter != null) {
                                mAdapter?.addResults(response)
                                if (mAdapter != null) {
                                    mAdapter?.notifyItemRangeInserted(
                                        mAdapter?.itemCount!! - response.size,
                                        response.size
                                    )
                                }
                            }
                        }
                        // The progress bar is hidden after every successful response, whether it
                        // held rows or not.
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        updatedResultUI()

                        // Re-new home page data
                        if (currentPage == 0 && !response.isEmpty()) {
                            AppPreferenceStorage.saveHomePageData(
                                AppPreferenceStorage.getHomeAds()!!,
                                AppPreferenceStorage.getHomeRecentJoiend()!!,
                                AppPreferenceStorage.getHomeBestMatches()!!,
                                AppPreferenceStorage.getHomeViewedYourProfile()!!,
                                AppPreferenceStorage.getHomeSubscription()!!,
                                AppPreferenceStorage.getHomeRequest()!!,
                                ProfileDTO().jsonToString(
                                    response
                                ),
                                AppPreferenceStorage.getHomeConnected()!!
                            )
                        }
                    }

                    // The wait dialog is dismissed here too, in case one was opened by another
                    // action.
                    override fun onFailure(errorMessage: String?, errorCode: Int) {
                        hideWaitDialog()
                        if (errorMessage.isNullOrEmpty()) {
                        } else {
                            if (isAttachedToActivity) {
                                SneakerUtils.error(activity!!, errorMessage)
                            }
                        }
                        if (isAttachedToActivity) {
                            disableSwipeRefresh()
                        }

                        // After a failed load, the not-found layout appears only if no rows are
                        // already shown.
                        showResultNotFoundLayout(true)
                    }
                },
                currentPage,
                10,
                "desc"
            )
    }

    /**
     * The not-found layout is visible whenever there is no adapter or it holds no rows. This is
     * re-evaluated after every add or remove.
     */
    private fun updatedResultUI() {
        Thread(Runnable {
            activity?.runOnUiThread {
                if (mAdapter != null) {
                    if (mAdapter?.itemCount!! > 0) {
                        view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility =
                            View.GONE
                    } else {
                        view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility =
                            View.VISIBLE
                    }
                } else {
                    view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility =
                        View.VISIBLE
                }
            }
        }).start()
    }

    /**
     * Stops the refresh indicator of the [SwipeRefreshLayout][SwipeRefreshLayout].
     */
    fun disableSwipeRefresh() {
        Thread(Runnable {
            activity?.runOnUiThread {
                // Attachment is checked when the block runs, not when it is posted, because the
                // fragment can detach in between.
                if (isAttachedToActivity) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                        false
                }
            }
        }).start()
    }

    override fun onResume() {
        super.onResume()
        // This requires onViewCreated to have built infiniteScrollListener, since `!!` throws
        // otherwise.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .removeOnScrollListener(infiniteScrollListener!!)
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .addOnScrollListener(infiniteScrollListener!!)
        }
    }
}
