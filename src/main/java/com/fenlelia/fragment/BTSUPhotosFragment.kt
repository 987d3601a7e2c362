/*
 * Lets the user choose up to five profile photos from the gallery, shows each one in its own slot,
 * and uploads all chosen photos in one request. Tapping a slot records its number in CLICK_IMAGE
 * and then opens the picker, either at once or after the storage permission is granted.
 * onActivityResult passes the picked URI to getFilePath, which compresses the image, shows the
 * preview and stores a multipart part in that slot's body field. Save gathers the filled slots in
 * slot order and sends them through uploadService. Skip uploads nothing: it closes the screen and
 * opens the first unfinished profile section.
 */
package com.fenlelia.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.BTBaseFragment
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.UploadProfilePhotos
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppCompressImage
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import kotlinx.android.synthetic.main.bottom_sheet_signup_photos.*
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The picked-photo state (CLICK_IMAGE and body1 to body5) lives only in this instance's fields, so
 * it lasts only as long as the fragment object does.
 */
class BTSUPhotosFragment : BTBaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enum and global models use !!, so both must already be stored in preferences before
        // this fragment is created, or onCreate throws a NullPointerException.
        user = User().stringToJson(AppPreferenceStorage.getUserModel())
        enumDTO = EnumDTO().stringToJson(AppPreferenceStorage.getEnumsModel()!!)
        globalDTO = GlobalDTO().stringToJson(AppPreferenceStorage.getGlobalModel()!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_signup_photos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The background thread only posts setUpDataToView to the main thread, so that call runs
        // after the listeners below have been attached.
        Thread {
            activity?.runOnUiThread { setUpDataToView() }
        }.start()
        // The listeners use synthetic view references, so this must run after the view has been
        // inflated.
        setUpOnClickListener()
    }

    private fun setUpOnClickListener() {
        // Back closes the screen without uploading anything.
        textViewBackPhoto?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppAndroidUtils.hideKeyboard(activity)
                dismiss()
            }
        })
        buttonSkipPhoto?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppAndroidUtils.hideKeyboard(activity)
                dismiss()
                // The user is read again from preferences instead of using the field set in
                // onCreate, so any flags stored after onCreate are seen here.
                val user = User().stringToJson(AppPreferenceStorage.getUserModel())
                // The first false flag wins, checked in the order per, edu, fam, dsp, socialMedia.
                // For example, per=true and edu=false opens the education sheet. If all are true,
                // nothing opens. A null flag throws through !!.
                if (user.per!!.not()) {
                    (activity as MainActivity).openPersonalBottomSheet()
                } else if (user.edu!!.not()) {
                    (activity as MainActivity).openEductionBottomSheet()
                } else if (user.fam!!.not()) {
                    (activity as MainActivity).openFamilyBottomSheet()
                } else if (user.dsp!!.not()) {
                    (activity as MainActivity).openPartnerBottomSheet()
                } else if (user.socialMedia!!.not()) {
                    (activity as MainActivity).openSocialMediaBottomSheet()
                }
            }
        })
        imageViewPhotoOne?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // CLICK_IMAGE is a field, not a request-code variant, and it is set before the
                // permission check, so a picker opened after the grant fills this slot too.
                // onActivityResult reads it to decide which slot the picked image fills, so only
                // one pick can be pending at a time.
                CLICK_IMAGE = 1
                // This is true only when both storage permissions are already granted. Otherwise a
                // request is made and the picker opens later from onRequestPermissionsResult.
                if (checkAndRequestCameraPermissions()) {
                    val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(galleryIntent, PICK_IMAGE_GALLERY)
                }
            }
        })
        imageViewPhotoTwo?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CLICK_IMAGE = 2
                if (checkAndRequestCameraPermissions()) {
                    val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(galleryIntent, PICK_IMAGE_GALLERY)
                }
            }
        })
        imageViewPhotoThree?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CLICK_IMAGE = 3
                if (checkAndRequestCameraPermissions()) {
                    val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(galleryIntent, PICK_IMAGE_GALLERY)
                }
            }
        })
        imageViewPhotoFour?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CLICK_IMAGE = 4
                if (checkAndRequestCameraPermissions()) {
                    val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(galleryIntent, PICK_IMAGE_GALLERY)
                }
            }
        })
        imageViewPhotoFive?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CLICK_IMAGE = 5
                if (checkAndRequestCameraPermissions()) {
                    val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(galleryIntent, PICK_IMAGE_GALLERY)
                }
            }
        })
        buttonSavePhoto?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppAndroidUtils.hideKeyboard(activity)
                validatedPhotoEnterData()
            }
        })
    }

    private fun validatedPhotoEnterData() {
        // The list is cleared on every save, so tapping save again does not add duplicates. Empty
        // slots are skipped. For example, if slots 1 and 4 are filled, the list has two parts,
        // slot 1 first.
        multipartImageList.clear()
        if (body1 != null) multipartImageList.add(body1!!)
        if (body2 != null) multipartImageList.add(body2!!)
        if (body3 != null) multipartImageList.add(body3!!)
        if (body4 != null) multipartImageList.add(body4!!)
        if (body5 != null) multipartImageList.add(body5!!)
        // also { return } shows the error and then leaves the method, so no upload starts without
        // at least one photo.
        if (multipartImageList.size == 0) SneakerUtils.error(this, getString(R.string.hint_please_select_profile_photo)).also { return }
        // When no network is available, this method shows nothing and does not upload.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            uploadService(multipartImageList)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, a null intent or another request code is ignored. Code 2 is
        // PICK_IMAGE_GALLERY.
        if (requestCode == this.PICK_IMAGE_GALLERY && resultCode == Activity.RESULT_OK && null != data) {
            try {
                // Each branch passes CLICK_IMAGE on. Any value outside 1 to 5, such as the initial
                // 0, does nothing.
                when (CLICK_IMAGE) {
                    1 -> {
                        getFilePath(data.data, CLICK_IMAGE)
                    }
                    2 -> {
                        getFilePath(data.data, CLICK_IMAGE)
                    }
                    3 -> {
                        getFilePath(data.data, CLICK_IMAGE)
                    }
                    4 -> {
                        getFilePath(data.data, CLICK_IMAGE)
                    }
                    5 -> {
                        getFilePath(data.data, CLICK_IMAGE)
                    }
                }
            } catch (e: Exception) {
                // A failure during compression or part creation is only printed, and the slot
                // keeps its earlier part.
                e.printStackTrace()
            }
        }
    }

    private fun checkAndRequestCameraPermissions(): Boolean {
        val permissionReadExternal = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE)
        val permissionWriteExternal = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val listPermissionsNeeded = ArrayList<String>()
        // If either permission is missing, both are requested together.
        if (permissionWriteExternal != PackageManager.PERMISSION_GRANTED || permissionReadExternal != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // A runtime request is made only from API 23 up, but false is still returned, so the
            // picker does not open here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ActivityCompat.requestPermissions(activity!!, listPermissionsNeeded.toTypedArray(), REQUEST_ID_CAMERA_PERMISSIONS)
            return false
        }
        return true
    }

    /**
     * Only the READ_EXTERNAL_STORAGE grant is checked before opening the picker. CLICK_IMAGE is
     * not set here: the tap that asked for the permission already set it to its slot.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_ID_CAMERA_PERMISSIONS) {
            var storage = false
            // permissions and grantResults are parallel arrays. An interrupted request gives empty
            // arrays, so storage stays false and no picker opens.
            for (i in permissions.indices) {
                if (permissions[i] == Manifest.permission.READ_EXTERNAL_STORAGE && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    storage = true
                }
            }
            if (storage) {
                val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(i, PICK_IMAGE_GALLERY)
            }
        }
    }

    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class)
    private fun getFilePath(imageUri: Uri?, imageNumber: Int) {
        // The compressor's result is used twice: parsed as a URI for the preview, and as the file
        // path for the upload part. A null result throws at the File creation below, and
        // onActivityResult catches it.
        val resultCompressImage = AppCompressImage.appCompressImage(activity!!, imageUri.toString())
        // The preview slot is chosen by CLICK_IMAGE and the part slot by imageNumber. When called
        // from onActivityResult, the two are always equal.
        when (CLICK_IMAGE) {
            1 -> {
                imageViewPhotoOne?.setImageURI(Uri.parse(resultCompressImage))
            }
            2 -> {
                imageViewPhotoTwo?.setImageURI(Uri.parse(resultCompressImage))
            }
            3 -> {
                imageViewPhotoThree?.setImageURI(Uri.parse(resultCompressImage))
            }
            4 -> {
                imageViewPhotoFour?.setImageURI(Uri.parse(resultCompressImage))
            }
            5 -> {
                imageViewPhotoFive?.setImageURI(Uri.parse(resultCompressImage))
            }
        }
        getImageFileToUpload(File(resultCompressImage!!), imageNumber)
    }

    private fun getImageFileToUpload(file: File, imageNumber: Int) {
        // The whole compressed file becomes the request body, sent with the multipart/form-data
        // media type.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // Picking again for the same slot replaces its part. Every part uses the form field name
        // "file", so the server receives repeated fields with that one name.
        when (imageNumber) {
            1 -> {
                body1 = MultipartBody.Part.createFormData("file", file.name, requestFile)
            }
            2 -> {
                body2 = MultipartBody.Part.createFormData("file", file.name, requestFile)
            }
            3 -> {
                body3 = MultipartBody.Part.createFormData("file", file.name, requestFile)
            }
            4 -> {
                body4 = MultipartBody.Part.createFormData("file", file.name, requestFile)
            }
            5 -> {
                body5 = MultipartBody.Part.createFormData("file", file.name, requestFile)
            }
        }
    }

    private fun uploadService(bodyList: ArrayList<MultipartBody.Part>) {
        // The wait dialog opens before the request and is hidden in both callbacks.
        showWaitDialog()
        FenleLiaApplication.apiHelper?.updateProfilePictures(object : BaseAPIHelperAuth.OnRequestComplete<ArrayList<UploadProfilePhotos>> {
            override fun onSuccess(uploadedPhotos: ArrayList<UploadProfilePhotos>) {
                hideWaitDialog()
                SneakerUtils.success(mFragment!!, resources.getString(R.string.hint_profile_photo_successfully_update))
                // After a 1000 ms delay, so the success message can show first, the account steps
                // are checked.
                Handler().postDelayed({
                    callAccountAPICheckSteps()
                }, 1000L)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                // A non-empty server message is shown as it is. Otherwise the generic apology
                // string is used.
                if (errorMessage.isNullOrEmpty().not())
                    SneakerUtils.error(mFragment!!, errorMessage!!)
                else
                    SneakerUtils.error(mFragment!!, resources.getString(R.string.hint_we_apologize_for_the_inconvenience))
            }
        }, bodyList)
    }

    companion object {
        /**
         * This request code links requestPermissions to onRequestPermissionsResult.
         */
        const val REQUEST_ID_CAMERA_PERMISSIONS = 401
    }

    /**
     * The slot number (1 to 5) of the last tapped image. It is 0 until a slot is tapped.
     */
    private var CLICK_IMAGE: Int = 0
    /**
     * The request code that onActivityResult matches for gallery picks.
     */
    private val PICK_IMAGE_GALLERY = 2
    /**
     * body1 to body5 hold one part per slot, in slot order. Each stays null until an image is
     * picked for its slot.
     */
    private var body1: MultipartBody.Part? = null
    private var body2: MultipartBody.Part? = null
    private var body3: MultipartBody.Part? = null
    private var body4: MultipartBody.Part? = null
    private var body5: MultipartBody.Part? = null
    /**
     * This list is reused and refilled on every save.
     */
    private val multipartImageList = ArrayList<MultipartBody.Part>()

    /**
     * Runs on the main thread, posted from onViewCreated.
     */
    internal fun setUpDataToView() {

    }
}
