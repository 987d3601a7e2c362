/*
 * Shows a paged, pull-to-refresh list of the profiles the signed-in user has sent connection
 * requests to, with pages of 10 fetched in "desc" order. onCreate builds the SentAdapter before
 * any view exists. onActivityCreated clears it, loads page 0 and wires up the views, and onResume
 * attaches the infinite-scroll listener that requests the later pages. Row taps arrive through
 * onclickListener and start chat, shortlist or cancel-request flows. Changes made on other screens
 * return through onActivityResult or updateDataFromAnotherFragment and patch rows in place. The
 * empty, offline and progress panels are toggled by helpers that post work back to the UI thread
 * and check isAttachedToActivity first.
 */
package com.fenlelia.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fenlelia.R
import com.fenlelia.activity.ChatActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.adapter.SentAdapter
import com.fenlelia.adapter.SentListenerEvent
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

class SentFragment : BaseFragment(), SentListenerEvent, UpdateProfilesFragment {
    /**
     * Built in onViewCreated and registered on the RecyclerView in onResume, so it stays null
     * until the view exists. onResume's non-null assertion depends on that lifecycle order. Its
     * threshold of 10 matches the page size requested in getRequestSentProfilesList.
     */
    private var infiniteScrollListener: AppInfiniteScrollListenerRecycleView? = null
    /**
     * Set in onCreate by casting the host activity, so this fragment can only be hosted by
     * MainActivity.
     */
    internal var mMainActivity: MainActivity? = null
    /**
     * Created once in onCreate and kept across view recreation, which is why onActivityCreated
     * clears it before reloading page 0.
     */
    internal var mAdapter: SentAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout must provide every id this class looks up: recyclerView,
        // swipeRefreshLayout, progressBar, relativeLayoutNotFound, relativeLayoutNoInternet,
        // textViewResultNotFoundTitle and imageViewResultNotFound.
        return inflater.inflate(R.layout.layout_recycler_swipe, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called by the scroll listener for pages after the first. When the network is down, the
        // page is skipped without any message.
        infiniteScrollListener = object : AppInfiniteScrollListenerRecycleView(10) {
            override fun onLoadMore(current_page: Int) {
                if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                    getRequestSentProfilesList(current_page)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Drops rows kept from an earlier view, so the page 0 results below are not appended after
        // stale entries.
        if (mAdapter != null) {
            mAdapter?.clearItems()
        }

        // An offline start shows the no-internet panel instead, and that panel also clears the
        // adapter.
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            getRequestSentProfilesList(0)
            showNotInternetFoundLayout(false)
        } else {
            showNotInternetFoundLayout(true)
        }

        // Each of these two blocks runs on a separate thread that only posts back to the UI
        // thread, so both run after this method returns. Their relative order is not fixed.
        Thread(Runnable {
            if (activity != null) {
                activity?.runOnUiThread {
                    setUpDataToView()
                }
            }
        }).start()

        Thread(Runnable {
            if (activity != null) {
                activity?.runOnUiThread {
                    setUpRecyclerView()
                }
            }
        }).start()
        // Runs synchronously because the view already exists at this point and the listeners only
        // need the views to be found.
        setUpViewListener()
    }


    internal fun setUpRecyclerView() {
        if (isAttachedToActivity) {
            // A span count of 1 gives a single-column list. The scroll listener is handed the same
            // manager so it can read the visible positions.
            val gridLayoutManager = GridLayoutManager(activity as MainActivity, 1)
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
                gridLayoutManager
            infiniteScrollListener?.setLinearLayoutManager(gridLayoutManager)
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
            // Only hides the not-found panel. The other panels are left to the load callbacks.
            showResultNotFoundLayout(false)
        }
    }

    /**
     * When isHide is true, the not-found panel is shown while the list is empty, and the no-internet panel and progress bar
     * are hidden. When it is false, only the not-found panel is hidden. Either way the swipe
     * spinner stops if the fragment is attached.
     */
    private fun showResultNotFoundLayout(isHide: Boolean) {
        Thread(Runnable {
            if (activity != null) {
                activity?.runOnUiThread {
                    if (isAttachedToActivity) {
                        if (isHide) {
                            val lastPosition = mAdapter?.itemCount
                            // An adapter with 0 rows, for example after a failed first load, shows
                            // the not-found panel. With 5 rows loaded, all three panels are hidden
                            // instead.
                            if (lastPosition!! <= 0) {
                                view?.findViewById<View>(R.id.relativeLayoutNoInternet)?.visibility =
                                    View.GONE
                                view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility =
                                    View.VISIBLE
                                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                                    View.GONE
                            } else {
                                view?.findViewById<View>(R.id.relativeLayoutNoInternet)?.visibility =
                                    View.GONE
                                view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility =
                                    View.GONE
                                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                                    View.GONE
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
            }
        }).start()
    }

    /**
     * When isHide is true, it clears the adapter rows, shows the no-internet panel and hides the
     * not-found panel and the progress bar. When false, it only hides the no-internet panel. In
     * both cases the swipe spinner stops if the fragment is attached.
     */
    private fun showNotInternetFoundLayout(isHide: Boolean) {
        Thread(Runnable {
            if (activity != null) {
                activity?.runOnUiThread {
                    if (isAttachedToActivity) {
                        if (isHide) {
                            if (mAdapter != null)
                                mAdapter?.clearItems()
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
            }
        }).start()
    }

    /**
     * Fills the shared empty-state panel with this screen's text and image. The non-null assertion
     * on activity means this must run while the fragment is attached.
     */
    internal fun setUpDataToView() {
        view?.findViewById<TextView>(R.id.textViewResultNotFoundTitle)?.text =
            getString(R.string.hint_you_havent_sent_any_request)
        view?.findViewById<ImageView>(R.id.imageViewResultNotFound)?.setImageDrawable(
            ContextCompat.getDrawable(
                activity!!,
                R.drawable.ic_no_request_sent
            )
        )
    }

    private fun setUpViewListener() {
        // An online refresh hides the not-found panel, shows the progress bar, empties the
        // adapter, resets the scroll listener and reloads page 0. Clearing comes before the reset
        // so that the item count passed to the listener reflects the emptied list.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener {
            if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                showResultNotFoundLayout(false)
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                    View.VISIBLE
                if (mAdapter != null) {
                    mAdapter?.clearItems()
                }
                if (infiniteScrollListener != null)
                    infiniteScrollListener?.initialize();
                if (infiniteScrollListener != null)
                    // After the clear, the adapter's item count is normally 0, so page counting
                    // restarts from an empty list. That stays consistent with the page 0 request
                    // on the next line.
                    infiniteScrollListener?.initialize(mAdapter?.itemCount!!, false, 0)
                getRequestSentProfilesList(0)
                showNotInternetFoundLayout(false)
            } else {
                // Offline refresh stops the spinner at once and shows the no-internet panel, which
                // also removes any rows already shown.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                    false
                showNotInternetFoundLayout(true)
            }
        }

        // The filter icon belongs to MainActivity, so this click listener is set on the activity's
        // view rather than on this fragment's layout.
        mMainActivity?.imageViewFilter?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            val popupMenu = PopupMenu(activity!!, mMainActivity?.imageViewFilter!!)
            popupMenu.inflate(R.menu.menu_matches_filter)
            // Each menu item id is mapped to a fixed filter key string. Returning true marks every
            // click as handled, including ids not listed here.
            popupMenu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.action_aboard -> {
                        getMatchesResultBasedOnFilter("aborad")
                    }
                    R.id.action_education -> {
                        getMatchesResultBasedOnFilter("education")
                    }
                    R.id.action_family_based -> {
                        getMatchesResultBasedOnFilter("family_based")
                    }
                    R.id.action_high_income -> {
                        getMatchesResultBasedOnFilter("hight_income")
                    }
                    R.id.action_location -> {
                        getMatchesResultBasedOnFilter("location")
                    }
                    R.id.action_top_profiles -> {
                        getMatchesResultBasedOnFilter("top_profiles")
                    }
                }
                true
            }
            popupMenu.show()
        }

    }

    internal fun getMatchesResultBasedOnFilter(filterType: String) {
        System.out.print(filterType)
    }

    /**
     * Dispatches adapter events by their string type. Any type not listed here is ignored.
     */
    override fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int) {
        when (type) {
            "upload_photo" -> {
                openUploadActivity()
            }
            "delete_connection_request" -> {
                showConfirmDialogFroCancelRequest(profileDTO, position)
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

    /**
     * Requests a private chat where fromUser is the listed profile and toUser is the signed-in
     * user, read from stored preferences. The wait dialog stays up until one of the callbacks
     * hides it.
     */
    private fun callConnectionEstablishedAPI(model: ProfileDTO) {
        showWaitDialog()
        val userModel = User().stringToJson(AppPreferenceStorage.getUserModel())
        val privateChat = PrivateChat()
        privateChat.fromUser = model.profileId
        privateChat.toUser = userModel.profileId
        FenleLiaApplication.apiHelper?.putConnectionEstablishedAPI(object : BaseAPIHelperAuth.OnRequestComplete<PrivateChatResult> {
            override fun onSuccess(`object`: PrivateChatResult) {
                hideWaitDialog()
                // On success, the uuid from the result identifies the chat that is handed to
                // ChatActivity.
                openChatActivity(`object`, model)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                // Shows the error only when there is a message and the fragment is still attached,
                // so a late failure after detaching only hides the dialog.
                if (!errorMessage.isNullOrEmpty() && isAttachedToActivity) {
                    SneakerUtils.error(activity!!, errorMessage);
                }
            }

        }
            , privateChat
        )

    }


    /**
     * Passes the chat uuid under "uuid" and a chat-specific profile built from the row under
     * "model". The forward animation is applied after startActivity, using MainActivity.
     */
    private fun openChatActivity(privateChatResult: PrivateChatResult, model: ProfileDTO) {
        val chatProfileDTO = AppAndroidUtils.getChatProfileDTO(model)
        val chatIntent = Intent(mMainActivity, ChatActivity::class.java)
        chatIntent.putExtra("uuid", privateChatResult.uuid)
        chatIntent.putExtra("model", chatProfileDTO)
        mMainActivity?.startActivity(chatIntent)
        AppAndroidUtils.startFwdAnimation(mMainActivity!!)
    }

    /**
     * Yes dismisses the dialog and then cancels the request. No only dismisses it, leaving the row
     * untouched.
     */
    private fun showConfirmDialogFroCancelRequest(model: ProfileDTO, position: Int) {
        val dialog = Dialog(activity as MainActivity, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewNo = dialog.findViewById<View>(R.id.textViewNo) as TextView
        val textViewYes = dialog.findViewById<View>(R.id.textViewYes) as TextView
        val textViewTitle = dialog.findViewById<View>(R.id.textViewTitle) as TextView
        val textViewMsg = dialog.findViewById<View>(R.id.textViewMsg) as android.widget.TextView
        textViewTitle.text = getString(R.string.hint_cancel_request);
        textViewMsg.text = getString(R.string.hint_do_you_really_want_to_cancel_request);
        textViewNo.setOnClickListener {
            dialog.dismiss()
        }

        textViewYes.setOnClickListener {
            dialog.dismiss()
            callDeleteConnectRequestAPI(model, position)
        }
        dialog.show()
    }

    /**
     * Marks the profile's connection as OUTGOING and REMOVED, fires the removal call, and then
     * removes the row locally without waiting for any result from that call.
     */
    private fun callDeleteConnectRequestAPI(model: ProfileDTO, position: Int) {
        val profileConnections = com.fenlelia.model.ProfileConnections()
        profileConnections.type = "OUTGOING"
        profileConnections.status = "REMOVED"
        model.connections = profileConnections
        AppCommonAPI.callRemoveConnectionRequestAPI(model.profileId!!)
        mAdapter?.removeItem(position)
        if (mAdapter != null)
            mAdapter?.notifyItemRemoved(position)
        if (mAdapter != null)
            // Rebinds the rows from the removed position onward so their stored positions shift
            // down. For example, removing row 2 of 5 leaves 4 rows, and rows 2 and 3 are rebound
            // with their new indices for later clicks.
            mAdapter?.notifyItemRangeChanged(position, mAdapter?.getItemSize()!!)
        // Shows the not-found panel if that removal emptied the list.
        updatedResultUI()
    }


    /**
     * Any result first reloads the stored user into MainActivity. For RESULT_CODE, the "status"
     * extra picks how the row at "position" is patched. A missing position defaults to 0, and an
     * empty status ends the method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mMainActivity?.user = User().stringToJson(AppPreferenceStorage.getUserModel())
        if (resultCode == AppConstants.RESULT_CODE) {
            val profileDTO = data?.getParcelableExtra<ProfileDTO>("model")
            val type = data?.getStringExtra("status")
            val position = data?.getIntExtra("position", 0)
            if (type.isNullOrEmpty())
                return
            when (type) {
                "connect" -> {
                    val profileConnections = com.fenlelia.model.ProfileConnections()
                    profileConnections.type = "OUTGOING"
                    profileConnections.status = "SENT"
                    profileDTO?.connections = profileConnections
                    mAdapter?.addResults(profileDTO!!, position!!)
                }
                "ACCEPTED" -> {
                    val profileConnections = com.fenlelia.model.ProfileConnections()
                    profileConnections.type = "OUTGOING"
                    profileConnections.status = "ACCEPTED"
                    profileDTO?.connections = profileConnections
                    mAdapter?.addResults(profileDTO!!, position!!)
                }
                "decline" -> {
                    mAdapter?.removeItem(position!!)
                    if (mAdapter != null)
                        mAdapter?.notifyItemRemoved(position!!)
                    if (mAdapter != null)
                        mAdapter?.notifyItemRangeChanged(position!!, mAdapter?.getItemSize()!!)
                    updatedResultUI()
                }
                "delete_connection_request" -> {
                    val profileConnections = com.fenlelia.model.ProfileConnections()
                    profileConnections.type = "OUTGOING"
                    profileConnections.status = "REMOVED"
                    profileDTO?.connections = profileConnections
                    mAdapter?.removeItem(position!!)
                    if (mAdapter != null)
                        mAdapter?.notifyItemRemoved(position!!)
                    if (mAdapter != null)
                        mAdapter?.notifyItemRangeChanged(position!!, mAdapter?.getItemSize()!!)
                    updatedResultUI()
                }
                "remove" -> {
                    mAdapter?.removeItem(position!!)
                    if (mAdapter != null)
                        mAdapter?.notifyItemRemoved(position!!)
                    if (mAdapter != null)
                        mAdapter?.notifyItemRangeChanged(position!!, mAdapter?.getItemSize()!!)
                    updatedResultUI()
                }
                "short_list" -> {
                    val profileShortlist = ProfileShortlist()
                    profileShortlist.shortList = true
                    profileDTO?.shortLists = profileShortlist
                    mAdapter?.addResults(profileDTO!!, position!!)
                    updateShortListData(mMainActivity, profileDTO!!)
                }
                "remove_short_list" -> {
                    val profileShortlist = ProfileShortlist()
                    profileShortlist.shortList = false
                    profileDTO?.shortLists = profileShortlist
                    mAdapter?.addResults(profileDTO!!, position!!)
                }
            }
        } else if (resultCode == AppConstants.UPLOAD_PHOTO_RESULT) {
            if (mAdapter != null) {
                mAdapter?.notifyDataSetChanged()
            }
        }

    }

    /**
     * Entry point for other fragments to push a change into this list. It does nothing until
     * onCreate has built the adapter.
     */
    fun updateDataFromAnotherFragment(profileDTO: ProfileDTO, type: String) {
        if (mAdapter == null)
            return
        mAdapter?.addResults(profileDTO, type)
    }

    /**
     * Shows the wait dialog and sends the shortlist request for the tapped profile. This method
     * does not hide the dialog itself.
     */
    private fun callShortListAPI(model: ProfileDTO) {
        showWaitDialog()
        val profileShortlist = ProfileShortlist()
        profileShortlist.otherProfileId = model.profileId
        AppCommonAPI.callProfileShortListAPI(mMainActivity!!, profileShortlist)
    }

    /**
     * The adapter is built before any view exists, with an empty list and this fragment passed as
     * both its click listener and its update target.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        mMainActivity = activity as MainActivity
        mAdapter = SentAdapter(
            mMainActivity!!, ArrayList(), this as SentListenerEvent,
            this as UpdateProfilesFragment
        )
    }

    /**
     * Called by the adapter. Shortlist changes go through the base helpers, and "ACCEPTED" is
     * forwarded to the connected list reached through MainActivity's profilesFragment.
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
     * Fetches one page of 10 profiles sorted "desc" for the given page index. Results are appended
     * rather than replacing the list, so callers clear the adapter before requesting page 0.
     */
    private fun getRequestSentProfilesList(currentPage: Int) {
        FenleLiaApplication.apiHelper?.getAllRequestSentProfiles(object :
            BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {
            override fun onSuccess(`object`: ArrayList<ProfileDTO>) {
                if (isAttachedToActivity) {
                    disableSwipeRefresh()
                }

                // The inserted range is computed after appending. For example, with 10 rows
                // present and 10 new ones, the item count becomes 20, so the range starts at 10
                // with length 10.
                if (!`object`.isEmpty() && `object`.size > 0) {
                    mAdapter?.addResults(`object`)
                    if (mAdapter != null)
                        mAdapter?.notifyItemRangeInserted(
                            mAdapter?.itemCount!! - `object`.size,
                            `object`.size
                        )
                }
                // An empty page still hides the progress bar and refreshes the empty state, so the
                // first empty load shows the not-found panel.
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                updatedResultUI();

            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                // Also hides the wait dialog, though this load does not show one. It then shows
                // the not-found panel only if the list is still empty.
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty() && isAttachedToActivity) {
                    SneakerUtils.error(activity!!, errorMessage);
                }
                if (isAttachedToActivity) {
                    disableSwipeRefresh()
                }
                showResultNotFoundLayout(true)
            }

        }, currentPage, 10, "desc")
    }

    /**
     * Shows the not-found panel whenever the adapter is missing or has no rows, and hides it
     * otherwise. It runs after every load and removal.
     */
    private fun updatedResultUI() {
        Thread(Runnable {
            if (activity != null) {
                activity?.runOnUiThread {
                    if (mAdapter != null && mAdapter?.itemCount!! > 0) {
                        view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility =
                            View.GONE
                    } else {
                        view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility =
                            View.VISIBLE
                    }

                }
            }
        }).start()

    }


    /**
     * Public so other code can stop the spinner. The change is posted to the UI thread and skipped
     * once the fragment is detached.
     */
    fun disableSwipeRefresh() {
        Thread(Runnable {
            if (activity != null) {
                activity?.runOnUiThread {
                    if (isAttachedToActivity) {
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                            false
                    }
                }
            }
        }).start()
    }

    /**
     * Removing before adding keeps the listener registered only once across repeated onResume
     * calls. It relies on onViewCreated having built infiniteScrollListener.
     */
    override fun onResume() {
        super.onResume()
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.removeOnScrollListener(
            infiniteScrollListener!!
        )
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(
            infiniteScrollListener!!
        )
    }


}
