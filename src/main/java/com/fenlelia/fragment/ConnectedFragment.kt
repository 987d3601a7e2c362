/*
 * Shows the user's connected profiles in a single-column list, with swipe-to-refresh and paged
 * loading of 10 profiles per request. onCreate builds the adapter with an empty list,
 * onViewCreated creates the scroll listener, onActivityCreated requests page 0 and wires up the
 * views, and onResume attaches the scroll listener. Each server page is appended to the adapter,
 * and the not-found and no-internet layouts are toggled from the adapter's item count and the
 * network state. Adapter clicks and results from other activities add, remove or update rows. Many
 * UI changes start a new Thread that only calls runOnUiThread, so they run later on the main
 * thread, not inline.
 */
package com.fenlelia.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.fenlelia.R
import com.fenlelia.activity.ChatActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.adapter.ConnectedAdapter
import com.fenlelia.adapter.ConnectedListenerEvent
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

import java.util.ArrayList

import kotlinx.android.synthetic.main.layout_recycler_swipe.*

class ConnectedFragment : BaseFragment(), ConnectedListenerEvent, UpdateProfilesFragment {
    // Created in onViewCreated and null before that; onResume dereferences it with a throw, so it
    // relies on onViewCreated having run first.
    var infiniteScrollListener: AppInfiniteScrollListenerRecycleView? = null
    // Created once in onCreate and shared by every loading, refresh and removal path; the network
    // callbacks can add results to it before it is attached to the RecyclerView.
    var mAdapter: ConnectedAdapter? = null
    // Set in onCreate by casting the host activity, so hosting this fragment in any activity other
    // than MainActivity throws there.
    private var mMainActivity: MainActivity? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This layout supplies recyclerView, swipeRefreshLayout, progressBar and the not-found and
        // no-internet layouts that the synthetic properties below refer to.
        return inflater.inflate(R.layout.layout_recycler_swipe, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        infiniteScrollListener =
            object : AppInfiniteScrollListenerRecycleView(10) {
                override fun onLoadMore(current_page: Int) {
                    // When offline, loading more is skipped with no message, and the list keeps
                    // its current rows.
                    if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                        getConnectedProfilesList(current_page)
                    }
                }
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs before the list is wired up; results can still arrive safely because the adapter
        // already exists since onCreate.
        getConnectionProfileResultFirstTime()

        // The two setups are posted from separate threads, so which one runs first is not fixed;
        // neither reads anything the other sets.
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
        // Runs synchronously, so the refresh listener is in place before either posted setup runs.
        setUpViewListener()
    }


    // Clears any rows the adapter still holds so the first load starts from an empty list.
    private fun getConnectionProfileResultFirstTime() {
        if (mAdapter != null) {
            mAdapter?.clearItems()
        }
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            getConnectedProfilesList(0)
            // Reached only on the path where the request is sent; the offline branch shows the
            // no-internet layout instead.
            showNotInternetFoundLayout(false)
        } else {
            showNotInternetFoundLayout(true)
        }
    }

    internal fun setUpRecyclerView() {
        if (isAttachedToActivity()) {
            // A span count of 1 gives a one-column grid; the same manager is handed to the scroll
            // listener so it follows the list's own layout.
            val layoutManager =
                GridLayoutManager(
                    activity as MainActivity,
                    1
                )

            recyclerView?.layoutManager = layoutManager
            infiniteScrollListener?.setLinearLayoutManager(layoutManager)
            recyclerView?.adapter = mAdapter
            showResultNotFoundLayout(false)
        }
    }

    // Passing true shows the not-found layout, and only when the adapter is empty; passing false
    // hides it. For example, true with 0 rows shows not-found and hides no-internet, while true
    // with 3 rows changes nothing. Either way the refresh spinner is stopped.
    internal fun showResultNotFoundLayout(isHide: Boolean) {
        if (isAttachedToActivity()) {
            if (isHide) {
                if ((mAdapter?.itemCount ?: throw NullPointerException()) <= 0) {
                    relativeLayoutNoInternet?.visibility = View.GONE
                    relativeLayoutNotFound?.visibility = View.VISIBLE
                }
            } else {
                relativeLayoutNotFound?.visibility = View.GONE
            }
        }
        if (isAttachedToActivity()) {
            disableSwipeRefresh()
        }

    }

    // Passing true shows the no-internet layout, clears the adapter and hides the progress bar;
    // passing false only hides the no-internet layout. The work runs later on the main thread, and
    // the spinner is stopped in both cases.
    internal fun showNotInternetFoundLayout(isHide: Boolean) {
        Thread {
            activity?.runOnUiThread {
                if (isAttachedToActivity()) {
                    if (isHide) {
                        if (mAdapter != null) {
                            mAdapter?.clearItems()
                        }
                        relativeLayoutNotFound?.visibility = View.GONE
                        relativeLayoutNoInternet?.visibility = View.VISIBLE
                        progressBar?.visibility = View.GONE
                    } else {
                        relativeLayoutNoInternet?.visibility = View.GONE
                    }
                }
                if (isAttachedToActivity()) {
                    disableSwipeRefresh()
                }
            }
        }.start()
    }

    // Fills the shared empty-state layout with the connection-specific title and icon; throws if
    // the fragment has lost its activity when the posted block runs.
    internal fun setUpDataToView() {
        Thread {
            activity?.runOnUiThread {
                textViewResultNotFoundTitle?.text = getString(R.string.hint_dont_have_any_connection)
                imageViewResultNotFound?.setImageDrawable(
                    ContextCompat.getDrawable(
                        activity
                            ?: throw NullPointerException(), R.drawable.ic_no_connections
                    )
                )
            }
        }.start()
    }

    private fun setUpViewListener() {
        // A swipe starts a full reload from page 0, not a load of the next page.
        swipeRefreshLayout?.setOnRefreshListener { this.getDataOnSwipeRefresh() }
    }

    private fun getDataOnSwipeRefresh() {
        Thread {
            activity?.runOnUiThread {
                if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                    showResultNotFoundLayout(false)
                    progressBar?.visibility = View.VISIBLE
                    if (mAdapter != null) {
                        mAdapter?.clearItems()
                    }
                    // The listener is reset, then seeded with the adapter's count read after
                    // clearItems, so paging restarts from the refreshed list.
                    infiniteScrollListener?.initialize()
                    infiniteScrollListener?.initialize(
                        mAdapter?.itemCount ?: throw NullPointerException(), true, 0
                    )
                    getConnectedProfilesList(0)
                    showNotInternetFoundLayout(false)
                } else {
                    // Offline: the spinner is stopped at once, because no request will arrive to
                    // stop it.
                    swipeRefreshLayout?.isRefreshing = false
                    showNotInternetFoundLayout(true)
                }
            }
        }.start()

    }

    override fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int) {
        // The type strings come from the adapter; any other value is ignored. The upload and
        // profile actions are inherited from the base class.
        when (type) {
            "upload_photo" -> openUploadActivity()
            "top_card" -> openUserProfileDetailsActivity(profileDTO, position)
            "remove" -> showConfirmDialogRemoveConnection(profileDTO, position)
            "chat" -> callConnectionEstablishedAPI(profileDTO)
        }
    }

    private fun callConnectionEstablishedAPI(profileDTO: ProfileDTO) {
        // The wait dialog stays up until either callback hides it.
        showWaitDialog()
        val userModel = User().stringToJson(AppPreferenceStorage.getUserModel())
        val connectionsRequest = PrivateChat()
        // fromUser is the tapped profile and toUser is the signed-in user, parsed from the user
        // JSON kept in preferences.
        connectionsRequest.fromUser = profileDTO.profileId
        connectionsRequest.toUser = userModel.profileId
        FenleLiaApplication.apiHelper!!.putConnectionEstablishedAPI(object :
            BaseAPIHelperAuth.OnRequestComplete<PrivateChatResult> {
            override fun onSuccess(response: PrivateChatResult) {
                hideWaitDialog()
                openChatActivity(response, profileDTO)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                // An error is shown only when there is a message and the fragment is still
                // attached; otherwise the failure only hides the dialog.
                if (errorMessage.isNullOrEmpty().not()) {
                    if (isAttachedToActivity()) {
                        SneakerUtils.error(
                            activity
                                ?: throw NullPointerException(), errorMessage.toString()
                        )
                    }
                }
            }
        }, connectionsRequest)
    }

    private fun openChatActivity(privateChatResult: PrivateChatResult, profileDTO: ProfileDTO) {
        // The chat screen gets the conversation uuid from the server result and a chat-specific
        // copy of the profile, under the keys "uuid" and "model".
        val chatProfileDTO = AppAndroidUtils.getChatProfileDTO(profileDTO)
        val intent = Intent(mMainActivity, ChatActivity::class.java)
        intent.putExtra("uuid", privateChatResult.uuid)
        intent.putExtra("model", chatProfileDTO)
        mMainActivity?.startActivity(intent)
        AppAndroidUtils.startFwdAnimation(mMainActivity)
    }

    private fun showConfirmDialogRemoveConnection(profileDTO: ProfileDTO, position: Int) {
        // Throws if no activity is attached; the connection is removed only when OK is tapped, and
        // Cancel only closes the dialog.
        val dialog = Dialog(activity ?: throw NullPointerException(), R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)

        val tvCancel = dialog.findViewById(R.id.textViewCancel) as TextView
        val tvOk = dialog.findViewById(R.id.textViewOk) as TextView
        val tvTitle = dialog.findViewById(R.id.textViewTitle) as TextView
        val textViewMessage = dialog.findViewById(R.id.textViewMessage) as TextView

        tvTitle.text = resourceToString(R.string.hint_remove_connection)
        textViewMessage.text = resourceToString(R.string.hint_do_you_want_remove_connection)

        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        tvOk.setOnClickListener {
            dialog.dismiss()
            removeConnection(profileDTO, position)
        }
        dialog.show()
    }

    private fun removeConnection(profileDTO: ProfileDTO, position: Int) {
        // The row is removed locally first, then the following rows are rebound so their stored
        // positions match; the reject call to the server is made afterwards and its result is not
        // awaited here.
        mAdapter?.removeItem(position)
        mAdapter?.notifyItemRemoved(position)
        mAdapter?.notifyItemRangeChanged(position, mAdapter?.getItemSize() ?: throw NullPointerException())
        AppCommonAPI.callRejectConnectionRequestAPI(
            profileDTO.profileId
                ?: throw NullPointerException()
        )
        // Shows the not-found layout if that removal emptied the list.
        updatedResultUI()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The host's user is reloaded from preferences after every result, whatever the result
        // code.
        mMainActivity?.user = User().stringToJson(AppPreferenceStorage.getUserModel())
        if (resultCode == AppConstants.RESULT_CODE) {
            val profiles = data?.getParcelableExtra<ProfileDTO>("model")
            val type = data?.getStringExtra("status")
            // A missing position extra defaults to 0.
            val position = data?.getIntExtra("position", 0)

            // A missing or empty status leaves the list unchanged.
            if (!TextUtils.isEmpty(type)) {

                when (type) {
                    "remove" -> {
                        // Mirrors removeConnection but makes no server call, leaving that to the
                        // activity that returned this result.
                        mAdapter?.removeItem(
                            position ?: throw NullPointerException()
                        )
                        mAdapter?.notifyItemRemoved(
                            position ?: throw NullPointerException()
                        )
                        mAdapter?.notifyItemRangeChanged(
                            position ?: throw NullPointerException(), mAdapter?.getItemSize()
                                ?: throw NullPointerException()
                        )
                        updatedResultUI()
                    }
                    "short_list" -> {
                        // The returned profile gets a new shortlist flag, is updated in this
                        // adapter, then passed on to the other pages through
                        // updateDataBetweenPager.
                        val profileShortlist = ProfileShortlist()
                        profileShortlist.shortList = true
                        profiles?.shortLists = profileShortlist
                        mAdapter?.addResults(
                            profiles ?: throw NullPointerException(),
                            "short_list"
                        )
                        updateDataBetweenPager(
                            profiles ?: throw NullPointerException(),
                            "short_list"
                        )
                    }
                    "remove_short_list" -> {
                        val profileShortlist = ProfileShortlist()
                        profileShortlist.shortList = false
                        profiles?.shortLists = profileShortlist
                        mAdapter?.addResults(
                            profiles ?: throw NullPointerException(),
                            "remove_short_list"
                        )
                        updateDataBetweenPager(
                            profiles ?: throw NullPointerException(),
                            "remove_short_list"
                        )
                    }
                }
            }
        } else if (resultCode == AppConstants.UPLOAD_PHOTO_RESULT) {
            // After a photo upload, every row is rebound.
            mAdapter?.notifyDataSetChanged()
        }
    }

    // Called from outside this fragment through MainActivity; it does nothing before onCreate has
    // created the adapter.
    fun updateDataFromAnotherFragment(profileDTO: ProfileDTO?, type: String?) {
        if (mAdapter != null) {
            mAdapter?.addResults(profileDTO, type)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        mMainActivity = activity as MainActivity
        // The adapter starts empty, and this fragment is passed as both its click listener and its
        // cross-page updater.
        mAdapter = ConnectedAdapter(
            mMainActivity ?: throw NullPointerException(),
            arrayListOf(), this as ConnectedListenerEvent, this as UpdateProfilesFragment
        )
    }

    override fun updateDataBetweenPager(profileDTO: ProfileDTO, type: String) {
        // The shortlist cases go through base-class helpers with the host activity. "ACCEPTED"
        // reaches the connected fragment held by the host's profilesFragment, which may be this
        // same instance, and adds the profile there. Other types are ignored.
        when (type) {
            "short_list" -> updateShortListData(mMainActivity, profileDTO)
            "remove_short_list" -> updateRemoveShortList(mMainActivity, profileDTO)
            "ACCEPTED" -> mMainActivity?.profilesFragment?.connectedFragment?.updateDataFromAnotherFragment(
                profileDTO, type
            )
        }
    }

    internal fun getConnectedProfilesList(currentPage: Int) {
        // Requests page currentPage with 10 profiles, sorted "desc".
        FenleLiaApplication.apiHelper!!.getConnectedProfiles(object :
            BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {
            override fun onSuccess(response: ArrayList<ProfileDTO>) {
                if (isAttachedToActivity()) {
                    disableSwipeRefresh()
                }
                if (response.isNotEmpty() && response.size > 0) {
                    mAdapter?.addResults(response)
                    // The insert starts at the count after adding minus the page size: with 10
                    // rows and a 10-profile page, the count becomes 20 and the insert is (10, 10).
                    mAdapter?.notifyItemRangeInserted(
                        (mAdapter
                            ?: throw NullPointerException()).itemCount - response.size, response.size
                    )
                }
                progressBar?.visibility = View.GONE
                updatedResultUI()

                // Only a non-empty first page rewrites the cached home-page data. The other seven
                // sections are read back unchanged and the last is replaced with this page as
                // JSON; any missing cached section throws.
                if (currentPage == 0 && response.isNotEmpty()) {
                    AppPreferenceStorage.saveHomePageData(
                        AppPreferenceStorage.getHomeAds()
                            ?: throw NullPointerException(),
                        AppPreferenceStorage.getHomeRecentJoiend()
                            ?: throw NullPointerException(),
                        AppPreferenceStorage.getHomeBestMatches()
                            ?: throw NullPointerException(),
                        AppPreferenceStorage.getHomeViewedYourProfile()
                            ?: throw NullPointerException(),
                        AppPreferenceStorage.getHomeSubscription()
                            ?: throw NullPointerException(),
                        AppPreferenceStorage.getHomeRequest()
                            ?: throw NullPointerException(),
                        AppPreferenceStorage.getHomeShortList()
                            ?: throw NullPointerException(),
                        ProfileDTO().jsonToString(response)
                    )
                }
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (errorMessage.isNullOrEmpty().not()) {
                    if (isAttachedToActivity()) {
                        SneakerUtils.error(
                            activity
                                ?: throw NullPointerException(), errorMessage.toString()
                        )
                    }
                }
                if (isAttachedToActivity()) {
                    disableSwipeRefresh()
                }
                // After a failure, the not-found layout appears only if the list is still empty.
                showResultNotFoundLayout(true)
            }
        }, currentPage, 10, "desc")
    }

    // The not-found layout shows when the adapter is missing or has no rows and is hidden
    // otherwise; the check runs later on the main thread.
    private fun updatedResultUI() {
        Thread {
            activity?.runOnUiThread {
                if (mAdapter != null) {
                    if ((mAdapter?.itemCount ?: throw NullPointerException()) > 0) {
                        relativeLayoutNotFound?.visibility = View.GONE
                    } else {
                        relativeLayoutNotFound?.visibility = View.VISIBLE
                    }
                } else {
                    relativeLayoutNotFound?.visibility = View.VISIBLE
                }
            }
        }.start()
    }

    // Public so other code can stop the spinner; the attach check runs when the posted block
    // executes, not when this is called.
    fun disableSwipeRefresh() {
        Thread {
            activity?.runOnUiThread {
                if (isAttachedToActivity()) {
                    swipeRefreshLayout?.isRefreshing = false
                }
            }
        }.start()
    }

    override fun onResume() {
        super.onResume()
        // Removing before adding keeps repeated resumes from registering the same listener twice.
        recyclerView?.removeOnScrollListener(infiniteScrollListener ?: throw NullPointerException())
        recyclerView?.addOnScrollListener(infiniteScrollListener ?: throw NullPointerException())
    }
}
