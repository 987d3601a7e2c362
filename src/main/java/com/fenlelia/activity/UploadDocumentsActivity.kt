/*
 * Lets the user pick one document image from the gallery, compress it and upload it as a multipart
 * form part. Tapping the photo checks storage permissions first, and the gallery pick starts at
 * once or after the permission callback. onActivityResult turns the chosen image into a compressed
 * file, shows a preview and keeps a ready part in body1. The upload button sends that part; on
 * success the account is fetched and saved as JSON in preferences, and the screen closes one
 * second later. Closing goes to the main activity with history cleared when the screen was opened
 * by a deep link, otherwise it just finishes with an animation.
 */
package com.fenlelia.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.fenlelia.R
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.CommonResponse
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppCompressImage
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.TextView

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UploadDocumentsActivity : AppBaseActivity() {

    companion object {
        /**
         * Request code sent with the storage permission request and matched again in
         * onRequestPermissionsResult.
         */
        const val REQUEST_ID_CAMERA_PERMISSIONS = 401
    }

    /**
     * Read from the launch extras and only used by onBackPressed to choose how the screen is left.
     */
    private var isDeepLinking = false
    /**
     * Image slot of the current pick; only slot 1 exists, set by the photo tap and checked after
     * the pick returns.
     */
    private var CLICK_IMAGE: Int = 0

    private val PICK_IMAGE_GALLERY = 2
    /**
     * Part built from the last picked image; null until a pick succeeds, and each new pick
     * replaces it.
     */
    private var body1: MultipartBody.Part? = null
    private val multipartImageList: ArrayList<MultipartBody.Part> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_document)

        val bundle = intent.extras
        // getBoolean gives false when the key is absent, but an intent with no extras at all makes
        // this throw, so the caller must always pass a bundle.
        isDeepLinking = bundle?.getBoolean("is_from_deep_linking")
            ?: throw NullPointerException()

        setUpToolBar()

        setUpOnClickListener()


    }

    private fun setUpOnClickListener() {
        findViewById<ImageView>(R.id.imageViewPhoto).setOnClickListener {
            CLICK_IMAGE = 1
            // When a permission is missing, the request is made here and the pick is launched
            // later from onRequestPermissionsResult.
            if (checkAndRequestCameraPermissions()) {
                val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(pickPhoto, PICK_IMAGE_GALLERY)
            }
        }

        findViewById<Button>(R.id.buttonUpload).setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            validatedPhotoEnterData()
        }
    }

    private fun validatedPhotoEnterData() {
        // The list is rebuilt on every tap, so repeated taps never add duplicate parts; only its
        // first entry is uploaded.
        multipartImageList.clear()

        if (body1 != null) {
            multipartImageList.add(body1!!)
        }

        if (multipartImageList.size == 0) {
            SneakerUtils.error(this, "Please select your documents first")
            return
        }

        // With no network nothing is shown and no upload is tried.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            uploadService(multipartImageList[0])
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks and other request codes are ignored; any exception from compressing or
        // reading the file is printed and body1 keeps its earlier value.
        if (requestCode == PICK_IMAGE_GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    if (CLICK_IMAGE == 1) {
                        getFilePath(data.data, CLICK_IMAGE)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun getFilePath(imageUri: Uri?, imageNumber: Int) {
        // The compressed copy's path drives both the preview and the upload; a null path makes
        // this method throw, which the caller's catch absorbs.
        var filePath: String? = AppCompressImage.appCompressImage(this, imageUri.toString())
        if (CLICK_IMAGE == 1) {
            findViewById<ImageView>(R.id.imageViewPhoto).setImageURI(Uri.parse(filePath))
            findViewById<TextView>(R.id.textViewSelectDocument).visibility = View.GONE
        }
        getImageFileToUpload(File(filePath ?: throw NullPointerException()), imageNumber)
    }

    private fun getImageFileToUpload(file: File, imageNumber: Int) {
        // Every file is sent with the generic form-data type under the part name "file".
        val reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        if (imageNumber == 1) {
            body1 = MultipartBody.Part.createFormData("file", file.name, reqFile)
        }
    }

    private fun callAccountAPI() {
        FenleLiaApplication.apiHelper!!.getAccount(object : BaseAPIHelperAuth.OnRequestComplete<User> {
            override fun onSuccess(response: User) {
                val json = Gson().toJson(response)
                AppPreferenceStorage.saveUserDetails(json)
                hideWaitDialog()
                // Leaves after 1000 ms through onBackPressed, so the deep-link rule decides where
                // the user lands.
                Handler().postDelayed({
                    onBackPressed()
                }, 1000)
            }

            // Unlike the upload failure, an empty message here shows nothing.
            override fun onFailure(message: String?, errorCode: Int) {
                hideWaitDialog()
                if (!message.isNullOrEmpty()) {
                    SneakerUtils.error(this@UploadDocumentsActivity, message)
                }
            }
        })
    }

    private fun uploadService(file: MultipartBody.Part) {
        showWaitDialog()
        FenleLiaApplication.apiHelper!!.uploadGovernmentDocuments(
            object : BaseAPIHelperAuth.OnRequestComplete<CommonResponse> {
                override fun onSuccess(response: CommonResponse) {
                    hideWaitDialog()
                    SneakerUtils.success(this@UploadDocumentsActivity, "Document successfully uploaded")
                    callAccountAPI()
                }

                // A blank server message falls back to the generic apology string, so a failed
                // upload always shows some error.
                override fun onFailure(message: String?, errorCode: Int) {
                    hideWaitDialog()
                    if (!message.isNullOrEmpty()) {
                        SneakerUtils.error(this@UploadDocumentsActivity, message)
                    } else {
                        SneakerUtils.error(
                            this@UploadDocumentsActivity,
                            resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                        )
                    }
                }
            },
            file
        )
    }


    private fun checkAndRequestCameraPermissions(): Boolean {

        val readStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val list = ArrayList<String>()

        // If either permission is missing, both are requested together.
        if (writeStorage != PackageManager.PERMISSION_GRANTED || readStorage != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (list.isNotEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(
                    this,
                    list.toTypedArray<String>(),
                    REQUEST_ID_CAMERA_PERMISSIONS
                )
            }
            // False means the pick must wait; the method returns true only when both permissions
            // are already held.
            return false
        }

        return true
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the read-storage result decides; for permissions [READ, WRITE] with results
        // [GRANTED, DENIED], the gallery still opens.
        var isAllPermission = false;
        when (requestCode) {
            REQUEST_ID_CAMERA_PERMISSIONS -> {
                if (permissions.isNotEmpty()) {
                    for (i in permissions.indices) {
                        if (permissions[i] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                isAllPermission = true
                            }
                        }
                    }
                }
                if (isAllPermission) {
                    val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(pickPhoto, PICK_IMAGE_GALLERY)
                }
            }
        }
    }


    private fun setUpToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        // The title is only set when an action bar exists after setSupportActionBar.
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
            val toolBarTitle = findViewById<TextView>(R.id.toolbarTitle)
            toolBarTitle.text = getString(R.string.hint_identity_proof)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar up arrow goes through the same back logic as the hardware back key.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // A deep-linked launch may have no screen beneath it, so the main activity is opened with
        // history cleared; otherwise this screen finishes and plays the top-to-bottom animation.
        if (isDeepLinking) {
            openMainActivityClearHistory()
        } else {
            finish()
            AppAndroidUtils.startTopToBottomAnimation(this)
        }
    }
}
