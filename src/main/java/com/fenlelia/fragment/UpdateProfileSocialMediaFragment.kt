/*
 * Lets the user view and edit the social media links held on the host activity's userProfileDTO,
 * then saves them to the server. Fields are filled from that profile's SocialMediaDTO. When the
 * update button is pressed, the inputs are checked and written back into the same DTO object. The
 * DTO is then sent to an update or a create call, chosen by whether it has a positive id. Both
 * network callbacks swap in the server's returned object and close the wait dialog, and on success
 * they call callAccountAPI. A watcher on the WhatsApp field clears it when its first character is
 * 0 to 5.
 */
package com.fenlelia.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fenlelia.R
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.base.UpdateProfileBaseFragment
import com.fenlelia.model.SocialMediaDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.CheckBox
import com.fenlelia.view.EditText

/**
 * The fragment keeps no copy of the data: what it shows, edits and sends is always the socialMedia
 * object on mActivity, so changes made here are visible to the activity immediately.
 */
class UpdateProfileSocialMediaFragment : UpdateProfileBaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_update_profile_social_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Thread to run set data to view with runOnUiThread.
        Thread {
            // The background thread only posts the work, so setUpDataToView still runs on the main
            // thread, after onViewCreated has returned; if activity is null at that moment, the
            // fields are left as the layout defines them.
            activity?.runOnUiThread {
                setUpDataToView()
            }
        }.start()

        //set on click listener...
        setUpOnClickListener()
    }

    /**
     * Each field reads the same socialMedia object through the null-safe chain, so a missing
     * activity, profile or socialMedia skips that read rather than throwing.
     */
    fun setUpDataToView() {
        //setUP facebook profile data to editText...
        val editTextFacebook = requireView().findViewById<EditText>(R.id.editTextFacebook)
        editTextFacebook?.setText(mActivity?.userProfileDTO?.socialMedia?.facebook)

        //setUP instagram profile data to editText...
        val editTextInstagram = requireView().findViewById<EditText>(R.id.editTextInstagram)
        editTextInstagram?.setText(mActivity?.userProfileDTO?.socialMedia?.instagram)

        //setUP twitter profile data to editText...
        val editTextTwitter = requireView().findViewById<EditText>(R.id.editTextTwitter)
        editTextTwitter?.setText(mActivity?.userProfileDTO?.socialMedia?.twitter)

        //setUP LinkedIn profile data to editText...
        val editTextLinkedIn = requireView().findViewById<EditText>(R.id.editTextlinkedin)
        editTextLinkedIn?.setText(mActivity?.userProfileDTO?.socialMedia?.linkedIn)

        //setUP WhatApp profile data to editText...
        val editTextWhatAppMobileNumber =
            requireView().findViewById<EditText>(R.id.editTextWhatsAppNumber)
        editTextWhatAppMobileNumber?.setText(mActivity?.userProfileDTO?.socialMedia?.whatsApp)

        var isVisible = mActivity?.userProfileDTO?.socialMedia?.showSocialMedia
        // The checkbox is set only when showSocialMedia is non-null, so a null value leaves its
        // layout default; this check is what makes the !! on the next line hold.
        if (isVisible != null) {
            val disableProfileDetailsAfterExpiry = requireView().findViewById<CheckBox>(R.id.checkboxVisibleToPremium)
            disableProfileDetailsAfterExpiry?.isChecked = mActivity?.userProfileDTO?.socialMedia?.showSocialMedia!!
        }
    }

    /**
     * Sends the activity's current socialMedia object, which validatedSocialMediaEnterData has
     * already filled with the new values; that method returns early when socialMedia is null, so
     * the !! argument holds when called from there.
     */
    private fun callUpdateSocialMediaAPI() {
        showWaitDialog()
        FenleLiaApplication.getApiHelper()!!.updateUserSocialMedia(
            object : BaseAPIHelperAuth.OnRequestComplete<SocialMediaDTO> {
                override fun onSuccess(`object`: SocialMediaDTO) {
                    // The server's copy replaces the local object before any UI work, and this
                    // happens even if the fragment has detached, so the activity's profile stays
                    // current.
                    mActivity?.userProfileDTO?.socialMedia = `object`
                    hideWaitDialog()
                    // activity!! would throw once the fragment is detached, so the message is
                    // shown only while attached; callAccountAPI below runs either way.
                    if (this@UpdateProfileSocialMediaFragment.isAttachedToActivity()) {
                        SneakerUtils.success(
                            activity!!,
                            getString(R.string.hint_social_media_successfully_update)
                        )
                    }
                    callAccountAPI()
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    if (this@UpdateProfileSocialMediaFragment.isAttachedToActivity()) {
                        // A null or empty server message falls back to a generic apology string.
                        if (!errorMessage.isNullOrEmpty()) {
                            SneakerUtils.error(activity!!, errorMessage)
                        } else {
                            SneakerUtils.error(
                                activity!!,
                                resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                            )
                        }
                    }

                }
            }, mActivity?.userProfileDTO?.socialMedia!!
        )
    }

    /**
     * Same flow as callUpdateSocialMediaAPI but uses createUserSocialMedia; it is chosen when the
     * record has no positive id yet. On failure, the edited values remain written in the local
     * DTO.
     */
    private fun callCreateSocialMediaAPI() {
        showWaitDialog()
        FenleLiaApplication.getApiHelper()!!.createUserSocialMedia(
            object : BaseAPIHelperAuth.OnRequestComplete<SocialMediaDTO> {
                override fun onSuccess(`object`: SocialMediaDTO) {
                    mActivity?.userProfileDTO?.socialMedia = `object`
                    hideWaitDialog()
                    if (this@UpdateProfileSocialMediaFragment.isAttachedToActivity()) {
                        SneakerUtils.success(
                            activity!!,
                            getString(R.string.hint_social_media_successfully_update)
                        )
                    }
                    callAccountAPI()
                }

                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    if (this@UpdateProfileSocialMediaFragment.isAttachedToActivity()) {
                        if (!errorMessage.isNullOrEmpty()) {
                            SneakerUtils.error(activity!!, errorMessage)
                        } else {
                            SneakerUtils.error(
                                activity!!,
                                resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                            )
                        }
                    }
                }
            }, mActivity?.userProfileDTO?.socialMedia!!
        )
    }

    private fun setUpOnClickListener() {
        //set on text change listener...
        val editTextMob = requireView().findViewById<EditText>(R.id.editTextWhatsAppNumber)
        editTextMob?.addTextChangedListener(object : TextWatcher {
            private var len = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                //single edit text...
                val editTextUpdateMobile =
                    requireView().findViewById<EditText>(R.id.editTextWhatsAppNumber)

                len = editTextUpdateMobile.text.toString().length
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {

                //single edit text...
                val editTextUpdateMobile =
                    requireView().findViewById<EditText>(R.id.editTextWhatsAppNumber)

                val pos = editTextUpdateMobile.text.toString()
                // Only a single-character field is checked. For example, typing 7 first is kept,
                // while typing 3 first is cleared at once. Pasting 3456789012 is not checked here
                // because its length is 10.
                if (pos.length == 1) {
                    when (pos) {
                        "0", "1", "2", "3", "4", "5" -> {
                            //show error...
                            updateEditTextLogin()
                            return
                        }
                    }
                }
            }
        })

        //update button on click listener...
        val buttonUpdate = requireView().findViewById<Button>(R.id.buttonUpdateMed)
        buttonUpdate?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AppAndroidUtils.hideKeyboard(activity)
                validatedSocialMediaEnterData()
            }
        })
    }

    /**
     * Called from the watcher above. setText("") fires the watcher again, but the text then has
     * length 0, so it does not trigger again.
     */
    private fun updateEditTextLogin() {
        AppAndroidUtils.hideKeyboard(activity)
        SneakerUtils.error(
            activity!!,
            getString(R.string.error_mobile_length_character)
        )

        //single edit text...
        val editTextUpdateMobile = requireView().findViewById<EditText>(R.id.editTextWhatsAppNumber)
        editTextUpdateMobile?.requestFocus()

        editTextUpdateMobile?.setText("")
    }

    /**
     * Checks run in a fixed order, and the first failure shows its own error and returns before
     * anything is written to the DTO.
     */
    private fun validatedSocialMediaEnterData() {

        //Social Media
        val facebook = requireView().findViewById<EditText>(R.id.editTextFacebook).text.toString()
        val instagram = requireView().findViewById<EditText>(R.id.editTextInstagram).text.toString()
        val twitter = requireView().findViewById<EditText>(R.id.editTextTwitter).text.toString()
        val linkedIn = requireView().findViewById<EditText>(R.id.editTextlinkedin).text.toString()
        val whatAppMobileNumber =
            requireView().findViewById<EditText>(R.id.editTextWhatsAppNumber).text.toString()

        //Check social media URl valid or not...
        if (facebook.isNotEmpty() && !facebook.matches("((http|https)://)?(www[.])?facebook.com/.+".toRegex())) {
            SneakerUtils.error(
                activity!!,
                getString(R.string.hint_invalid_facebook_profile_url)
            )
            return
        }

        if (instagram.isNotEmpty() && !instagram.matches("((http|https)://)?(www[.])?instagram.com/.+".toRegex())) {
            SneakerUtils.error(
                activity!!,
                getString(R.string.hint_invalid_instagram_profile_url)
            )
            return
        }

        if (twitter.isNotEmpty() && !twitter.matches("((http|https)://)?(www[.])?twitter.com/.+".toRegex())) {
            SneakerUtils.error(
                activity!!,
                getString(R.string.hint_invalid_twitter_profile_url)
            )
            return
        }
        if (linkedIn.isNotEmpty() && !linkedIn.matches("((http|https)://)?(www[.])?linkedin.com/.+".toRegex())) {
            SneakerUtils.error(
                activity!!,
                getString(R.string.hint_invalid_linkedin_profile_url)
            )
            return
        }

        //social media valid whatsapp number or not...
        if (whatAppMobileNumber.isNotEmpty() && whatAppMobileNumber.length != 10) {
            SneakerUtils.error(activity!!, getString(R.string.error_mobile_validate))
            return
        }

        //set text data to social media...
        mActivity?.userProfileDTO?.socialMedia?.facebook = facebook
        mActivity?.userProfileDTO?.socialMedia?.instagram = instagram
        mActivity?.userProfileDTO?.socialMedia?.twitter = twitter
        mActivity?.userProfileDTO?.socialMedia?.linkedIn = linkedIn
        mActivity?.userProfileDTO?.socialMedia?.whatsApp = whatAppMobileNumber

        val disableProfileDetailsAfterExpiry =
            requireView().findViewById<CheckBox>(R.id.checkboxVisibleToPremium)
        mActivity?.userProfileDTO?.socialMedia?.setShowSocialMedia(
            disableProfileDetailsAfterExpiry.isChecked
        )

        //read back the stored social data...
        val newFacebook = mActivity?.userProfileDTO?.socialMedia?.facebook
        val newInstagram = mActivity?.userProfileDTO?.socialMedia?.instagram
        val newTwitter = mActivity?.userProfileDTO?.socialMedia?.twitter
        val newLinkedIn = mActivity?.userProfileDTO?.socialMedia?.linkedIn
        val newWhatAppMobileNumber = mActivity?.userProfileDTO?.socialMedia?.whatsApp

        //check social media empty or not
        if (newFacebook.isNullOrEmpty() && newInstagram.isNullOrEmpty() && newTwitter.isNullOrEmpty() && newLinkedIn.isNullOrEmpty() && newWhatAppMobileNumber.isNullOrEmpty()) {
            SneakerUtils.error(activity!!, getString(R.string.error_please_fill_the_form))
            return
        } else {
            // Without a network nothing is sent and no message is shown, but the edited values
            // stay in the DTO.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                // A positive id means the record exists on the server, so it is updated. A null
                // id, or one such as 0, leads to a create.
                if (mActivity?.userProfileDTO?.socialMedia?.id != null && mActivity?.userProfileDTO?.socialMedia?.id!! > 0) {
                    callUpdateSocialMediaAPI()
                } else {
                    callCreateSocialMediaAPI()
                }
            }
        }
    }

}
