/*
 * Lets the user pick gallery images for up to five photo slots, shows each one in its slot and
 * uploads them together as multipart parts. Tapping a slot records its number in CLICK_IMAGE,
 * checks storage permissions and opens the picker; onActivityResult then sends the returned URI
 * through getFilePath, which compresses the image, previews it and stores a part in body1 to
 * body5. Save gathers the non-null parts and calls uploadService. On success, callAccountAPI
 * refreshes the stored user details and then leaves through onBackPressed. CLICK_IMAGE is shared
 * state across this cycle: it must hold the tapped slot from the picker launch until its result
 * arrives.
 */
package com.fenlelia.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.MenuItem

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.fenlelia.R
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.UploadProfilePhotos
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppCompressImage
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils

import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException

import kotlinx.android.synthetic.main.activity_upload_photos.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UploadPhotoActivity : AppBaseActivity() {

    /**
     * Request code for the picker intent; onActivityResult handles only results carrying it.
     */
    private val PICK_IMAGE_GALLERY = 2
    /**
     * Slot number from 1 to 5 of the most recent tap, 0 before any tap; read when the picker
     * returns to choose the target view and part.
     */
    private var CLICK_IMAGE = 0

    /**
     * One upload part per slot, null until an image is picked for it; picking again for the same
     * slot replaces the part.
     */
    private var body1: MultipartBody.Part? = null
    private var body2: MultipartBody.Part? = null
    private var body3: MultipartBody.Part? = null
    private var body4: MultipartBody.Part? = null
    private var body5: MultipartBody.Part? = null

    /**
     * Rebuilt from body1 to body5 in slot order on every save tap.
     */
    private var multipartImageList: ArrayList<MultipartBody.Part> = ArrayList()

    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult.
     */
    companion object {
        /**
         * permission
         */
        const val REQUEST_ID_CAMERA_PERMISSIONS = 401
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because setUpToolBar and setUpOnClickListener use
        // synthetic view references that resolve against it.
        setContentView(R.layout.activity_upload_photos)

        setUpToolBar()
        setUpOnClickListener()
    }

    private fun setUpOnClickListener() {

        // Each of the five slot listeners records its slot before anything else. If permissions
        // are missing, the picker is instead launched from onRequestPermissionsResult, which
        // relies on that recorded slot.
        imageViewPhotoOne.setOnClickListener {
            CLICK_IMAGE = 1
            if (checkAndRequestCameraPermissions()) {
                startActivityForResult(
                    Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    ), PICK_IMAGE_GALLERY
                )
            }
        }

        imageViewPhotoTwo.setOnClickListener {
            CLICK_IMAGE = 2
            if (checkAndRequestCameraPermissions()) {
                startActivityForResult(
                    Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    ), PICK_IMAGE_GALLERY
                )
            }
        }

        imageViewPhotoThree.setOnClickListener {
            CLICK_IMAGE = 3
            if (checkAndRequestCameraPermissions()) {
                startActivityForResult(
                    Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    ), PICK_IMAGE_GALLERY
                )
            }
        }

        imageViewPhotoFour.setOnClickListener {
            CLICK_IMAGE = 4
            if (checkAndRequestCameraPermissions()) {
                startActivityForResult(
                    Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    ), PICK_IMAGE_GALLERY
                )
            }
        }

        imageViewPhotoFive.setOnClickListener {
            CLICK_IMAGE = 5
            if (checkAndRequestCameraPermissions()) {
                startActivityForResult(
                    Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    ), PICK_IMAGE_GALLERY
                )
            }
        }

        buttonSavePhoto.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this@UploadPhotoActivity)
            validatedPhotoEnterData()
        }
    }

    private fun validatedPhotoEnterData() {

        // Cleared first, so repeated save taps don't add the same parts twice.
        multipartImageList.clear()

        body1?.let { multipartImageList.add(it) }
        body2?.let { multipartImageList.add(it) }
        body3?.let { multipartImageList.add(it) }
        body4?.let { multipartImageList.add(it) }
        body5?.let { multipartImageList.add(it) }

        // With no slot filled, an error is shown and no request is made.
        if (multipartImageList.size == 0) {
            SneakerUtils.error(this@UploadPhotoActivity, getString(R.string.hint_please_select_profile_photo))
            return
        }

        // When no network is available, this method sends nothing and shows no message.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            uploadService(multipartImageList)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick or a null result is ignored, so the slot keeps its previous image and
        // part.
        if (requestCode == PICK_IMAGE_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // Every branch passes the slot number unchanged, so any value from 1 to 5 reaches
                // getFilePath; 0 or any other value does nothing.
                when (CLICK_IMAGE) {
                    1 -> getFilePath(data.data, CLICK_IMAGE)
                    2 -> getFilePath(data.data, CLICK_IMAGE)
                    3 -> getFilePath(data.data, CLICK_IMAGE)
                    4 -> getFilePath(data.data, CLICK_IMAGE)
                    5 -> getFilePath(data.data, CLICK_IMAGE)
                }
            } catch (e: Exception) {
                // Failures from compression or file handling, including the null check on the
                // compressed path, end here with a generic message; the slot's earlier part stays
                // in place.
                e.printStackTrace()
                SneakerUtils.error(
                    this@UploadPhotoActivity, resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                )
            }
        }
    }

    /**
     * get image path
     */
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class)
    private fun getFilePath(imageUri: Uri?, imageNumber: Int) {
        // The compressed file's path is used both for the preview and for the upload part; a null
        // path fails at the non-null assertion below.
        val imagePath = AppCompressImage.appCompressImage(this@UploadPhotoActivity, imageUri.toString())
        //set on view
        when (CLICK_IMAGE) {
            // The view is chosen by CLICK_IMAGE while the part is chosen by imageNumber;
            // onActivityResult passes the same value for both.
            1 -> imageViewPhotoOne.setImageURI(Uri.parse(imagePath))
            2 -> imageViewPhotoTwo.setImageURI(Uri.parse(imagePath))
            3 -> imageViewPhotoThree.setImageURI(Uri.parse(imagePath))
            4 -> imageViewPhotoFour.setImageURI(Uri.parse(imagePath))
            5 -> imageViewPhotoFive.setImageURI(Uri.parse(imagePath))
        }
        getImageFileToUpload(File(imagePath!!), imageNumber)
    }

    /**
     * build the upload part for the given photo slot
     */

    private fun getImageFileToUpload(file: File, imageNumber: Int) {
        // OkHttp reads the file only when the request body is written, so the compressed file must
        // still exist when the upload runs.
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        when (imageNumber) {
            // Every slot uses the same form field name "file" with the file's own name, so the
            // request carries up to five parts under one field.
            1 -> body1 = MultipartBody.Part.createFormData("file", file.name, requestBody)
            2 -> body2 = MultipartBody.Part.createFormData("file", file.name, requestBody)
            3 -> body3 = MultipartBody.Part.createFormData("file", file.name, requestBody)
            4 -> body4 = MultipartBody.Part.createFormData("file", file.name, requestBody)
            5 -> body5 = MultipartBody.Part.createFormData("file", file.name, requestBody)
        }
    }

    /**
     * get account api working
     */

    private fun callAccountAPI() {
        // Fetches the current user after a successful upload and saves it to preferences as JSON.
        FenleLiaApplication.apiHelper!!.getAccount(object :
            BaseAPIHelperAuth.OnRequestComplete<User> {
            override fun onSuccess(`object`: User) {

                val userDetail = Gson().toJson(`object`)
                AppPreferenceStorage.saveUserDetails(userDetail)
                hideWaitDialog()
                // Waits one second before leaving; during that time the success message from
                // uploadService is still on screen.
                Handler().postDelayed({
                    onBackPressed()
                }, 1000)

            }

            // On failure, the message is shown only if it is non-empty and the screen stays open,
            // even though the photos were already uploaded.
            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(
                        this@UploadPhotoActivity,
                        errorMessage
                    )
                }
            }
        })
    }

    /**
     * upload the selected profile photos
     */

    private fun uploadService(multipartImageList: ArrayList<MultipartBody.Part>) {

        // Each callback below hides this dialog; the account fetch that follows on success runs
        // without it.
        showWaitDialog()

        FenleLiaApplication.apiHelper!!.updateProfilePictures(object :
            BaseAPIHelperAuth.OnRequestComplete<ArrayList<UploadProfilePhotos>> {
            override fun onSuccess(`object`: ArrayList<UploadProfilePhotos>) {

                hideWaitDialog()
                SneakerUtils.success(
                    this@UploadPhotoActivity,
                    resources.getString(R.string.hint_profile_photo_successfully_update)
                )

                callAccountAPI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(
                        this@UploadPhotoActivity,
                        errorMessage
                    )
                } else {
                    // A generic message is used when the server gives no error text.
                    SneakerUtils.error(
                        this@UploadPhotoActivity, resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                    )
                }
            }
        }, multipartImageList)
    }

    /**
     * check and request storage permissions
     */
    private fun checkAndRequestCameraPermissions(): Boolean {
        // Despite the method's name, only the storage read and write permissions are checked.
        val storagePermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val writePermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val listPermissionsNeeded = ArrayList<String>()
        // If either permission is missing, both are requested together.
        if (writePermission != PackageManager.PERMISSION_GRANTED || storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (listPermissionsNeeded.isNotEmpty()) {
            // Below API 23 no request is made, yet the method still returns false, so the picker
            // is not opened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val pms = listPermissionsNeeded.toTypedArray()
                ActivityCompat.requestPermissions(this, pms, REQUEST_ID_CAMERA_PERMISSIONS)
            }
            // Returning false tells the slot listener not to launch the picker now.
            return false
        }
        return true
    }

    /**
     * For permission result
     */

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_ID_CAMERA_PERMISSIONS -> {
                var shouldProceed = false
                // The picker proceeds when read permission is granted, whatever the write result;
                // it then fills the slot still stored in CLICK_IMAGE.
                for (i in permissions.indices) {
                    if (permissions[i] == Manifest.permission.READ_EXTERNAL_STORAGE && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        shouldProceed = true
                    }
                }
                if (shouldProceed) {
                    startActivityForResult(
                        Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        ), PICK_IMAGE_GALLERY
                    )
                }
            }
        }
    }

    /**
     * set up toolbar
     */

    private fun setUpToolBar() {
        // The layout's toolbar becomes the action bar; its built-in title is hidden and
        // toolbarTitle shows the text instead.
        setSupportActionBar(toolbar)
        supportActionBar?.let { ab ->
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowTitleEnabled(false)

            toolbarTitle.text = getString(R.string.hint_upload_profile_photos)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home arrow goes through onBackPressed so that a result code is set.
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {

        // Reads the "is_from_home" extra: true returns UPLOAD_PHOTO_RESULT, any other value
        // returns RESULT_CODE, each with an empty intent.
        val bInitiate = intent.extras?.getBoolean("is_from_home")

        val intent = Intent()
        if (bInitiate as Boolean) {
            setResult(AppConstants.UPLOAD_PHOTO_RESULT, intent)
        } else {
            setResult(AppConstants.RESULT_CODE, intent)
        }
        // Finishes first, then applies the top-to-bottom transition.
        finish()
        AppAndroidUtils.startTopToBottomAnimation(this@UploadPhotoActivity)
    }
}
