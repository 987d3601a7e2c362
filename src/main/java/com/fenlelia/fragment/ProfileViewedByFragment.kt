/*
 * Shows a paged list of profiles that viewed the current user's profile, in a swipe-to-refresh
 * recycler that loads pages of 10 newest first and appends each page to one long-lived adapter.
 * The lifecycle order matters: onCreate builds the adapter, onViewCreated builds the scroll
 * listener, onActivityCreated clears old rows, requests page 0 and wires the views, and onResume
 * attaches the scroll listener. Row taps come back through onclickListener and lead to chat,
 * shortlisting, cancelling a request, the profile screen or photo upload. Results from those
 * screens arrive in onActivityResult, which patches the affected row in place. Visibility changes
 * are posted from short-lived threads to the UI thread, so they land after the calling method
 * returns.
 */
package com.fenlelia.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenlelia.R
import com.fenlelia.activity.ChatActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.adapter.ProfileViewedByAdapter
import com.fenlelia.adapter.ViewedByListenerEvent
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
 * Receives the adapter's row callbacks through onclickListener and cross-page updates through
 * updateDataBetweenPager. The activity and adapter fields are set in onCreate, and many methods
 * dereference them with !!, so they assume onCreate has already run.
 */
class ProfileViewedByFragment : BaseFragment(), ViewedByListenerEvent, UpdateProfilesFragment {

    /**
     * Host activity cast in onCreate; used to start activities, to reach the filter icon and to
     * reach sibling fragments.
     */
    internal var mMainActivity: MainActivity? = null

    /**
     * Created once in onCreate with an empty list, so it outlives a re-created view; this is why
     * onActivityCreated clears it before asking for page 0 again.
     */
    internal var mAdapter: ProfileViewedByAdapter? = null

    private var infiniteScrollListener: AppInfiniteScrollListenerRecycleView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_recycler_swipe, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener supplies the next page number; when the network is unavailable the page is
        // silently not requested.
        infiniteScrollListener = object : AppInfiniteScrollListenerRecycleView(10) {
            override fun onLoadMore(current_page: Int) {
                //call more data for paignigation
                if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                    getProfilesViewedByList(current_page)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // New pages are appended to the end of the adapter, so without this clear a re-created
        // view would show the old rows with page 0 added again after them.
        if (mAdapter != null) {
            mAdapter?.clearItems()
        }
        // On the offline path the no-internet layout is shown, and that call also clears the
        // adapter rows.
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            getProfilesViewedByList(0)
            showNotInternetFoundLayout(false)

        } else {
            showNotInternetFoundLayout(true)
        }
        // Each thread only posts a runnable to the UI thread, and the two threads race, so the
        // order of these two setups is not fixed; neither depends on the other. If the fragment is
        // detached, activity is null and the work is skipped.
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

        setUpViewListener()

    }

    /**
     * A one-span GridLayoutManager gives a single-column list. The same manager is handed to the
     * scroll listener so it can track positions before the adapter is attached. The last step
     * hides the not-found layout and stops the swipe spinner.
     */
    internal fun setUpRecyclerView() {
        if (isAttachedToActivity) {
            val mLayoutManager = androidx.recyclerview.widget.GridLayoutManager(activity as MainActivity, 1)
            view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)?.layoutManager = mLayoutManager
            infiniteScrollListener?.setLinearLayoutManager(mLayoutManager)
            view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
            showResultNotFoundLayout(false)
        }
    }

    /**
     * true shows the not-found layout while the list is empty, and hides the other two. false only hides it. Both paths
     * stop the swipe spinner.
     */
    private fun showResultNotFoundLayout(isHide: Boolean) {
        // The attachment check is repeated inside the runnable because the fragment can detach
        // between posting and running. The !! on itemCount throws if the adapter is null.
        Thread {
            activity?.runOnUiThread {
                if (isAttachedToActivity) {
                    if (isHide) {
                        if (mAdapter?.itemCount!! == 0) {
                            view?.findViewById<View>(R.id.relativeLayoutNoInternet)?.visibility = View.GONE
                            view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility = View.VISIBLE
                            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        } else {
                            view?.findViewById<View>(R.id.relativeLayoutNoInternet)?.visibility = View.GONE
                            view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility = View.GONE
                            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        }
                    } else {
                        view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility = View.GONE
                    }
                }
                if (isAttachedToActivity) {
                    disableSwipeRefresh()
                }
            }
        }.start()
    }

    /**
     * true clears the rows, shows no-internet and hides not-found and the progress bar; false only
     * hides no-internet. Both paths stop the swipe spinner, and like the other helpers the changes
     * apply later on the UI thread.
     */
    private fun showNotInternetFoundLayout(isHide: Boolean) {
        Thread {
            activity?.runOnUiThread {
                if (isAttachedToActivity) {
                    if (isHide) {
                        if (mAdapter != null) {
                            mAdapter?.clearItems()
                        }
                        view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility = View.GONE
                        view?.findViewById<View>(R.id.relativeLayoutNoInternet)?.visibility = View.VISIBLE
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    } else {
                        view?.findViewById<View>(R.id.relativeLayoutNoInternet)?.visibility = View.GONE
                    }
                }
                if (isAttachedToActivity) {
                    disableSwipeRefresh()
                }
            }
        }.start()
    }

    /**
     * Fills the shared empty-state layout with this screen's title and image; activity!! requires
     * the fragment to be attached.
     */
    internal fun setUpDataToView() {
        view?.findViewById<TextView>(R.id.textViewResultNotFoundTitle)?.text = getString(R.string.hint_no_one_viewed_your_profile)
        //imageViewResultNotFound
        view?.findViewById<ImageView>(R.id.imageViewResultNotFound)?.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_no_viewed_profile))
    }

    private fun setUpViewListener() {
        // Online refresh order: hide not-found, show the progress bar, empty the adapter, reset
        // the pager, then fetch page 0. The reset reads itemCount after the clear, so the listener
        // restarts from the adapter's current count. Offline, the spinner is stopped at once and
        // the no-internet layout is shown.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener {
            if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                //hide no resyukt layout
                showResultNotFoundLayout(false)
                //show progress bar
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                //clear recylerview
                if (mAdapter != null) {
                    mAdapter?.clearItems()
                }
                //reset paignation listener
                infiniteScrollListener?.initialize()
                infiniteScrollListener?.initialize(mAdapter?.itemCount!!, false, 0)
                //start loading
                getProfilesViewedByList(0)
                //hide no internet layout
                showNotInternetFoundLayout(false)
            } else {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                showNotInternetFoundLayout(true)
            }
        }

        // No listener is attached if the activity is null. Each menu item sends a fixed filter
        // string to getMatchesResultBasedOnFilter. The lambda returns true for every item,
        // including ids not listed, so the click is always reported as handled.
        mMainActivity?.imageViewFilter?.setOnClickListener {
            //hide keyboard
            AppAndroidUtils.hideKeyboard(activity)
            val popup = PopupMenu(activity!!, mMainActivity?.imageViewFilter!!)
            //inflating menu from xml resource
            popup.inflate(R.menu.menu_matches_filter)
            //adding click listener
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_family_based -> {
                        getMatchesResultBasedOnFilter("family_based")
                    }
                    R.id.action_high_income -> {
                        getMatchesResultBasedOnFilter("hight_income")
                    }
                    R.id.action_education -> {
                        getMatchesResultBasedOnFilter("education")
                    }
                    R.id.action_top_profiles -> {
                        getMatchesResultBasedOnFilter("top_profiles")
                    }
                    R.id.action_location -> {
                        getMatchesResultBasedOnFilter("location")
                    }
                    R.id.action_aboard -> {
                        getMatchesResultBasedOnFilter("aborad")
                    }
                }
                true
            }
            //displaying the popup
            popup.show()
        }

    }

    /**
     * Only prints the filter string to standard output; no request is made and the list is not
     * changed.
     */
    internal fun getMatchesResultBasedOnFilter(filterType: String) {
        print(filterType)
    }

    /**
     * Routes adapter callbacks by type string; any other string is ignored.
     */
    override fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int) {
        if (type == "top_card") {
            openUserProfileDetailsActivity(profileDTO, position)
        } else if (type == "chat") {
            callConnectionEstablishedAPI(profileDTO)
        } else if (type == "short_list") {
            callShortListAPI(profileDTO)
        } else if (type == "delete_connection_request") {
            showConfirmDialogFroCancelRequest(profileDTO, position)
        } else if (type == "upload_photo") {
            openUploadActivity()
        }
    }

    /**
     * The wait dialog is shown before the request and hidden in both callbacks. fromUser is the
     * viewer's profile and toUser is the current user, read from the stored user model. On success
     * the chat opens with the returned uuid. On failure a message appears only if it is non-empty
     * and the fragment is still attached.
     */
    private fun callConnectionEstablishedAPI(profileDTO: ProfileDTO) {
        showWaitDialog()
        val userDTO = User().stringToJson(AppPreferenceStorage.getUserModel())
        val mPrivateChat = PrivateChat()
        mPrivateChat.fromUser = profileDTO.profileId
        mPrivateChat.toUser = userDTO.profileId
        FenleLiaApplication.apiHelper?.putConnectionEstablishedAPI(object : BaseAPIHelperAuth.OnRequestComplete<PrivateChatResult> {
            override fun onSuccess(response: PrivateChatResult) {
                hideWaitDialog()
                openChatActivity(response, profileDTO)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (errorMessage != null && errorMessage.isNotEmpty()) {
                    if (isAttachedToActivity) {
                        errorMessage?.let { SneakerUtils.error(activity!!, it) }
                    }
                }
            }
        }, mPrivateChat)
    }

    /**
     * The chat screen reads the extras "uuid" and "model", with the model as a Parcelable chat DTO
     * built from the profile. The activity is started from MainActivity, then the forward
     * animation runs, which requires mMainActivity to be non-null.
     */
    private fun openChatActivity(privateChatResult: PrivateChatResult, profileDTO: ProfileDTO) {
        var mChatProfileDTO = AppAndroidUtils.getChatProfileDTO(profileDTO)
        val intent = Intent(mMainActivity, ChatActivity::class.java)
        intent.putExtra("uuid", privateChatResult.uuid);
        intent.putExtra("model", mChatProfileDTO as Parcelable);
        mMainActivity?.startActivity(intent);
        AppAndroidUtils.startFwdAnimation(mMainActivity!!);
    }

    /**
     * Yes dismisses the dialog before starting the removal; No only dismisses it.
     */
    private fun showConfirmDialogFroCancelRequest(model: ProfileDTO, position: Int) {
        val dialog = Dialog(activity as MainActivity, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewNo = dialog.findViewById<TextView>(R.id.textViewNo)
        val textViewYes = dialog.findViewById<TextView>(R.id.textViewYes)
        val textViewTitle = dialog.findViewById<TextView>(R.id.textViewTitle)
        val textViewMessage = dialog.findViewById<android.widget.TextView>(R.id.textViewMessage)
        textViewTitle.setText(getString(R.string.hint_cancel_request))
        textViewMessage.text = getString(R.string.hint_do_you_really_want_to_cancel_request)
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
     * The row is updated locally to OUTGOING/REMOVED and the removal call is fired without waiting
     * for its result. The range from position to the item count is then redrawn and the empty
     * state refreshed. profileId must be non-null.
     */
    private fun callDeleteConnectRequestAPI(model: ProfileDTO, position: Int) {
        val mProfileConnections = ProfileConnections()
        mProfileConnections.type = "OUTGOING"
        mProfileConnections.status = "REMOVED"
        model.connections = mProfileConnections

        AppCommonAPI.callRemoveConnectionRequestAPI(model.profileId!!)

        if (mAdapter != null) {
            mAdapter?.notifyItemRangeChanged(position, mAdapter?.getItemSize()!!)
        }
        updatedResultUI()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The stored user model is reloaded into the activity on every result, whatever the code,
        // so changes made on the child screen are picked up.
        mMainActivity?.user = User().stringToJson(AppPreferenceStorage.getUserModel())

        // Without data, status stays null and nothing changes; position defaults to 0. decline and
        // remove drop the row and redraw from there on. The connection statuses rewrite
        // connections and replace the row at position; for example "connect" at position 3 gives
        // row 3 OUTGOING/SENT. The model is dereferenced with !!, so these branches need the
        // "model" extra.
        if (resultCode == AppConstants.RESULT_CODE) {
            var model: ProfileDTO? = null
            var status: String? = null
            var position = 0
            if (data != null) {
                model = data.getParcelableExtra<ProfileDTO>("model")
                status = data.getStringExtra("status")
                position = data.getIntExtra("position", 0)
            }
            if (status != null && !status.isEmpty()) {
                when (status) {
                    "decline" -> {
                        mAdapter?.removeItem(position)
                        mAdapter?.notifyItemRemoved(position)
                        mAdapter?.notifyItemRangeChanged(position, mAdapter?.getItemSize()!!)
                        updatedResultUI()
                    }
                    "remove" -> {
                        mAdapter?.removeItem(position)
                        mAdapter?.notifyItemRemoved(position)
                        mAdapter?.notifyItemRangeChanged(position, mAdapter?.getItemSize()!!)
                        updatedResultUI()
                    }
                    "ACCEPTED" -> {
                        val mProfileConnections = ProfileConnections()
                        mProfileConnections.type = "OUTGOING"
                        mProfileConnections.status = "ACCEPTED"
                        model?.connections = mProfileConnections
                        mAdapter?.addResults(model!!, position)
                    }
                    "connect" -> {
                        val mProfileConnections = ProfileConnections()
                        mProfileConnections.type = "OUTGOING"
                        mProfileConnections.status = "SENT"
                        model?.connections = mProfileConnections
                        mAdapter?.addResults(model!!, position)
                    }
                    "delete_connection_request" -> {
                        val mProfileConnections = ProfileConnections()
                        mProfileConnections.type = "OUTGOING"
                        mProfileConnections.status = "REMOVED"
                        model?.connections = mProfileConnections
                        mAdapter?.addResults(model!!, position)
                    }
                    "short_list" -> {
                        // The shortlist change is pushed to the other pages first, then the local
                        // copy is flagged and written back into this row.
                        updateDataBetweenPager(model!!, status)
                        val mProfileShortlist = ProfileShortlist()
                        mProfileShortlist.shortList = true
                        model.shortLists = mProfileShortlist
                        mAdapter?.addResults(model, position)
                        updateShortListData(mMainActivity, model)
                    }
                    "remove_short_list" -> {
                        updateDataBetweenPager(model!!, status)
                        val mProfileShortlist = ProfileShortlist()
                        mProfileShortlist.shortList = false
                        model.shortLists = mProfileShortlist
                        mAdapter?.addResults(model, position)
                    }
                }
            }
        } else if (resultCode == AppConstants.UPLOAD_PHOTO_RESULT) {
            mAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * Called by sibling fragments; the type string goes to the adapter's addResults(profile, type)
     * overload. Nothing happens while the adapter is null.
     */
    fun updateDataFromAnotherFragment(profileDTO: ProfileDTO, type: String) {
        if (mAdapter != null && mAdapter != null) {
            mAdapter?.addResults(profileDTO, type)
        }
    }

    /**
     * Only otherProfileId is set on the request object, and the call is handed to AppCommonAPI
     * with the host activity.
     */
    private fun callShortListAPI(profileDTO: ProfileDTO) {
        showWaitDialog()
        var mShortlist = ProfileShortlist()
        mShortlist.otherProfileId = profileDTO.profileId
        AppCommonAPI.callProfileShortListAPI(mMainActivity!!, mShortlist)
    }

    /**
     * The cast throws ClassCastException unless the host is MainActivity. This fragment is passed
     * for two of the adapter's constructor parameters, and the adapter starts with an empty list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        mMainActivity = activity as MainActivity
        mAdapter = ProfileViewedByAdapter(mMainActivity!!, arrayListOf(), this, this)
    }

    /**
     * Shortlist changes go to the BaseFragment helpers with the host activity. ACCEPTED is
     * forwarded to the connected list only when the activity, the profiles fragment and its
     * connected fragment all exist; any other type is ignored.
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
                //update connected list
                if (mMainActivity != null && mMainActivity?.profilesFragment != null && mMainActivity?.profilesFragment?.connectedFragment != null) {
                    mMainActivity?.profilesFragment?.connectedFragment?.updateDataFromAnotherFragment(profileDTO, type)
                }
            }
        }
    }

    /**
     * Requests the given page with size 10, sorted "desc". Each success is appended at the end;
     * for example 4 existing rows plus 10 new ones gives itemCount 14 and an inserted range
     * starting at 4 with count 10. An empty response only hides the progress bar and refreshes the
     * empty state.
     */
    private fun getProfilesViewedByList(currentPage: Int) {
        FenleLiaApplication.apiHelper?.getProfilesViewedBy(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {
            override fun onSuccess(response: ArrayList<ProfileDTO>) {
                if (isAttachedToActivity) {
                    disableSwipeRefresh()
                }
                if (response != null && !response.isEmpty()) {
                    if (response.size > 0) {
                        mAdapter?.addResults(response)
                        mAdapter?.notifyItemRangeInserted(mAdapter!!.itemCount - response.size, response.size)
                    }
                }
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                updatedResultUI()
                // Only a non-empty first page is cached as JSON in the home-page store, written
                // together with the seven other stored sections read back unchanged; each of those
                // getters is forced with !!, so every section must already be stored.
                if (currentPage == 0) {
                    if (response != null && !response.isEmpty()) {
                        AppPreferenceStorage.saveHomePageData(AppPreferenceStorage.getHomeAds()!!,
                                AppPreferenceStorage.getHomeRecentJoiend()!!,
                                AppPreferenceStorage.getHomeBestMatches()!!,
                                ProfileDTO().jsonToString(response),
                                AppPreferenceStorage.getHomeSubscription()!!,
                                AppPreferenceStorage.getHomeRequest()!!,
                                AppPreferenceStorage.getHomeShortList()!!,
                                AppPreferenceStorage.getHomeConnected()!!)
                    }
                }
            }

            // Failure hides the wait dialog, then shows the not-found layout if the list is empty.
            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (errorMessage != null && errorMessage.isNotEmpty()) {
                    if (isAttachedToActivity) {
                        errorMessage?.let { SneakerUtils.error(activity!!, it) }
                    }
                }
                if (isAttachedToActivity) {
                    disableSwipeRefresh()
                }
                showResultNotFoundLayout(true)
            }
        }, currentPage, 10, "desc")
    }

    /**
     * Toggles only the not-found layout: it is hidden when there are rows and shown when there are
     * none or the adapter is null. Unlike showResultNotFoundLayout, this method does not check
     * attachment before changing views, and it leaves the progress bar and no-internet layout
     * alone.
     */
    private fun updatedResultUI() {
        Thread {
            activity?.runOnUiThread {
                if (mAdapter != null) {
                    if (mAdapter?.itemCount!! > 0) {
                        //hide no result layout
                        view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility = View.GONE
                    } else {
                        view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility = View.VISIBLE
                    }
                } else {
                    view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility = View.VISIBLE
                }
            }
        }.start()
    }


    /**
     * Stops the swipe spinner on the UI thread; it is safe to call repeatedly, since it only sets
     * isRefreshing to false.
     */
    fun disableSwipeRefresh() {
        Thread {
            activity?.runOnUiThread {
                if (isAttachedToActivity) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                }
            }
        }.start()
    }

    /**
     * Removing before adding keeps the listener registered once across repeated resumes. The !!
     * requires onViewCreated to have built the listener, and nothing changes while the view is
     * null.
     */
    override fun onResume() {
        super.onResume()
        view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)?.removeOnScrollListener(infiniteScrollListener!!)
        view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)?.addOnScrollListener(infiniteScrollListener!!)
    }

}
