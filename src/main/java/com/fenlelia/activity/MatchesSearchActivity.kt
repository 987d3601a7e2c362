/*
 * Shows a scrolling, single-column list of profiles and fills it page by page from one of several
 * server list calls, chosen by intent extras. onCreate loads the stored user and then reads the
 * SearchDTO, the deep-link flag and the list type. It then builds the toolbar, the adapter and the
 * infinite-scroll listener, and requests page 0 when the network is up. A "fragment_search" type
 * sends the full search criteria to the search call. Any other type uses searchModel.education as
 * a label that selects the top, recent or filtered list. Successful responses are appended to the
 * shared adapter, failures and empty lists switch on the not-found or no-internet layouts, and
 * results from screens opened from a card update the adapter in onActivityResult.
 */
package com.fenlelia.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.adapter.MatchesSearchListenerEvent
import com.fenlelia.adapter.MatchesSearchSearchAdapter
import com.fenlelia.api.AppCommonAPI
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.PrivateChat
import com.fenlelia.model.PrivateChatResult
import com.fenlelia.model.ProfileConnections
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.ProfileShortlist
import com.fenlelia.model.SearchDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppInfiniteScrollListenerRecycleView
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.TextView

class MatchesSearchActivity : AppBaseActivity(), MatchesSearchListenerEvent {

    /**
     * Shared by every request callback, the click router and onActivityResult; it stays null until
     * getBundleData creates it, and the layout helpers dereference it with !! on that assumption.
     */
    private var mAdapter: MatchesSearchSearchAdapter? = null

    /**
     * Read from the "is_from_deep_linking" extra; onBackPressed uses it to choose between opening
     * the main screen with history cleared and a normal back.
     */
    private var isDeepLink: Boolean = false
    /**
     * Starts as an empty User, is replaced in onCreate only when a stored user model exists, and
     * is replaced unconditionally after every activity result.
     */
    var user = User()
    /**
     * For "fragment_search" every criteria field is sent to the search call; for other types only
     * education is read, as the label that picks the list call and the toolbar title.
     */
    private var searchModel: SearchDTO = SearchDTO()
    /**
     * Stays empty when the extra is missing, which sends loading down the label-based branch
     * rather than the search branch.
     */
    private var searchType: String = ""
    /**
     * Kept as a field so the same listener object can be attached to the RecyclerView and then
     * handed the layout manager.
     */
    private var infiniteScrollListener: AppInfiniteScrollListenerRecycleView? = null

    /**
     * The stored user is loaded before getBundleData, because getBundleData starts the first
     * network request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matches_search)

        if (AppPreferenceStorage.getUserModel() != null) {
            user = User().stringToJson(AppPreferenceStorage.getUserModel())
        }
        getBundleData()
        setUpDataWithView()
    }

    /**
     * Fills the shared not-found layout with match-specific text and image; the safe calls skip
     * views the layout does not contain.
     */
    private fun setUpDataWithView() {
        val textViewResultNotFoundTitle = this.findViewById<TextView>(R.id.textViewResultNotFoundTitle)
        textViewResultNotFoundTitle?.text = getString(R.string.hint_no_best_matches_found)

        val imageViewResultNotFound = this.findViewById<ImageView>(R.id.imageViewResultNotFound)
        imageViewResultNotFound?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_no_matches))
    }

    /**
     * Reads the extras, then wires the list and fires the first page. All steps are in one try
     * block, so one failure skips the steps after it. If "model" is absent, the cast throws, and
     * the deep-link flag and type keep their defaults.
     */
    private fun getBundleData() {
        try {
            searchModel = intent.getParcelableExtra<Parcelable>("model") as SearchDTO
            isDeepLink = intent.getBooleanExtra("is_from_deep_linking", false)
            searchType = intent.getStringExtra("is_type")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // The toolbar title depends on searchType and searchModel, so it is set only after the
        // extras are read.
        setUpToolBar()
        // The listener is built with 10, the same number every list request passes after the page
        // index; onLoadMore repeats the branch choice of the first load for later pages.
        infiniteScrollListener = object : AppInfiniteScrollListenerRecycleView(10) {
            override fun onLoadMore(current_page: Int) {
                // Without a network, a load-more trigger is dropped silently and no layout
                // changes.
                if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                    if (searchType == "fragment_search") {
                        callMatchesAPI(current_page)
                    } else {
                        updateMatchesAPI(current_page, searchModel.education)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(infiniteScrollListener!!)

        // The adapter starts empty; every page is appended to it, so item positions keep growing
        // across pages.
        mAdapter = MatchesSearchSearchAdapter(this, ArrayList<ProfileDTO>(), this)
        // A span count of 1 makes the grid a single column.
        val layoutManager = GridLayoutManager(this, 1)
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        infiniteScrollListener?.setLinearLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter

        // Clears any not-found state before the first request; the request callbacks decide
        // whether it shows again.
        showResultNotFoundLayout(false)
        // A missing network on the first load clears the adapter and shows the no-internet layout
        // instead of requesting page 0.
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            if (searchType == "fragment_search") {
                callMatchesAPI(0)
            } else {
                updateMatchesAPI(0, searchModel.education)
            }
            showNotInternetFoundLayout(false)
        } else {
            showNotInternetFoundLayout(true)
        }
    }

    /**
     * Matches the label against localized string resources, so the label must equal one of these
     * strings exactly. For example, a label equal to hint_by_age requests the "by_age" filter. A
     * null or unmatched label makes no request, so the list and the progress bar stay as they are.
     */
    private fun updateMatchesAPI(currentPage: Int, type: String?) {
        if (type == getString(R.string.hint_top_profiles_cap)) {
            getMatchesProfilesList(currentPage)
        } else if (type == getString(R.string.hint_recent_joined)) {
            getRecentJoinedList(currentPage)
        } else if (type == getString(R.string.hint_current_city)) {
            getMatchesProfilesListByFilter(currentPage, "current_city")
        } else if (type == getString(R.string.hint_belongs_to_city)) {
            getMatchesProfilesListByFilter(currentPage, "belongs_to_city")
        } else if (type == getString(R.string.hint_by_age)) {
            getMatchesProfilesListByFilter(currentPage, "by_age")
        } else if (type == getString(R.string.hint_by_height)) {
            getMatchesProfilesListByFilter(currentPage, "by_height")
        } else if (type == getString(R.string.hint_premium_profiles_cap)) {
            getMatchesProfilesListByFilter(currentPage, "premium")
        } else if (type == getString(R.string.hint_by_photos)) {
            getMatchesProfilesListByFilter(currentPage, "photos")
        }
    }

    /**
     * Requests one page of best matches sorted "desc". On success the page is appended and
     * announced as an inserted range that starts at the old item count.
     */
    private fun getMatchesProfilesList(currentPage: Int) {
        val apiHelper = FenleLiaApplication.apiHelper
        apiHelper?.getBestMatchesProfiles(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {
            override fun onSuccess(result: ArrayList<ProfileDTO>) {
                if (mAdapter != null) {
                    mAdapter?.addResults(result)
                }
                if (mAdapter != null) {
                    // After the append, the count minus the page size is the first new position;
                    // 10 existing items plus 10 new ones give a count of 20 and an insert at 10 of
                    // length 10.
                    mAdapter?.notifyItemRangeInserted(mAdapter!!.getItemCount() - result.size, result.size)
                }
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                updatedResultUI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                // A toast appears only for a non-empty message. The not-found layout is shown on
                // a failure only while the list is empty.
                if (errorMessage != null && errorMessage.length != 0) {
                    SneakerUtils.error(this@MatchesSearchActivity, errorMessage)
                }
                showResultNotFoundLayout(true)
            }
        }, currentPage, 10, "desc")
    }

    /**
     * Same flow as the best-matches request but on the recently joined list; a failure shows
     * not-found only when nothing is loaded yet.
     */
    private fun getRecentJoinedList(currentPage: Int) {
        val apiHelper = FenleLiaApplication.apiHelper
        apiHelper?.getRecentJoinedProfiles(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {
            override fun onSuccess(result: ArrayList<ProfileDTO>) {
                if (mAdapter != null) {
                    mAdapter?.addResults(result)
                }
                if (mAdapter != null) {
                    mAdapter?.notifyItemRangeInserted(mAdapter!!.getItemCount() - result.size, result.size)
                }
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                updatedResultUI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (errorMessage != null && errorMessage.length != 0) {
                    SneakerUtils.error(this@MatchesSearchActivity, errorMessage)
                }
                showResultNotFoundLayout(true)
            }
        }, currentPage, 10, "desc")
    }

    /**
     * Same paging and callbacks as the other list requests, with the filter key passed to the
     * server as the last argument.
     */
    private fun getMatchesProfilesListByFilter(currentPage: Int, filterBy: String) {
        val apiHelper = FenleLiaApplication.apiHelper
        apiHelper?.getMatchesProfilesFilterBy(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {
            override fun onSuccess(result: ArrayList<ProfileDTO>) {
                // Only a non-empty page is appended and announced, so an empty page leaves
                // positions untouched and only refreshes the not-found state.
                if (!result.isEmpty() && result.size > 0) {
                    if (mAdapter != null) {
                        mAdapter?.addResults(result)
                    }
                    if (mAdapter != null) {
                        mAdapter?.notifyItemRangeInserted(mAdapter!!.getItemCount() - result.size, result.size)
                    }
                }
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                updatedResultUI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (errorMessage != null && errorMessage.length != 0) {
                    SneakerUtils.error(this@MatchesSearchActivity, errorMessage)
                }
                showResultNotFoundLayout(true)
            }
        }, currentPage, 10, "desc", filterBy)
    }

    /**
     * Sends the full search criteria with the page index. Every criteria field in searchModel must
     * be non-null here, because each one is passed with !!.
     */
    private fun callMatchesAPI(currentPage: Int) {
        val apiHelper = FenleLiaApplication.apiHelper
        apiHelper?.getMatchesSearch(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {
            override fun onSuccess(result: ArrayList<ProfileDTO>) {
                if (mAdapter != null) {
                    mAdapter?.addResults(result)
                }
                if (mAdapter != null) {
                    mAdapter?.notifyItemRangeInserted(mAdapter!!.getItemCount() - result.size, result.size)
                }
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                updatedResultUI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (errorMessage != null && errorMessage.length != 0) {
                    SneakerUtils.error(this@MatchesSearchActivity, errorMessage)
                }
                showResultNotFoundLayout(true)
            }
        },searchModel.maritalStatus!!,
                searchModel.education!!, searchModel.currentState!!, searchModel.currentCity!!,
                searchModel.belongsState!!, searchModel.belongsCity!!,
                searchModel.minAge!!, searchModel.maxAge!!,
                searchModel.minHeight!!, searchModel.maxHeight!!,
                currentPage, 10, "desc")
    }

    /**
     * Shows the not-found layout exactly when the adapter is missing or empty. The new thread does
     * no work itself but post the change to the UI thread.
     */
    private fun updatedResultUI() {
        val runnable = Runnable {
            this@MatchesSearchActivity.runOnUiThread {
                if (mAdapter != null && mAdapter?.getItemCount()!! > 0) {
                    findViewById<View>(R.id.relativeLayoutNotFound).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.relativeLayoutNotFound).visibility = View.VISIBLE
                }
            }
        }
        val thread = Thread(runnable)
        thread.start()
    }

    /**
     * Passing true shows the not-found layout while the list is empty, and hides the no-internet layout and the progress
     * bar. Passing false only hides the not-found layout.
     */
    private fun showResultNotFoundLayout(isHide: Boolean) {
        // Called from every request failure, so a failed later page keeps already-loaded items
        // visible and just hides the no-internet layout and the progress bar.
        val runnable = Runnable {
            this@MatchesSearchActivity.runOnUiThread {
                if (isHide) {
                    // Relies on the adapter already existing; every caller runs after
                    // getBundleData creates it.
                    if (mAdapter?.getItemCount()!! == 0) {
                        val layNoInternet = findViewById<View>(R.id.relativeLayoutNoInternet)
                        layNoInternet?.visibility = View.GONE

                        val layResultNotFound = findViewById<View>(R.id.relativeLayoutNotFound)
                        layResultNotFound?.visibility = View.VISIBLE

                        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                        progressBar?.visibility = View.GONE
                    } else {
                        val layNoInternet = findViewById<View>(R.id.relativeLayoutNoInternet)
                        layNoInternet?.visibility = View.GONE

                        val layResultNotFound = findViewById<View>(R.id.relativeLayoutNotFound)
                        layResultNotFound?.visibility = View.GONE

                        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                        progressBar?.visibility = View.GONE
                    }
                } else {
                    val layResultNotFound = findViewById<View>(R.id.relativeLayoutNotFound)
                    layResultNotFound?.visibility = View.GONE
                }
            }
        }
        val thread = Thread(runnable)
        thread.start()
    }

    /**
     * Passing true empties the adapter and shows only the no-internet layout with the progress bar
     * hidden; passing false only hides the no-internet layout.
     */
    private fun showNotInternetFoundLayout(isHide: Boolean) {
        val runnable = Runnable {
            this@MatchesSearchActivity.runOnUiThread {
                if (isHide) {
                    if (mAdapter != null) {
                        mAdapter?.clearItems()
                    }

                    val layResultNotFound = findViewById<View>(R.id.relativeLayoutNotFound)
                    layResultNotFound?.visibility = View.GONE

                    val layNoInternet = findViewById<View>(R.id.relativeLayoutNoInternet)
                    layNoInternet?.visibility = View.VISIBLE

                    val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                    progressBar?.visibility = View.GONE

                } else {
                    val layNoInternet = findViewById<View>(R.id.relativeLayoutNoInternet)
                    layNoInternet?.visibility = View.GONE
                }
            }
        }

        val thread = Thread(runnable)
        thread.start()
    }

    /**
     * Routes card actions from the adapter by event name; any other name is ignored.
     */
    override fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int) {
        when (type) {
            "upload_photo" -> openUploadActivity()
            "top_card" -> openUserProfileDetailsActivity(profileDTO, position)
            "chat" -> callConnectionEstablishedAPI(profileDTO)
            "short_list" -> callShortListAPI(profileDTO)
        }
    }

    /**
     * Only the other profile's id is set on the shortlist request; the shared helper performs the
     * call.
     */
    private fun callShortListAPI(profileDTO: ProfileDTO) {
        val shortlist = ProfileShortlist()
        shortlist.otherProfileId = profileDTO.profileId
        AppCommonAPI.callProfileShortListAPI(this, shortlist)
    }

    /**
     * Opens or creates a chat connection between the tapped profile and the stored user. A wait
     * dialog covers the request, and success opens the chat screen with the returned uuid.
     */
    private fun callConnectionEstablishedAPI(profileDTO: ProfileDTO) {
        showWaitDialog()
        // Reads the user from storage again rather than using the user field, so the id comes from
        // the latest stored model.
        val userModel = User().stringToJson(AppPreferenceStorage.getUserModel())

        val model = PrivateChat()
        model.fromUser = profileDTO.profileId
        model.toUser = userModel.profileId

        val apiHelper = FenleLiaApplication.apiHelper
        apiHelper!!.putConnectionEstablishedAPI(object : BaseAPIHelperAuth.OnRequestComplete<PrivateChatResult> {
            override fun onSuccess(result: PrivateChatResult) {
                hideWaitDialog()
                openChatActivity(result, profileDTO)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (errorMessage != null && errorMessage.length != 0) {
                    SneakerUtils.error(this@MatchesSearchActivity, errorMessage)
                }
            }
        }, model)
    }

    /**
     * Applies the outcome of a screen opened from a card. The user is refreshed from storage
     * whatever the result, and the list changes only for AppConstants.RESULT_CODE with a non-empty
     * status.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        user = User().stringToJson(AppPreferenceStorage.getUserModel())

        if (resultCode == AppConstants.RESULT_CODE) {
            val profileDTO = data?.getParcelableExtra<ProfileDTO>("model")
            val status = data?.getStringExtra("status")
            // With no "position" extra this is 0, so remove-type statuses then act on the first
            // item.
            val position = data?.getIntExtra("position", 0)

            if (status != null && status.length != 0) {
                run {
                    // Connection and shortlist statuses attach a fresh connection or shortlist
                    // object to the returned profile and pass it to the adapter's single-profile
                    // addResults. "decline" and "remove" instead delete the row at the returned
                    // position.
                    when (status) {
                        "connect" -> {
                            val profileConnections = ProfileConnections()
                            profileConnections.type = "OUTGOING"
                            profileConnections.status = "SENT"
                            profileDTO?.connections = profileConnections

                            if (mAdapter != null) {
                                mAdapter?.addResults(profileDTO!!)
                            }
                        }
                        "decline" -> {
                            if (mAdapter != null) {
                                mAdapter?.removeItem(position!!)
                            }
                            if (mAdapter != null) {
                                mAdapter?.notifyItemRemoved(position!!)
                            }
                            if (mAdapter != null) {
                                // Rebinds the rows from the removed position onward; removing
                                // position 3 from 10 items rebinds from 3 with a count of the
                                // adapter's itemSize.
                                mAdapter?.notifyItemRangeChanged(position!!, mAdapter?.itemSize!!)
                            }
                            // Removing the last item should bring back the not-found layout, so
                            // the empty check runs again.
                            updatedResultUI()
                        }
                        "remove" -> {
                            if (mAdapter != null) {
                                mAdapter?.removeItem(position!!)
                            }
                            if (mAdapter != null) {
                                mAdapter?.notifyItemRemoved(position!!)
                            }
                            if (mAdapter != null) {
                                mAdapter?.notifyItemRangeChanged(position!!, mAdapter?.itemSize!!)
                            }
                            updatedResultUI()
                        }
                        "ACCEPTED" -> {
                            val profileConnections = ProfileConnections()
                            profileConnections.type = "OUTGOING"
                            profileConnections.status = "ACCEPTED"
                            profileDTO?.connections = profileConnections

                            if (mAdapter != null) {
                                mAdapter?.addResults(profileDTO!!)
                            }
                        }
                        "delete_connection_request" -> {
                            val connection = ProfileConnections()
                            connection.type = "OUTGOING"
                            connection.status = "REMOVED"
                            profileDTO?.connections = connection

                            if (mAdapter != null) {
                                mAdapter?.addResults(profileDTO!!)
                            }
                        }
                        "short_list" -> {
                            val shortlist = ProfileShortlist()
                            shortlist.shortList = true
                            profileDTO?.shortLists = shortlist
                            if (mAdapter != null) {
                                mAdapter?.addResults(profileDTO!!)
                            }
                        }
                        "remove_short_list" -> {
                            val shortlist = ProfileShortlist()
                            shortlist.shortList = false
                            profileDTO?.shortLists = shortlist
                            if (mAdapter != null) {
                                mAdapter?.addResults(profileDTO!!)
                            }
                        }
                    }
                }
            }

            // Redraws the whole list after every RESULT_CODE result, including statuses that
            // already sent finer notifications and unknown statuses.
            if (mAdapter != null)
                mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The chat screen gets the connection uuid and a chat-specific copy of the profile built by
     * AppAndroidUtils, and the forward animation is started after launch.
     */
    private fun openChatActivity(privateChatResult: PrivateChatResult, profileDTO: ProfileDTO) {
        val chatProfileDTO = AppAndroidUtils.getChatProfileDTO(profileDTO)
        val intentK = Intent(this, ChatActivity::class.java)
        intentK.putExtra("uuid", privateChatResult.uuid)
        intentK.putExtra("model", chatProfileDTO)
        startActivity(intentK)
        AppAndroidUtils.startFwdAnimation(this)
    }

    /**
     * Shows an up arrow instead of the default title. The custom title view shows the
     * search-results text for "fragment_search" and the list label otherwise; if there is no
     * action bar, the title is not set.
     */
    private fun setUpToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowTitleEnabled(false)

            if (searchType == "fragment_search") {
                findViewById<TextView>(R.id.toolbarTitle)?.text = getString(R.string.hint_search_results)
            } else {
                findViewById<TextView>(R.id.toolbarTitle)?.text = searchModel.education
            }
        }
    }

    /**
     * The toolbar's up arrow is handled exactly like the back key, so deep-link handling applies
     * to both.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A screen opened from a deep link has no proper parent in the back stack, so back opens the
     * main screen with history cleared. Otherwise the normal back runs, followed by finish and the
     * top-to-bottom exit animation.
     */
    override fun onBackPressed() {
        if (isDeepLink) {
            openMainActivityClearHistory()
        } else {
            super.onBackPressed()
            finish(); AppAndroidUtils.startTopToBottomAnimation(this)
        }
    }
}
