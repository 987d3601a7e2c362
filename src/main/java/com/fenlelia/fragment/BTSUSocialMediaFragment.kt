/*
 * Shows a bottom-sheet form for the user's social media links, checks the entries and sends them
 * to the account API. The user, enums and global models are read from AppPreferenceStorage in
 * onCreate, and the click handlers are wired up in onViewCreated once the view exists. Save runs
 * validatedSocialMediaEnterData, which runs callUpdateSocialMediaAPI only if every check passes
 * and the network is available. Back and Skip hide the keyboard and dismiss without sending
 * anything.
 */
package com.fenlelia.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.fenlelia.R
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.BTBaseFragment
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.SocialMediaDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.CheckBox
import com.fenlelia.view.EditText

class BTSUSocialMediaFragment : BTBaseFragment() {

    /**
     * The enums and global models must already be stored: a null from storage makes the non-null
     * assertion throw while the fragment is being created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        user = User().stringToJson(AppPreferenceStorage.getUserModel())
        enumDTO = EnumDTO().stringToJson(AppPreferenceStorage.getEnumsModel()!!)
        globalDTO = GlobalDTO().stringToJson(AppPreferenceStorage.getGlobalModel()!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet_signup_social_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpOnClickListener()
    }

    private fun callUpdateSocialMediaAPI(socialMediaDTO: SocialMediaDTO) {
        showWaitDialog()
        FenleLiaApplication.apiHelper?.createUserSocialMedia(
            object :
                BaseAPIHelperAuth.OnRequestComplete<SocialMediaDTO> {
                // The wait dialog is hidden before the success message, and
                // callAccountAPICheckSteps runs 1000 ms later on the main thread.
                override fun onSuccess(result: SocialMediaDTO) {
                    hideWaitDialog()
                    SneakerUtils.success(mFragment!!,getString(R.string.hint_social_media_successfully_update))
                    Handler().postDelayed(
                        {
                            callAccountAPICheckSteps()
                        }, 1000
                    )
                }

                // A non-empty server message is shown as it is; a null or empty one is replaced by
                // the generic apology string.
                override fun onFailure(errorMessage: String?, errorCode: Int) {
                    hideWaitDialog()
                    if (!errorMessage.isNullOrEmpty())

                        SneakerUtils.error(
                            mFragment!!,
                            errorMessage
                        )
                    else {
                        SneakerUtils.error(
                            mFragment!!,
                            resources.getString(R.string.hint_we_apologize_for_the_inconvenience)
                        )
                    }
                }
            }, socialMediaDTO

        )
    }

    /**
     * This uses requireView, so it must run after the view is created, as onViewCreated ensures.
     */
    private fun setUpOnClickListener() {

        requireView().findViewById<ImageView>(R.id.textViewBackMed).setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            dismiss()

        }

        requireView().findViewById<Button>(R.id.buttonSkipMed).setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            dismiss()
        }

        requireView().findViewById<Button>(R.id.buttonSaveMed).setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            validatedSocialMediaEnterData()
        }
    }


    /**
     * The checks run in a fixed order (Facebook, Instagram, Twitter, LinkedIn) and stop at the
     * first failure, so only one error shows at a time. An empty field skips its check. The
     * WhatsApp field is never matched against a pattern.
     */
    private fun validatedSocialMediaEnterData() {
        val facebookUrl = requireView().findViewById<EditText>(R.id.editTextFacebook).text.toString()
        val instagramUrl = requireView().findViewById<EditText>(R.id.editTextInstagram).text.toString()
        val twitterUrl = requireView().findViewById<EditText>(R.id.editTextTwitter).text.toString()
        val lindedinUrl = requireView().findViewById<EditText>(R.id.editTextlinkedin).text.toString()
        val whatsAppUrl = requireView().findViewById<EditText>(R.id.editTextWhatsAppNumber).text.toString()

        if (facebookUrl.isNotEmpty() &&
            !Regex("((http|https)://)?(www[.])?facebook.com/.+")
                .matches(facebookUrl)
        ) {
            SneakerUtils.error(
                mFragment!!, getString(R.string.hint_invalid_facebook_profile_url)
            )
            return
        }


        if (instagramUrl.isNotEmpty() &&
            !Regex("((http|https)://)?(www[.])?instagram.com/.+")
                .matches(instagramUrl)
        ) {
            SneakerUtils.error(
                mFragment!!, getString(R.string.hint_invalid_instagram_profile_url)
            )
            return
        }

        if (twitterUrl.isNotEmpty() &&
            !Regex("((http|https)://)?(www[.])?twitter.com/.+")
                .matches(twitterUrl)
        ) {
            SneakerUtils.error(
                mFragment!!, getString(R.string.hint_invalid_twitter_profile_url)
            )
            return
        }

        if (lindedinUrl.isNotEmpty() &&
            !Regex("((http|https)://)?(www[.])?linkedin.com/.+")
                .matches(lindedinUrl)
        ) {
            SneakerUtils.error(
                mFragment!!, getString(R.string.hint_invalid_linkedin_profile_url)
            )
            return
        }

        // Empty strings are stored as they are, so a cleared field is sent as "" and not as null.
        // The checkbox only controls the showSocialMedia flag and does not count toward the field
        // check below.
        val socialMediaDTO = SocialMediaDTO()
        socialMediaDTO.facebook = facebookUrl
        socialMediaDTO.instagram = instagramUrl
        socialMediaDTO.twitter = twitterUrl
        socialMediaDTO.linkedIn = lindedinUrl
        socialMediaDTO.whatsApp = whatsAppUrl
        socialMediaDTO.showSocialMedia = requireView().findViewById<CheckBox>(R.id.checkboxVisibleToPremium).isChecked


        // At least one social media field must be filled in
        if (socialMediaDTO.facebook.isNullOrEmpty() && socialMediaDTO.instagram.isNullOrEmpty()
            && socialMediaDTO.twitter.isNullOrEmpty() && socialMediaDTO.linkedIn.isNullOrEmpty()
            && socialMediaDTO.whatsApp.isNullOrEmpty()
        ) {
            SneakerUtils.error(
                mFragment!!, getString(R.string.error_please_fill_the_form)
            )
        } else {

            // If isNetWorkAvailable returns false, no request is sent from here and the form stays
            // open.
            if (AppAndroidUtils.isNetWorkAvailable()) {


                callUpdateSocialMediaAPI(socialMediaDTO)
            }
        }
    }

}
