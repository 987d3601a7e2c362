/*
 * Lets the user view, replace and delete up to five profile photos held in five fixed slots.
 * setUpDataToView fills the slots from the profile held by the host activity and records each
 * existing photo's path. Tapping an empty slot asks for storage permission and opens the gallery
 * picker; the picked image is compressed, shown in that slot and kept as a pending multipart part
 * for it. The update button gathers the pending parts in slot order and uploads them in one
 * request. Tapping a filled slot reveals its delete icon, which after a confirmation dialog
 * deletes that photo on the server by its path. CLICK_IMAGE carries the chosen slot across the
 * asynchronous permission and picker callbacks, so it must be set before either is started.
 */
package com.fenlelia.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.fenlelia.R
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.base.UpdateProfileBaseFragment
import com.fenlelia.dialog.DialogAreYouSure
import com.fenlelia.model.CommonResponse
import com.fenlelia.model.UploadProfilePhotos
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppCompressImage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class UpdateProfilePhotoFragment : UpdateProfileBaseFragment() {

    /**
     * Pending upload parts, one per slot. A slot's part is set when an image is picked for it and
     * replaced if a new image is picked, and all five are cleared only after a successful upload.
     */
    private var body1: MultipartBody.Part? = null
    private var body2: MultipartBody.Part? = null
    private var body3: MultipartBody.Part? = null
    private var body4: MultipartBody.Part? = null
    private var body5: MultipartBody.Part? = null

    /**
     * Request code that ties onActivityResult back to the gallery picker, whether it was launched
     * from a slot listener or from onRequestPermissionsResult.
     */
    private val PICK_IMAGE_GALLERY = 0x002
    /**
     * Rebuilt on each update press from the non-null slot parts and handed as is to the upload
     * call.
     */
    private var multipartImageList = ArrayList<MultipartBody.Part>()

    /**
     * Server path of the photo already in each slot. Null means the slot is empty, so a tap opens
     * the picker instead of revealing the delete icon; the path is also what deletePhoto sends to
     * the server.
     */
    private var isPhotoOne: String? = null
    private var isPhotoTwo: String? = null
    private var isPhotoThree: String? = null
    private var isPhotoFour: String? = null
    private var isPhotoFive: String? = null

    /**
     * Verified flags copied from the same profile entries as the paths; they stay null for slots
     * with no loaded photo.
     */
    private var isPhotoOneStatus: Boolean? = null
    private var isPhotoTwoStatus: Boolean? = null
    private var isPhotoThreeStatus: Boolean? = null
    private var isPhotoFourStatus: Boolean? = null
    private var isPhotoFiveStatus: Boolean? = null

    /**
     * Slot number 1 to 5 whose picked image is awaited, or 0 when the last tapped slot already
     * held a photo; onRequestPermissionsResult and onActivityResult act only for values 1 to 5.
     */
    private var CLICK_IMAGE = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_update_profile_photos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /**
         *  Set data to views
         */
        Thread {
            // The binding is posted back to the main thread because setUpDataToView touches views;
            // the listeners below are attached directly and do not wait for it.
            activity?.runOnUiThread {
                setUpDataToView()
            }
        }.start()

        setUpOnClickListener()
    }

    /**
     *  Set data to views
     */
    private fun setUpDataToView() {
        // A null anywhere in this chain gives null, which the check below treats like an empty
        // list; each entry supplies a path and a verified flag.
        val photos = mActivity?.userProfileDTO?.photos?.large

        // Only the first five entries are used. With three photos, slots one to three are loaded
        // and their paths kept while slots four and five stay empty; with seven photos, entries
        // six and seven are ignored.
        if (!photos.isNullOrEmpty()){
            if (photos.size==1){
                Glide.with(activity!!).load(photos[0].path).into(requireView().findViewById<ImageView>(R.id.imageViewPhotoOne))
                isPhotoOne = photos[0].path
                isPhotoOneStatus = photos[0].verified
            } else if (photos.size==2){
                Glide.with(activity!!).load(photos[0].path).into(requireView().findViewById<ImageView>(R.id.imageViewPhotoOne))
                Glide.with(activity!!).load(photos[1].path).into(requireView().findViewById<ImageView>(R.id.imageViewPhotoTwo))
                isPhotoOne = photos[0].path
                isPhotoTwo = photos[1].path

                isPhotoOneStatus = photos[0].verified
                isPhotoTwoStatus = photos[1].verified
            } else if (photos.size==3) {
                Glide.with(activity!!).load(photos[0].path).into(requireView().findViewById<ImageView>(R.id.imageViewPhotoOne))
                Glide.with(activity!!).load(photos[1].path).into(requireView().findViewById<ImageView>(R.id.imageViewPhotoTwo))
                Glide.with(activity!!).load(photos[2].path).into(requireView().findViewById<ImageView>(R.id.imageViewPhotoThree))

                isPhotoOne = photos[0].path
                isPhotoTwo = photos[1].path
                isPhotoThree = photos[2].path

                isPhotoOneStatus = photos[0].verified
                isPhotoTwoStatus = photos[1].verified
                isPhotoThreeStatus = photos[2].verified
            } else if (photos.size==4) {
                Glide.with(activity!!).load(photos[0].path).into(requireView().findViewById<ImageView>(R.id.imageViewPhotoOne))
                Glide.with(activity!!).load(photos[1].path).into(requireView().findViewById<ImageView>(R.id.imageViewPhotoTwo))
                Glide.with(activity!!).load(photos[2].path).into(requireView().findViewById<ImageView>(R.id.imageViewPhotoThree))
                Glide.with(activity!!).load(photos[3].path).into(requireView().findViewById<ImageView>(R.id.imageViewPhotoFour))

                isPhotoOne = photos[0].path
                isPhotoTwo = photos[1].path
                isPhotoThree = photos[2].path
                isPhotoFour =  photos[3].path

                isPhotoOneStatus = photos[0].verified
                isPhotoTwoStatus = photos[1].verified
                isPhotoThreeStatus = photos[2].verified
                isPhotoFourStatus = photos[3].verified
            } else if (photos.size>=5) {
                Glide.with(activity!!).load(photos[0].path).into(requireView().findViewById<ImageView>(R.id.imageViewPhotoOne))
                Glide.with(activity!!).load(photos[1].path).into(requireView().findViewById<ImageView>(R.id.imageViewPhotoTwo))
                Glide.with(activity!!).load(photos[2].path).into(requireView().findViewById<ImageView>(R.id.imageViewPhotoThree))
                Glide.with(activity!!).load(photos[3].path).into(requireView().findViewById<ImageView>(R.id.imageViewPhotoFour))
                Glide.with(activity!!).load(photos[4].path).into(requireView().findViewById<ImageView>(R.id.imageViewPhotoFive))

                isPhotoOne = photos[0].path
                isPhotoTwo = photos[1].path
                isPhotoThree = photos[2].path
                isPhotoFour =  photos[3].path
                isPhotoFive = photos[4].path

                isPhotoOneStatus = photos[0].verified
                isPhotoTwoStatus = photos[1].verified
                isPhotoThreeStatus = photos[2].verified
                isPhotoFourStatus = photos[3].verified
                isPhotoFiveStatus = photos[4].verified
            }
            // Every slot without a path gets its delete icon hidden. With two photos the icons of
            // slots three, four and five are hidden, and those of slots one and two keep the
            // visibility the layout gives them.
            if (isPhotoOne.isNullOrEmpty()) {
                requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoOne)?.visibility = View.GONE
            }
            if (isPhotoTwo.isNullOrEmpty()) {
                requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoTwo)?.visibility = View.GONE
            }
            if (isPhotoThree.isNullOrEmpty()) {
                requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoThree)?.visibility = View.GONE
            }
            if (isPhotoFour.isNullOrEmpty()) {
                requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoFour)?.visibility = View.GONE
            }
            if (isPhotoFive.isNullOrEmpty()) {
                requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoFive)?.visibility = View.GONE
            }
        } else {
            // No photos at all: all five delete icons are hidden.
            requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoOne)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoTwo)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoThree)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoFour)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoFive)?.visibility = View.GONE
        }
    }

    /***
     *  Initialized all on click listener
     */
    private fun setUpOnClickListener() {
        requireView().findViewById<ImageView>(R.id.imageViewPhotoOne)?.setOnClickListener {
            // Records this slot for the permission and picker callbacks. It is 0 when the slot is
            // filled, so a late permission grant does not open the picker.
            CLICK_IMAGE = if (isPhotoOne.isNullOrEmpty()) 1 else 0
            /**
             * Request storage permission
             */
            if (checkAndRequestCameraPermissions()) {
                // When permission was missing the check has just requested it and returned false;
                // the picker is then opened from onRequestPermissionsResult instead.
                if (isPhotoOne.isNullOrEmpty()) {
                    // The slot path stays null after a pick, so picking again for the same slot
                    // replaces that slot's pending part rather than adding another.
                    val startIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivityForResult(startIntent, PICK_IMAGE_GALLERY)
                } else {
                    // A filled slot is not replaced from here; the tap only reveals its delete
                    // icon.
                    requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoOne)?.visibility = View.VISIBLE
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.imageViewPhotoTwo)?.setOnClickListener {
            // Slots two to five repeat the slot-one flow with their own path, slot number and
            // delete icon.
            CLICK_IMAGE = if (isPhotoTwo.isNullOrEmpty()) 2 else 0
            if (checkAndRequestCameraPermissions()) {
                if (isPhotoTwo.isNullOrEmpty()) {
                    val startIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivityForResult(startIntent, PICK_IMAGE_GALLERY)
                } else {
                    requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoTwo)?.visibility = View.VISIBLE
                }

            }
        }

        requireView().findViewById<ImageView>(R.id.imageViewPhotoThree)?.setOnClickListener {
            CLICK_IMAGE = if (isPhotoThree.isNullOrEmpty()) 3 else 0
            if (checkAndRequestCameraPermissions()) {
                if (isPhotoThree.isNullOrEmpty()) {
                    val startIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivityForResult(startIntent, PICK_IMAGE_GALLERY)
                } else {
                    requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoThree)?.visibility = View.VISIBLE
                }

            }
        }

        requireView().findViewById<ImageView>(R.id.imageViewPhotoFour)?.setOnClickListener {
            CLICK_IMAGE = if (isPhotoFour.isNullOrEmpty()) 4 else 0
            if (checkAndRequestCameraPermissions()) {
                if (isPhotoFour.isNullOrEmpty()) {
                    val startIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivityForResult(startIntent, PICK_IMAGE_GALLERY)
                } else {
                    requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoFour)?.visibility = View.VISIBLE
                }

            }
        }

        requireView().findViewById<ImageView>(R.id.imageViewPhotoFive)?.setOnClickListener {
            CLICK_IMAGE = if (isPhotoFive.isNullOrEmpty()) 5 else 0
            if (checkAndRequestCameraPermissions()) {
                if (isPhotoFive.isNullOrEmpty()) {
                    val startIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivityForResult(startIntent, PICK_IMAGE_GALLERY)
                } else {
                    requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoFive)?.visibility = View.VISIBLE
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoOne)?.setOnClickListener {
            // Guards deletePhoto, which dereferences the slot path with !! and would throw on
            // null.
            if (!isPhotoOne.isNullOrEmpty()) {
                showConfirmationDialog(1)
            }
        }

        requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoTwo)?.setOnClickListener {
            if (!isPhotoTwo.isNullOrEmpty()) {
                showConfirmationDialog(2)
            }
        }

        requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoThree)?.setOnClickListener {
            if (!isPhotoThree.isNullOrEmpty()) {
                showConfirmationDialog(3)
            }
        }

        requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoFour)?.setOnClickListener {
            if (!isPhotoFour.isNullOrEmpty()) {
                showConfirmationDialog(4)
            }
        }

        requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoFive)?.setOnClickListener {
            if (!isPhotoFive.isNullOrEmpty()) {
                showConfirmationDialog(5)
            }
        }

        /**
         * Button update photos
         */
        requireView().findViewById<Button>(R.id.buttonUpdatePhoto)?.setOnClickListener {
            /**
             *  Hide keyboard
             */
            AppAndroidUtils.hideKeyboard(activity)

            /**
             *  Validated user all data
             */
            validatedPhotoEnterData()
        }
    }

    /**
     * The dialog is non-cancelable, so back presses and outside taps don't close it and only the
     * callbacks decide. Confirming starts deletePhoto for the given slot; cancelling only
     * dismisses the dialog.
     */
    private fun showConfirmationDialog(position: Int) {
        val dialogSaveDetails = DialogAreYouSure()

        dialogSaveDetails.isCancelable = false
        dialogSaveDetails.setCallback(object : DialogAreYouSure.Callback {
            override fun onClickSaveDetails() {
                deletePhoto(position)
            }

            override fun onCancel() {
                dialogSaveDetails.dismiss()
            }
        })
        dialogSaveDetails.show(activity!!.supportFragmentManager, null)
    }

    /**
     *  Permission
     */
    private fun checkAndRequestCameraPermissions(): Boolean {

        // Checks both READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE. If either is missing, both
        // are requested together under request code 401, which onRequestPermissionsResult matches.
        val camera_perm = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE)
        val storage_perm =
            ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val list = ArrayList<String>()

        if (storage_perm != PackageManager.PERMISSION_GRANTED || camera_perm != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (list.isNotEmpty()) {
            // Below API 23 no request is made here, and the method still returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(activity!!, list.toTypedArray(), 401)
            }
            // False tells the caller not to open the picker now; the result callback opens it once
            // permission is granted.
            return false
        }

        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 401) {
            // Only the READ_EXTERNAL_STORAGE result is examined, so the write result does not
            // affect whether the picker opens.
            var isExternalPermission = false
            var permLen = permissions.size
            for (i in 0 until permLen) {
                if (permissions[i] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        isExternalPermission = true
                    }
                }
            }

            // For example, a tap on empty slot three sets CLICK_IMAGE to 3; once the request is
            // granted, the picker opens here. A tap on a filled slot leaves 0, so nothing opens.
            if (isExternalPermission && CLICK_IMAGE in 1..5) {
                startActivityForResult(
                    Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    ), PICK_IMAGE_GALLERY
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes, a cancelled picker or missing data are ignored, and the
        // slot's pending part stays as it was.
        if (requestCode == PICK_IMAGE_GALLERY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Any exception from compressing or loading the picked image is printed and not
                // rethrown, so a bad pick does not end the screen.
                try {
                    when (CLICK_IMAGE) {
                        1, 2, 3, 4, 5 -> getFilePath(data.data, CLICK_IMAGE)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun getFilePath(imageUri: Uri?, imageNumber: Int) {
        // The picked content URI is passed as a string to the compressor, which returns a path.
        // That path is shown in the slot and, wrapped in a File, becomes the upload part.
        val compressImage = AppCompressImage.appCompressImage(activity!!, imageUri.toString())
        // The preview view is chosen by CLICK_IMAGE. onActivityResult passes the same value as
        // imageNumber, so the preview and the part land in the same slot.
        when (CLICK_IMAGE) {
            1 -> {
                requireView().findViewById<ImageView>(R.id.imageViewPhotoOne).setImageURI(Uri.parse(compressImage))
            }
            2 -> {
                requireView().findViewById<ImageView>(R.id.imageViewPhotoTwo).setImageURI(Uri.parse(compressImage))
            }
            3 -> {
                requireView().findViewById<ImageView>(R.id.imageViewPhotoThree).setImageURI(Uri.parse(compressImage))
            }
            4 -> {
                requireView().findViewById<ImageView>(R.id.imageViewPhotoFour).setImageURI(Uri.parse(compressImage))
            }
            5 -> {
                requireView().findViewById<ImageView>(R.id.imageViewPhotoFive).setImageURI(Uri.parse(compressImage))
            }
        }
        // A null path from the compressor throws here, and the catch in onActivityResult handles
        // it.
        getImageFileToUpload(File(compressImage!!), imageNumber)
    }

    private fun getImageFileToUpload(file: File, imageNumber: Int) {
        // OkHttp reads the file only when the request is written, so the compressed file must
        // still exist when the update button is pressed.
        val mFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        when (imageNumber) {
            // Every part uses the form field name file, so the server receives up to five parts
            // under one name, told apart only by order and file name.
            1 -> body1 = MultipartBody.Part.createFormData("file", file.name, mFile)
            2 -> body2 = MultipartBody.Part.createFormData("file", file.name, mFile)
            3 -> body3 = MultipartBody.Part.createFormData("file", file.name, mFile)
            4 -> body4 = MultipartBody.Part.createFormData("file", file.name, mFile)
            5 -> body5 = MultipartBody.Part.createFormData("file", file.name, mFile)
        }
    }

    private fun deletePhoto(position: Int) {
        // Positions outside 1 to 5 would leave the path empty, but the delete listeners pass only
        // 1 to 5.
        var photoUrl = ""
        when (position) {
            1 -> {
                photoUrl = isPhotoOne!!
            }
            2 -> {
                photoUrl = isPhotoTwo!!
            }
            3 -> {
                photoUrl = isPhotoThree!!
            }
            4 -> {
                photoUrl = isPhotoFour!!
            }
            5 -> {
                photoUrl = isPhotoFive!!
            }
        }
        /**
         *  Show wait dialog
         */
        showWaitDialog()

        /**
         *  Implement call back function
         */
        FenleLiaApplication.apiHelper!!.deleteUserProfilePhoto(
            object : BaseAPIHelperAuth.OnRequestComplete<CommonResponse> {
                override fun onSuccess(`object`: CommonResponse) {
                    hideWaitDialog()
                    // Returns before touching views if the fragment left the screen while the
                    // request ran, because requireView in updateDefaultPhoto throws when there is
                    // no view.
                    if (!isAdded || view == null) return

                    // After the message, callAccountAPI runs and then the slot is reset locally to
                    // the add-photo image.
                    SneakerUtils.success(
                        activity!!,
                        resources.getString(R.string.hint_photo_successfully_delete)
                    )
                    /**
                     * Update account data
                     */
                    callAccountAPI()

                    /**
                     *  Update default images call
                     */
                    updateDefaultPhoto(position)
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    // On failure the slot and its path are left untouched, so the user can retry
                    // the delete.
                    if (!isAdded) return

                    // The server's message is shown when it is present; otherwise a generic
                    // apology string is shown.
                    if (!errorMessage.isNullOrEmpty())
                        SneakerUtils.error(activity!!, errorMessage)
                    else
                        SneakerUtils.error(
                            activity!!,
                            resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                        )

                }
            }, photoUrl
        )
    }

    /**
     * Clearing the path makes the next tap on this slot open the picker. The delete icon is hidden
     * and the add-photo drawable replaces the old picture.
     */
    private fun updateDefaultPhoto(position: Int) {

        when (position) {
            1 -> {
                isPhotoOne = null

                requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoOne).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imageViewPhotoOne).setImageDrawable(
                    ContextCompat.getDrawable(activity!!, R.drawable.ic_add_photo)
                )
            }
            2 -> {
                isPhotoTwo = null
                requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoTwo).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imageViewPhotoTwo).setImageDrawable(
                    ContextCompat.getDrawable(activity!!, R.drawable.ic_add_photo)
                )
            }
            3 -> {
                isPhotoThree = null
                requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoThree).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imageViewPhotoThree).setImageDrawable(
                    ContextCompat.getDrawable(activity!!, R.drawable.ic_add_photo)
                )
            }
            4 -> {
                isPhotoFour = null
                requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoFour).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imageViewPhotoFour).setImageDrawable(
                    ContextCompat.getDrawable(activity!!, R.drawable.ic_add_photo)
                )
            }
            5 -> {
                isPhotoFive = null
                requireView().findViewById<ImageView>(R.id.imageViewDeletePhotoFive).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imageViewPhotoFive).setImageDrawable(
                    ContextCompat.getDrawable(activity!!, R.drawable.ic_add_photo)
                )
            }
        }
    }

    /**
     *  Validation function
     */
    private fun validatedPhotoEnterData() {

        // The list is cleared first so that repeated presses never send the same part twice.
        multipartImageList.clear()
        // Parts are added in slot order and empty slots are skipped. With images picked for slots
        // two and five, the list is body2 then body5.
        body1?.let { multipartImageList.add(it) }
        body2?.let { multipartImageList.add(it) }
        body3?.let { multipartImageList.add(it) }
        body4?.let { multipartImageList.add(it) }
        body5?.let { multipartImageList.add(it) }

        // Nothing has been picked: an error is shown and no request is made.
        if (multipartImageList.size == 0) {
            SneakerUtils.error(activity!!, getString(R.string.hint_please_select_profile_photo))
            return
        }

        // When no network is reported, no upload starts and the pending parts stay for a later
        // press.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            uploadService()
        }
    }

    /**
     * Implement upload service api
     */
    private fun uploadService() {
        // Both callbacks close the wait dialog before doing anything else.
        showWaitDialog()

        /**
         *  Implement call back function
         */
        FenleLiaApplication.apiHelper!!.updateProfilePictures(
            object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<UploadProfilePhotos>> {
                override fun onSuccess(`object`: ArrayList<UploadProfilePhotos>) {
                    hideWaitDialog()

                    // The pending parts are dropped before the isAdded check, so they are cleared
                    // even when the fragment is no longer attached; a new list replaces the one
                    // that was passed to the call.
                    multipartImageList = ArrayList()
                    body1 = null
                    body2 = null
                    body3 = null
                    body4 = null
                    body5 = null
                    if (!isAdded) return

                    SneakerUtils.success(
                        activity!!,
                        resources.getString(R.string.hint_profile_photo_successfully_update)
                    )

                    /**
                     * Update account data
                     */
                    callAccountAPI()
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    // On failure the pending parts are kept, so pressing update again resends the
                    // same images.
                    if (!isAdded) return

                    if (!errorMessage.isNullOrEmpty())
                        SneakerUtils.error(activity!!, errorMessage)
                    else
                        SneakerUtils.error(
                            activity!!,
                            resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                        )
                }
            }, multipartImageList
        )
    }
}
