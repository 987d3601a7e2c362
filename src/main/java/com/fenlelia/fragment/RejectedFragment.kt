/*
 * Shows profiles from getConnectionsRejectedProfiles in a one-column grid with swipe-to-refresh,
 * loading more pages as the list scrolls and switching between offline and not-found layouts.
 * onCreate builds the adapter over an empty list, onViewCreated builds the scroll listener,
 * onActivityCreated clears the adapter, requests page 0 and wires the recycler and refresh
 * listener, and onResume attaches the scroll listener. Each successful response is appended to
 * mAdapter, whose item count drives every visibility choice. UI changes start a thread that posts
 * the work back with runOnUiThread, so they run after the current callback, not at once.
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
import com.fenlelia.activity.MainActivity
import com.fenlelia.adapter.RejectedAdapter
import com.fenlelia.adapter.RejectedListenerEvent
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.BaseFragment
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppInfiniteScrollListenerRecycleView
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import kotlinx.android.synthetic.main.layout_recycler_swipe.*

class RejectedFragment : BaseFragment(), RejectedListenerEvent {

 // Built in onCreate, before any view exists, so methods later in the lifecycle use it with !!; it
 // outlives view recreation.
 var mAdapter: RejectedAdapter? = null

 // Set by casting activity in onCreate, which throws if the host is not a MainActivity.
 private var mMainActivity: MainActivity? = null

 // Built in onViewCreated, given the layout manager in setUpRecyclerView and attached to the
 // recycler in onResume.
 private var  infiniteScrollListener : AppInfiniteScrollListenerRecycleView? = null

 override fun onCreateView(
  inflater: LayoutInflater, container: ViewGroup?,
  savedInstanceState: Bundle?
 ): View? {
  return inflater.inflate(R.layout.layout_recycler_swipe, container, false)
 }

 override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
  super.onViewCreated(view, savedInstanceState)


  // Rebuilt with each new view; onLoadMore fetches the page it is given only when the network is
  // available and otherwise silently skips it.
  infiniteScrollListener =
   object : AppInfiniteScrollListenerRecycleView(10) {
    override fun onLoadMore(
       current_page: Int) {
     if (AppAndroidUtils.isNetWorkAvailableNoMsg())
      getRejectedProfilesList(current_page)
    }
   }

 }

 override fun onActivityCreated(savedInstanceState: Bundle?) {
  super.onActivityCreated(savedInstanceState)
  // The adapter survives view recreation, so items from an earlier view are dropped before page 0
  // is fetched again.
  mAdapter?.clearItems()

  if (AppAndroidUtils.isNetWorkAvailableNoMsg()){
   getRejectedProfilesList(0)
   showNotInternetFoundLayout(false)
  }else{
   showNotInternetFoundLayout(true)
  }

  // Both setup steps are posted, so they run after this method returns; setUpViewListener below
  // runs before them.
  Thread{
   activity?.runOnUiThread(java.lang.Runnable {
    setUpDataToView()
   })
  }.start()

  Thread{
   activity?.runOnUiThread(java.lang.Runnable {
    setUpRecyclerView()
   })
  }.start()

  setUpViewListener()
 }

 fun setUpRecyclerView() {

  if (isAttachedToActivity()){

   // A span count of 1 lays the grid out as a single vertical column.
   val layoutManager = GridLayoutManager((activity as MainActivity),1)

   if (this.recyclerView!=null){
    this.recyclerView.layoutManager = layoutManager
   }

   // The scroll listener must share this exact manager to read scroll positions.
   infiniteScrollListener?.setLinearLayoutManager(layoutManager)

   if (this.recyclerView!=null){
    this.recyclerView.adapter = mAdapter
   }

   showResultNotFoundLayout(false)

  }

 }

 // True shows the not-found layout while the list is empty, and hides the offline layout and progress; false only hides
 // not-found. Both stop the refresh spinner.
 private fun showResultNotFoundLayout(isHide : Boolean){

  Thread{
   activity?.runOnUiThread {
    if (isAttachedToActivity()){
     if (isHide){
      // The count is read when the runnable runs, so results that arrived in between are included.
      if (mAdapter!!.getItemCount() == 0){
       if (relativeLayoutNoInternet!=null)
        relativeLayoutNoInternet.visibility = View.GONE

       if (relativeLayoutNotFound!=null)
        relativeLayoutNotFound.visibility = View.VISIBLE

       if (progressBar!=null)
        progressBar.visibility = View.GONE

      }else{
       if (relativeLayoutNoInternet!=null)
        relativeLayoutNoInternet.visibility = View.GONE

       if (relativeLayoutNotFound!=null)
        relativeLayoutNotFound.visibility = View.GONE

       if (progressBar!=null)
        progressBar.visibility = View.GONE

      }
     }else{

      if (relativeLayoutNotFound!=null)
       relativeLayoutNotFound.visibility = View.GONE
     }
    }
    if (isAttachedToActivity()){
     disableSwipeRefresh()
    }
   }
  }.start()
 }

 // True clears the adapter, shows the offline layout and hides not-found and progress; false only
 // hides the offline layout. Both stop the refresh spinner.
 private fun showNotInternetFoundLayout(isHide : Boolean){

  Thread{
   activity?.runOnUiThread {
    if (isAttachedToActivity()){
     if (isHide){
      if (mAdapter!=null)
       mAdapter?.clearItems()

      if (relativeLayoutNotFound!=null)
       relativeLayoutNotFound.visibility = View.GONE

      if (relativeLayoutNoInternet!=null)
       relativeLayoutNoInternet.visibility = View.VISIBLE

      if (progressBar!=null)
       progressBar.visibility = View.GONE

     }else{

      if (relativeLayoutNoInternet!=null)
       relativeLayoutNoInternet.visibility = View.GONE
     }
    }
    if (isAttachedToActivity()){
     disableSwipeRefresh()
    }
   }
  }.start()

 }

 fun setUpDataToView() {
  // The not-found layout is generic, so its title and image are set here for this screen.
  textViewResultNotFoundTitle?.text = getString(R.string.hint_no_one_rejected_you)
  imageViewResultNotFound?.setImageDrawable( ContextCompat.getDrawable( activity!!,R.drawable.ic_no_rejected))
 }

 private fun setUpViewListener() {
  if (this.swipeRefreshLayout != null){
   this.swipeRefreshLayout.setOnRefreshListener {
    if (AppAndroidUtils.isNetWorkAvailableNoMsg()){
     showResultNotFoundLayout(false)
     // Stays visible until onSuccess hides it, or onFailure hides it through
     // showResultNotFoundLayout(true).
     progressBar!!.visibility = View.VISIBLE
     mAdapter?.clearItems()
     // Items were just cleared, so the count passed below is 0 and paging restarts along with the
     // page-0 request.
     infiniteScrollListener?.initialize()
     infiniteScrollListener?.initialize(mAdapter!!.getItemCount(), false,0)
     getRejectedProfilesList(0)
     showNotInternetFoundLayout(false)
    }else{
     if (this.swipeRefreshLayout != null)
      swipeRefreshLayout.isRefreshing = false
     showNotInternetFoundLayout(true)
    }
   }
  }
 }

 override fun onclickListener(type: String, profileDTO: ProfileDTO, position: Int) {
  // Types other than these two are ignored.
  when (type){
   "top_card" ->{
    openUserProfileDetailsActivity(profileDTO,9999)
   }
   "upload_photo" ->{
    openUploadActivity()
   }
  }
 }


 override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
  super.onActivityResult(requestCode, resultCode, data)

  // Runs for every result, whatever the request code, so MainActivity's user matches what is
  // stored in preferences.
  mMainActivity?.user = User().stringToJson(AppPreferenceStorage.getUserModel())

  if (resultCode == AppConstants.UPLOAD_PHOTO_RESULT){
   // Only the upload result redraws the list.
   mAdapter?.notifyDataSetChanged()
  }
 }

 override fun onCreate(savedInstanceState: Bundle?) {
  super.onCreate(savedInstanceState)
  setHasOptionsMenu(true)
  mMainActivity = activity as MainActivity
  val arrayList: ArrayList<ProfileDTO> = ArrayList()
  // The fragment is passed as the listener that receives onclickListener calls.
  mAdapter = RejectedAdapter(this!!.mMainActivity!!, arrayList,this)
 }


 private fun getRejectedProfilesList(currentPage: Int) {

  FenleLiaApplication.apiHelper?.getConnectionsRejectedProfiles(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<ProfileDTO>> {

   override fun onSuccess(apiResult: ArrayList<ProfileDTO>) {

    if (isAttachedToActivity()){
     disableSwipeRefresh()
    }

    // An empty page appends nothing but still hides progress and updates the not-found layout
    // below.
    if (apiResult.isNotEmpty() && apiResult.size >0 ) {

     if (mAdapter!= null)
      mAdapter?.addResults(apiResult)


     if (mAdapter!= null)
      // addResults has already grown the count, so the range starts at the old end: with 20 items
      // and 10 new, count is 30 and the range is 20 to 29.
      mAdapter?.notifyItemRangeInserted(
       mAdapter!!.getItemCount() - apiResult.size,
       apiResult.size
      )
    }
    if (progressBar!= null)
     progressBar.visibility = View.GONE
    updatedResultUI()
   }

   override fun onFailure(errorMessage: String?, errorCode: Int) {
    // The error message is shown only when non-empty and attached; the not-found layout then
    // appears only if the list is still empty.
    hideWaitDialog()
    if (!errorMessage.isNullOrEmpty())
     if (isAttachedToActivity())
      SneakerUtils.error(activity!!, errorMessage)
    if (isAttachedToActivity()){
     disableSwipeRefresh()
    }
    showResultNotFoundLayout(true)
   }

  }, currentPage,10,"desc")
 }

 private fun updatedResultUI() {
  Thread{
   activity?.runOnUiThread(java.lang.Runnable {

    // A null adapter counts as empty and shows the not-found layout.
    if (mAdapter!= null && mAdapter!!.getItemCount() > 0){
     if (this.relativeLayoutNotFound!= null)
      this.relativeLayoutNotFound.visibility = View.GONE
    }else{
     if (this.relativeLayoutNotFound!= null)
      this.relativeLayoutNotFound.visibility = View.VISIBLE
    }
   })
  }.start()

 }

 fun disableSwipeRefresh() {

  Thread{
   activity?.runOnUiThread(java.lang.Runnable {
    // Checked inside the runnable because the fragment may detach between posting and running.
    if (isAttachedToActivity()){
     if (this.swipeRefreshLayout!= null)
      swipeRefreshLayout.isRefreshing = false
    }

   })
  }.start()
 
 }

 override fun onResume() {
  super.onResume()
  // Removing before adding keeps a single registration when onResume runs more than once.
  if (recyclerView != null) recyclerView.removeOnScrollListener(infiniteScrollListener!!)
  if (recyclerView != null) recyclerView.addOnScrollListener(infiniteScrollListener!!)
 }

}
