/*
 * Shows the signed-in user's recent chat profiles as a paged list, with infinite scroll,
 * swipe-to-refresh and panels for no results and no internet. onCreate builds the adapter and
 * onViewCreated builds the scroll listener. onActivityCreated requests page 0 and sets up the
 * views, and onResume attaches the scroll listener, so those three fields must exist before later
 * steps use them. Pages of 10 rows come from getChatProfilesList and are appended to the shared
 * adapter. Tapping a row makes a connection call and then opens ChatActivity; a matching result
 * code on return clears the list and reloads it from page 0.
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
import com.fenlelia.adapter.ChatRecentAdapter
import com.fenlelia.adapter.ChatRecentListenerEvent
import com.fenlelia.api.BaseAPIHelperAuth.OnRequestComplete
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
import java.util.ArrayList

class ChatRecentFragment : BaseFragment(), ChatRecentListenerEvent {

    /**
     * Captured in onCreate; used as the Intent context and for the forward transition when a chat
     * opens.
     */
    private var mMainActivity: MainActivity? = null
    /**
     * Built once per fragment instance in onCreate, so it keeps its rows while the view is
     * rebuilt. Every loader appends to it, and every refresh path clears it first.
     */
    private var mAdapter: ChatRecentAdapter? = null
    /**
     * Created in onViewCreated with 10, the same page size getChatProfilesList requests.
     * setUpRecyclerView gives it the list's layout manager, and onResume registers it on the
     * RecyclerView.
     */
    private var infiniteScrollListener: AppInfiniteScrollListenerRecycleView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_recent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onLoadMore passes its page number straight to getChatProfilesList. When offline it does
        // nothing and shows no message.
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

        // The adapter outlives the view, so old rows are cleared here; otherwise reloading page 0
        // would append onto them.
        if (mAdapter != null && mAdapter != null)
            mAdapter!!.clearItems()

        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            getChatProfilesList(0)

            showNotInternetFoundLayout(false)
        } else {
            showNotInternetFoundLayout(true)
        }


        // Both setup steps are posted to the UI thread from short-lived threads, so they run after
        // onActivityCreated returns. Each thread posts on its own, so the order between the two is
        // not fixed.
        Thread(Runnable {
            val mContext = activity
            if (mContext != null) {
                mContext.runOnUiThread {
                    setUpDataToView()
                }
            }
        }).start()

        Thread(Runnable {
            val mContext = activity
            if (mContext != null) {
                mContext.runOnUiThread {
                    setUpRecyclerView()
                }
            }
        }).start()

    }

    /**
     * Attaches a single-column grid manager and the shared adapter to the list, then hides the
     * not-found panel. It does nothing if the fragment is no longer attached.
     */
    private fun setUpRecyclerView() {
        if (isAttachedToActivity()) {
            val mLayoutManager = GridLayoutManager(activity as MainActivity, 1)
            val mRecyclerView = requireView().findViewById<View>(R.id.recyclerView) as RecyclerView?
            if (mRecyclerView != null) {
                mRecyclerView.layoutManager = mLayoutManager
            }

            // The scroll listener is handed the same layout manager the RecyclerView uses.
            if (infiniteScrollListener != null) {
                infiniteScrollListener!!.setLinearLayoutManager(mLayoutManager)
            }

            val mRecyclerView1 = requireView().findViewById<View>(R.id.recyclerView) as RecyclerView?
            if (mRecyclerView1 != null) {
                mRecyclerView1.adapter = mAdapter
            }
            showResultNotFoundLayout(false)
        }
    }


    /**
     * With isHide true, the not-found panel is shown while the list is empty, and the no-internet panel and progress bar
     * are hidden. With false, only the not-found panel is hidden. In every case it ends by
     * stopping the swipe spinner.
     */
    private fun showResultNotFoundLayout(isHide: Boolean) {
        // Runs through a throwaway thread that posts to the UI thread. Attachment is checked again
        // inside the post because the fragment may detach before it runs.
        Thread(Runnable {
            val mContext = activity
            if (mContext != null) {
                mContext.runOnUiThread {
                    if (isAttachedToActivity()) {
                        if (isHide) {
                            // When the adapter already has rows, both panels and the progress bar
                            // are hidden instead.
                            if (mAdapter!!.getItemCount() == 0) {
                                val mLayout1 = requireView().findViewById<View>(R.id.relativeLayoutNoInternet)
                                if (mLayout1 != null) {
                                    mLayout1.visibility = View.GONE
                                }

                                val mLayout = requireView().findViewById<View>(R.id.relativeLayoutNotFound)
                                if (mLayout != null) {
                                    mLayout.visibility = View.VISIBLE
                                }

                                val mProgressBar = requireView().findViewById<View>(R.id.progressBar) as ProgressBar?
                                if (mProgressBar != null)
                                    mProgressBar.visibility = View.GONE
                            } else {
                                val mLayout1 = requireView().findViewById<View>(R.id.relativeLayoutNoInternet)
                                if (mLayout1 != null) {
                                    mLayout1.visibility = View.GONE
                                }

                                val mLayout = requireView().findViewById<View>(R.id.relativeLayoutNotFound)
                                if (mLayout != null) {
                                    mLayout.visibility = View.GONE
                                }

                                val mProgressBar = requireView().findViewById<View>(R.id.progressBar) as ProgressBar?
                                if (mProgressBar != null)
                                    mProgressBar.visibility = View.GONE
                            }
                        } else {
                            val mLayout = requireView().findViewById<View>(R.id.relativeLayoutNotFound)
                            if (mLayout != null) {
                                mLayout.visibility = View.GONE
                            }

                        }
                    }
                    // disableSwipeRefresh posts once more, so the spinner stops after this block.
                    if (isAttachedToActivity())
                        disableSwipeRefresh()
                }
            }
        }).start()
    }

    /**
     * With isHide true, it clears the adapter, hides the not-found panel and progress bar, and
     * shows the no-internet panel. With false, it only hides the no-internet panel. Either way it
     * ends by stopping the swipe spinner.
     */
    private fun showNotInternetFoundLayout(isHide: Boolean) {
        Thread(Runnable {
            val mContext = activity
            if (mContext != null) {
                mContext.runOnUiThread {
                    if (isAttachedToActivity()) {
                        if (isHide) {
                            if (mAdapter != null) {
                                if (mAdapter != null)
                                    mAdapter!!.clearItems()
                            }

                            val mLayout = requireView().findViewById<View>(R.id.relativeLayoutNotFound)
                            if (mLayout != null) {
                                mLayout.visibility = View.GONE
                            }

                            val mLayout1 = requireView().findViewById<View>(R.id.relativeLayoutNoInternet)
                            if (mLayout1 != null) {
                                mLayout1.visibility = View.VISIBLE
                            }

                            val mProgressBar = requireView().findViewById<View>(R.id.progressBar) as ProgressBar?
                            if (mProgressBar != null)
                                mProgressBar.visibility = View.GONE
                        } else {
                            val mLayout1 = requireView().findViewById<View>(R.id.relativeLayoutNoInternet)
                            if (mLayout1 != null) {
                                mLayout1.visibility = View.GONE
                            }
                        }
                    }
                    if (isAttachedToActivity())
                        disableSwipeRefresh()
                }
            }
        }).start()
    }

    /**
     * Fills the not-found panel with the no-recent-message text and the no-chat image, and wires
     * swipe-to-refresh to getDataOnSwipeRefresh. It uses requireView, so it must run while the
     * view exists.
     */
    private fun setUpDataToView() {

        val mTextViewResultNotFoundTitle = requireView().findViewById<View>(R.id.textViewResultNotFoundTitle) as TextView?
        if (mTextViewResultNotFoundTitle != null) {
            mTextViewResultNotFoundTitle.text = getString(R.string.hint_no_recent_message)
        }

        val mImageViewResultNotFound = requireView().findViewById<View>(R.id.imageViewResultNotFound) as ImageView?
        if (mImageViewResultNotFound != null) {
            mImageViewResultNotFound.setImageDrawable(ContextCompat.getDrawable(activity!!,R.drawable.ic_no_chat))
        }

        val mSwipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(object :
                 SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    getDataOnSwipeRefresh()
                }
            })
        }
    }

    /**
     * Restarts the list from the top on a swipe. Online, it shows the progress bar, clears rows,
     * resets the scroll listener and requests page 0. Offline, it stops the spinner and shows the
     * no-internet panel, which also clears the rows.
     */
    private fun getDataOnSwipeRefresh() {
        Thread(Runnable {
            val mContext = activity
            if (mContext != null) {
                mContext.runOnUiThread {
                    if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                        showResultNotFoundLayout(false)

                        val mProgressBar =
                            requireView().findViewById<ProgressBar>(R.id.progressBar)
                        if (mProgressBar != null) {
                            mProgressBar.visibility = View.VISIBLE
                        }

                        if (mAdapter != null) {
                            if (mAdapter != null)
                                mAdapter!!.clearItems()
                        }

                        // The listener is reset with no arguments and then with the adapter count
                        // read right after clearItems, so paging starts again in step with the
                        // emptied list.
                        if (infiniteScrollListener != null) {
                            infiniteScrollListener!!.initialize()
                        }
                        if (infiniteScrollListener != null) {
                            infiniteScrollListener!!.initialize(mAdapter!!.getItemCount(), true, 0)
                        }

                        // Page 0 restarts pagination; later pages arrive only through onLoadMore.
                        getChatProfilesList(0)

                        showNotInternetFoundLayout(false)
                    } else {
                        val mSwipeRefreshLayout =
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.isRefreshing = false
                        }
                        showNotInternetFoundLayout(true)
                    }
                }
            }
        }).start()
    }

    /**
     * Only the "chat" type acts; any other type is ignored.
     */
    override fun onclickListener(type: String, profileDTO: ChatProfileDTO, position: Int) {
        when (type) {
            "chat" -> {
                callConnectionEstablishedAPI(profileDTO)
            }
        }
    }

    /**
     * Shows the wait dialog and reads the signed-in user from stored preferences. Both outcomes
     * hide the dialog. Success opens the chat, and failure shows the error only if there is a
     * message and the fragment is attached.
     */
    private fun callConnectionEstablishedAPI(profileDTO: ChatProfileDTO) {
        showWaitDialog()
        val userAuthenticationModel = User().stringToJson(AppPreferenceStorage.getUserModel())

        val mPrivateChat = PrivateChat()
        // The tapped profile goes in fromUser and the signed-in user's profileId goes in toUser.
        mPrivateChat.fromUser = profileDTO.profileId
        mPrivateChat.toUser = userAuthenticationModel.profileId

        FenleLiaApplication.apiHelper!!.putConnectionEstablishedAPI(
            object : OnRequestComplete<PrivateChatResult> {
                override fun onSuccess(mPrivateChatResult: PrivateChatResult) {
                    hideWaitDialog()
                    openChatActivity(mPrivateChatResult, profileDTO)
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    if (!errorMessage.isNullOrEmpty() && isAttachedToActivity()) {
                        SneakerUtils.error(activity!!, errorMessage)
                    }
                }

            }, mPrivateChat
        )
    }

    /**
     * Passes the uuid from the connection result and the tapped profile to ChatActivity under the
     * keys "uuid" and "model".
     */
    private fun openChatActivity(
        extras: PrivateChatResult,
        chatProfileDTO: ChatProfileDTO
    ) {
        val intent = Intent(
            mMainActivity,
            ChatActivity::class.java
        )
        intent.putExtra("uuid", extras.uuid)
        intent.putExtra("model",chatProfileDTO)

        // AppConstants.RESULT_CODE serves as the request code here, and onActivityResult compares
        // the returned result code with the same constant. The list reloads only when the chat
        // screen finishes with that code.
        startActivityForResult(intent, AppConstants.RESULT_CODE)
        // The forward transition runs on the host activity captured in onCreate.
        AppAndroidUtils.startFwdAnimation(this.mMainActivity!!)
    }

    /**
     * On a matching result code while online, it hides both panels, shows the progress bar, clears
     * rows, resets the scroll listener and reloads page 0. In every other case it only hides the
     * no-internet panel and leaves the current rows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == AppConstants.RESULT_CODE) {
            if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                showResultNotFoundLayout(false)

                showNotInternetFoundLayout(false)

                val mProgressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
                if (mProgressBar != null) {
                    mProgressBar.visibility = View.VISIBLE
                }

                if (mAdapter != null) {
                    if (mAdapter != null)
                        mAdapter!!.clearItems()
                }

                if (infiniteScrollListener != null) {
                    infiniteScrollListener!!.initialize()
                }
                if (infiniteScrollListener != null) {
                    infiniteScrollListener!!.initialize(mAdapter!!.getItemCount(), true, 0)
                }

                getChatProfilesList(0)
            } else {
                showNotInternetFoundLayout(false)
            }
        } else {
            showNotInternetFoundLayout(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // The host must be a MainActivity; the cast throws for any other host. The adapter starts
        // empty and sends row taps back through onclickListener.
        mMainActivity = activity as MainActivity
        mAdapter = ChatRecentAdapter(this.mMainActivity!!, ArrayList(), this)
    }

    /**
     * Requests one page with size 10 and the "desc" argument. The safe call skips the request
     * entirely when apiHelper is null. On success the page is appended, the progress bar is hidden
     * and updatedResultUI refreshes the not-found panel.
     */
    fun getChatProfilesList(pageIndex: Int) {
        FenleLiaApplication.apiHelper?.getChatProfilesList(
            object : OnRequestComplete<ArrayList<ChatProfileDTO>> {
                override fun onSuccess(mList: ArrayList<ChatProfileDTO>) {
                    if (isAttachedToActivity())
                        disableSwipeRefresh()

                    // The inserted range starts at itemCount minus the page size, which assumes
                    // addResults appended at the end. For example, with 10 rows and a 10-row page,
                    // the count becomes 20 and rows 10 to 19 are reported. An empty page adds
                    // nothing, but the panel is still updated below.
                    if (!mList.isEmpty() && mList.size > 0) {
                        mAdapter?.addResults(mList)
                        mAdapter?.notifyItemRangeInserted(
                            mAdapter!!.itemCount - mList.size,
                            mList.size
                        )
                    }

                    val mProgressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                    if (mProgressBar != null) {
                        mProgressBar.visibility = View.GONE
                    }
                    updatedResultUI()
                }

                // A failure keeps the existing rows. It hides the progress bar, shows the message
                // if there is one and the fragment is attached, and stops the swipe spinner.
                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    val mProgressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                    if (mProgressBar != null) {
                        mProgressBar.visibility = View.GONE
                    }
                    if (!errorMessage.isNullOrEmpty() && isAttachedToActivity()) {
                        SneakerUtils.error(activity!!, errorMessage)
                    }
                    if (isAttachedToActivity())
                        disableSwipeRefresh()
                }
            },
            pageIndex, 10,
            "desc"
        )
    }

    /**
     * Shows the not-found panel exactly when the adapter has no rows, or when mAdapter is null,
     * and hides it otherwise. It is posted to the UI thread like the other view helpers.
     */
    private fun updatedResultUI() {
        Thread(Runnable {
            if (activity != null) {
                activity!!.runOnUiThread {

                    if (mAdapter != null && mAdapter!!.itemCount > 0) {
                        val mLayout =
                            requireView().findViewById<View>(R.id.relativeLayoutNotFound)
                        if (mLayout != null) {
                            mLayout.visibility = View.GONE
                        }
                    } else {
                        val mLayout =
                            requireView().findViewById<View>(R.id.relativeLayoutNotFound)
                        if (mLayout != null) {
                            mLayout.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }).start()
    }

    /**
     * Stops the pull-to-refresh spinner on the UI thread, but only if the fragment is still
     * attached when the post runs.
     */
    fun disableSwipeRefresh() {
        Thread(Runnable {
            if (activity != null) {
                activity!!.runOnUiThread {
                    if (isAttachedToActivity()) {
                        val mSwipeRefreshLayout =
                            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.isRefreshing = false
                        }
                    }
                }
            }
        }).start()
    }

    /**
     * Removing the listener before adding it keeps one registration across repeated resumes. The
     * listener must already exist from onViewCreated, or the non-null assertion throws.
     */
    override fun onResume() {
        super.onResume()
        val mRecyclerView = requireView().findViewById<View>(R.id.recyclerView) as RecyclerView?
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(infiniteScrollListener!!)
            mRecyclerView.addOnScrollListener(infiniteScrollListener!!)
        }
    }
}
