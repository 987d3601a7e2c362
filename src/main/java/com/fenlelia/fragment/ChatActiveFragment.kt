/*
 * Shows a paged list of online chat profiles and opens a private chat with a tapped one. The
 * adapter is built in onCreate and the scroll listener in onViewCreated. onActivityCreated loads
 * page 0 and wires the RecyclerView, and onResume attaches the listener so scrolling requests
 * further pages of 10. Each load appends results to the adapter, then the not-found, no-internet,
 * progress and refresh views are updated, mostly by starting a short thread that posts the change
 * back to the UI thread. Swipe-refresh and a matching result from ChatActivity both clear the
 * list, reset the listener and reload page 0.
 */
package com.fenlelia.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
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
import com.fenlelia.adapter.ChatActiveAdapter
import com.fenlelia.adapter.ChatActiveListenerEvent
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.BaseFragment
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.ChatProfileDTO
import com.fenlelia.model.PrivateChat
import com.fenlelia.model.PrivateChatResult
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppInfiniteScrollListenerRecycleView
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.TextView

/**
 * Also receives row clicks from ChatActiveAdapter through ChatActiveListenerEvent, passed to the
 * adapter as this.
 */
class ChatActiveFragment : BaseFragment(), ChatActiveListenerEvent {

    /**
     * Created once in onCreate and shared by every load, refresh and visibility check; several
     * methods dereference it with !!, so it must exist before they run.
     */
    private var mAdapter: ChatActiveAdapter? = null
    private var mMainActivity: MainActivity? = null
    /**
     * Built in onViewCreated and attached to the RecyclerView in onResume; it is given the layout
     * manager in setUpRecyclerView.
     */
    private var infiniteScrollListener: AppInfiniteScrollListenerRecycleView?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_active, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The 10 given here matches the page size of 10 that getChatProfilesList requests; a load
        // is only started when the network is available, otherwise the scroll is silently ignored.
        infiniteScrollListener = object : AppInfiniteScrollListenerRecycleView(10) {
            override fun onLoadMore(current_page: Int) {
                if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                    getChatProfilesList(current_page)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Clears anything held from an earlier view so that page 0 is not appended to an old list.
        mAdapter?.clearItems()
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            getChatProfilesList(0)
            showNotInternetFoundLayout(false)
        } else {
            showNotInternetFoundLayout(true)
        }
        // Each thread only posts its work to the UI thread, so both setups run after this method
        // returns, in whichever order the two threads post.
        Thread { activity?.runOnUiThread { setUpDataToView() } }.start()
        Thread { activity?.runOnUiThread { setUpRecyclerView() } }.start()
    }

    private fun setUpRecyclerView() {
        if (isAttachedToActivity()) {
            // A single-column grid behaves as a vertical list; the same manager is handed to the
            // scroll listener.
            val gridLayoutManager = GridLayoutManager(activity as MainActivity, 1)
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = gridLayoutManager
            infiniteScrollListener?.setLinearLayoutManager(gridLayoutManager)
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
            showResultNotFoundLayout(false)
        }
    }

    /**
     * Passing true shows the not-found layout while the list is empty, and hides the progress bar and no-internet layout.
     * Passing false only hides not-found. Either way the refresh spinner is stopped.
     */
    fun showResultNotFoundLayout(isHide: Boolean) {
        Thread {
            activity?.runOnUiThread {
                if (isAttachedToActivity()) {
                    if (isHide) {
                        // The count is read on the UI thread, so it reflects loads whose results
                        // were already added.
                        if (mAdapter!!.itemCount == 0) {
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
                if (isAttachedToActivity()) {
                    disableSwipeRefresh()
                }
            }
        }.start()
    }

    /**
     * True clears the adapter and shows only the no-internet layout, hiding not-found and the
     * progress bar; false only hides no-internet. Either way the refresh spinner is stopped.
     */
    fun showNotInternetFoundLayout(isHide: Boolean) {
        Thread {
            activity?.runOnUiThread {
                if (isAttachedToActivity()) {
                    if (isHide) {
                        mAdapter?.clearItems()
                        view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility = View.GONE
                        view?.findViewById<View>(R.id.relativeLayoutNoInternet)?.visibility = View.VISIBLE
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    } else {
                        view?.findViewById<View>(R.id.relativeLayoutNoInternet)?.visibility = View.GONE
                    }
                }
                if (isAttachedToActivity()) {
                    disableSwipeRefresh()
                }
            }
        }.start()
    }

    /**
     * Sets the shared not-found layout to the no-online-profiles text and icon and hooks
     * swipe-to-refresh to getDataOnSwipeRefresh.
     */
    private fun setUpDataToView() {
        view?.findViewById<TextView>(R.id.textViewResultNotFoundTitle)?.text = getString(R.string.hint_no_online_profiles)
        view?.findViewById<ImageView>(R.id.imageViewResultNotFound)?.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_no_online_users))
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener { getDataOnSwipeRefresh() }
    }

    /**
     * With no network the spinner is stopped at once and the list is cleared by
     * showNotInternetFoundLayout(true); otherwise the list is reloaded from page 0 with the
     * progress bar showing.
     */
    private fun getDataOnSwipeRefresh() {
        Thread {
            activity?.runOnUiThread {
                if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                    showResultNotFoundLayout(false)
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                    mAdapter?.clearItems()
                    infiniteScrollListener?.initialize()
                    // The listener is reset twice, the second time with the adapter's count taken
                    // after clearing, before page 0 is requested.
                    infiniteScrollListener?.initialize(mAdapter!!.itemCount,true,0)
                    getChatProfilesList(0)
                    showNotInternetFoundLayout(false)
                } else {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                    showNotInternetFoundLayout(true)
                }
            }
        }.start()
    }

    /**
     * Only the type "chat" is handled; any other type is ignored.
     */
    override fun onclickListener(type : String,profileDTO: ChatProfileDTO, position: Int) {
        when(type) {
            "chat" -> {
                callConnectionEstablishedAPI(profileDTO)
            }
        }
    }

    /**
     * Shows a wait dialog, registers the connection, and on success opens ChatActivity; on failure
     * the dialog is closed and a non-empty server message is shown if still attached.
     */
    private fun callConnectionEstablishedAPI(profileDTO: ChatProfileDTO) {
        showWaitDialog()
        val userModel = User().stringToJson(AppPreferenceStorage.getUserModel())
        val privateChat = PrivateChat()
        // The tapped profile is the fromUser and the signed-in user, read from stored preferences,
        // is the toUser.
        privateChat.fromUser = profileDTO.profileId
        privateChat.toUser = userModel.profileId

        // apiHelper is dereferenced with !!, so it must be set before a row can be tapped.
        FenleLiaApplication.apiHelper!!.putConnectionEstablishedAPI(object :
            BaseAPIHelperAuth.OnRequestComplete<PrivateChatResult> {
            override fun onSuccess(result: PrivateChatResult) {
                hideWaitDialog()
                openChatActivity(result,profileDTO)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (errorMessage != null && !errorMessage.isEmpty() && isAttachedToActivity()) {
                    SneakerUtils.error(activity!!, errorMessage)
                }
            }
        }, privateChat)
    }

    /**
     * Passes the chat uuid from the server and the tapped profile as extras.
     */
    private fun openChatActivity(privateChatResult: PrivateChatResult,chatProfileDTO: ChatProfileDTO) {
        val intent = Intent(mMainActivity!!, ChatActivity::class.java)
        intent.putExtra("uuid", privateChatResult.uuid)
        intent.putExtra("model", chatProfileDTO)
        // The same constant serves as request code here and as the result code checked in
        // onActivityResult.
        startActivityForResult(intent,AppConstants.RESULT_CODE)
        AppAndroidUtils.startFwdAnimation(mMainActivity!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The hosting activity must be a MainActivity; the cast throws otherwise.
        mMainActivity = activity as MainActivity
        mAdapter = ChatActiveAdapter(mMainActivity!!, ArrayList(), this)
    }

    /**
     * Requests one page of 10 profiles in "desc" order. On success the spinner stops, rows are
     * appended, the progress bar hides and not-found is updated; on failure only the message and
     * spinner are handled.
     */
    private fun getChatProfilesList(currentPage: Int) {
        FenleLiaApplication.apiHelper?.getOnlineProfilesList(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ChatProfileDTO>> {
            override fun onSuccess(result: ArrayList<ChatProfileDTO>) {
                if (isAttachedToActivity()) {
                    disableSwipeRefresh()
                }
                if (!result.isEmpty() && result.size > 0) {
                    mAdapter?.addResults(result)
                    // The start index is the count after adding minus the batch size: 20 items
                    // after adding 10 gives an inserted range starting at 10 with 10 items.
                    mAdapter?.notifyItemRangeInserted(mAdapter!!.itemCount - result.size, result.size)
                }
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                updatedResultUI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (errorMessage != null && !errorMessage.isEmpty() && isAttachedToActivity()) {
                    SneakerUtils.error(activity!!, errorMessage)
                }
                if (isAttachedToActivity()) {
                    disableSwipeRefresh()
                }
            }
        }, currentPage, 10, "desc")
    }

    /**
     * Shows not-found only when the adapter holds no items; a null adapter counts as 0.
     */
    private fun updatedResultUI() {
        Thread {
            activity.let {
                it?.runOnUiThread {
                    if ((mAdapter?.itemCount ?: 0) > 0) {
                        view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility = View.GONE
                    } else {
                        view?.findViewById<View>(R.id.relativeLayoutNotFound)?.visibility = View.VISIBLE
                    }
                }
            }
        }.start()
    }

    /**
     * Public and thread-hopping so that network callbacks and other views can stop the refresh
     * spinner from any thread.
     */
    fun disableSwipeRefresh() {
        Thread {
            activity?.runOnUiThread {
                if (isAttachedToActivity()) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                }
            }
        }.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A reload of page 0 runs only when ChatActivity finishes with result code 1010 and the
        // network is up. With no network the no-internet layout shows; any other result keeps the list.
        if (resultCode == AppConstants.RESULT_CODE && AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            showResultNotFoundLayout(false)
            showNotInternetFoundLayout(false)
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            mAdapter?.clearItems()
            infiniteScrollListener?.initialize()
            infiniteScrollListener?.initialize(mAdapter!!.itemCount,true,0)
            getChatProfilesList(0)
        }else if (!AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            showNotInternetFoundLayout(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Removing first keeps the listener from being registered twice when the fragment resumes
        // again.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.removeOnScrollListener(infiniteScrollListener!!)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(infiniteScrollListener!!)
    }
}
