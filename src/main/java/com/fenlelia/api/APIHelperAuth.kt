/*
 * Wraps server endpoints in methods that each take an OnRequestComplete callback plus request
 * data, start a Retrofit call from getApiService() with enqueue, and return at once, so the result
 * only arrives later through that callback. Every method follows the same path: build the Call
 * with the arguments as given, attach an anonymous ResponseHandler carrying the same callback and
 * a label string, and in its onSuccess pass response.body() to onRequestComplete.onSuccess. Only
 * onSuccess is overridden here, so any other outcome is whatever ResponseHandler does with the
 * callback it was given. The single instance comes from companion init, which sets the application
 * and then calls createRestAdapter, and it must run before any call.
 */
package com.fenlelia.api

import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.AdvertisementDTO
import com.fenlelia.model.BasicDTO
import com.fenlelia.model.ChangePassword
import com.fenlelia.model.ChatHistory
import com.fenlelia.model.ChatProfileDTO
import com.fenlelia.model.CommonResponse
import com.fenlelia.model.ContactDTO
import com.fenlelia.model.ContactViewDTO
import com.fenlelia.model.DeviceDetailsDTO
import com.fenlelia.model.EductionDTO
import com.fenlelia.model.EnquiryDTO
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.FamilyDTO
import com.fenlelia.model.ForceUpdate
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.PartnerDTO
import com.fenlelia.model.PaymentDTO
import com.fenlelia.model.PlanDTO
import com.fenlelia.model.PrivateChat
import com.fenlelia.model.PrivateChatResult
import com.fenlelia.model.ProfileConnections
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.ProfileShortlist
import com.fenlelia.model.SocialMediaDTO
import com.fenlelia.model.UploadProfilePhotos
import com.fenlelia.model.User
import com.fenlelia.model.UserProfileDTO
import com.fenlelia.util.AppPreferenceStorage

import okhttp3.MultipartBody

import retrofit2.Response

/**
 * The app field this class sets and the getApiService() it calls both come from BaseAPIHelperAuth.
 * The companion's init is the path shown that calls setApplication and then createRestAdapter, in
 * that order.
 */
class APIHelperAuth : BaseAPIHelperAuth() {
    /**
     * Stores the application in the inherited app field. init calls this once, before
     * createRestAdapter, and any later call would replace app on the shared instance.
     */
    override fun setApplication(application: FenleLiaApplication) {
        app = application
    }

    /**
     * Takes no arguments beyond the callback. As with every method below, enqueue makes this
     * return before the network reply, so the GlobalDTO is only available inside
     * onRequestComplete.
     */
    fun getGlobalData(onRequestComplete: OnRequestComplete<GlobalDTO>) {
        // The second ResponseHandler argument is a label string that nothing in this class reads.
        // It is handed over together with the callback, so the handler has both.
        getApiService().getGlobalData().enqueue(object : ResponseHandler<GlobalDTO>(onRequestComplete, "getGlobalData()") {
            override fun onSuccess(response: Response<GlobalDTO>) {
                // body()!! turns a null body into a NullPointerException thrown from this
                // callback, so onRequestComplete.onSuccess only ever receives a non-null value.
                // The same holds for every onSuccess override below.
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getEnumsData(onRequestComplete: OnRequestComplete<EnumDTO>) {
        // getUserLanguage()!! is read when this method is called, not when the reply arrives. If
        // no language is stored, it throws NullPointerException before the Call is built, and the
        // callback never runs.
        getApiService().getEnumsData(AppPreferenceStorage.getUserLanguage()!!).enqueue(object : ResponseHandler<EnumDTO>(onRequestComplete, "getEnumsData()") {
            override fun onSuccess(response: Response<EnumDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    /**
     * profileId is forwarded unchanged. Nothing here checks it for blank or malformed values.
     */
    fun getUserProfileDetailsById(onRequestComplete: OnRequestComplete<UserProfileDTO>, profileId: String) {
        getApiService().getUserProfileDetailsById(profileId).enqueue(object : ResponseHandler<UserProfileDTO>(onRequestComplete, "getUserProfileDetailsById()") {
            override fun onSuccess(response: Response<UserProfileDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getCityByState(onRequestComplete: OnRequestComplete<ArrayList<String>>, string: String) {
        // string is passed unchanged as the only argument of getCityByState, and the reply is a
        // raw ArrayList<String>. An empty list still reaches onSuccess as is, because only a null
        // body is rejected.
        getApiService().getCityByState(string).enqueue(object : ResponseHandler<ArrayList<String>>(onRequestComplete, "getCityByState()") {
            override fun onSuccess(response: Response<ArrayList<String>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getCastByReligion(onRequestComplete: OnRequestComplete<ArrayList<String>>, string: String) {
        // Unlike getCityByState, this also sends the stored user language as the second argument.
        // The language is read with !! at call time, so a null stored value throws before any
        // request.
        getApiService().getCastByReligion(string, AppPreferenceStorage.getUserLanguage()!!).enqueue(object : ResponseHandler<ArrayList<String>>(onRequestComplete, "getCastByReligion()") {
            override fun onSuccess(response: Response<ArrayList<String>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    /**
     * Posts the BasicDTO and gets a BasicDTO back. What the callback receives is the instance
     * decoded from the reply, not the object the caller passed in.
     */
    fun postCreateUserGeneralProfile(onRequestComplete: OnRequestComplete<BasicDTO>, basicDTO: BasicDTO) {
        getApiService().postCreateUserProfile(basicDTO).enqueue(object : ResponseHandler<BasicDTO>(onRequestComplete, "postCreateUserGeneralProfile()") {
            override fun onSuccess(response: Response<BasicDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun putUpdateUserPersonalProfile(onRequestComplete: OnRequestComplete<BasicDTO>, basicDTO: BasicDTO) {
        // Takes the same BasicDTO type in and out as postCreateUserGeneralProfile but goes through
        // putUpdateUserPersonalProfile, so the caller decides which of the two to use. Nothing
        // here checks which one fits.
        getApiService().putUpdateUserPersonalProfile(basicDTO).enqueue(object : ResponseHandler<BasicDTO>(onRequestComplete, "putUpdateUserPersonalProfile()") {
            override fun onSuccess(response: Response<BasicDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    /**
     * All parts in the list go in a single request, however many there are, and the reply is a
     * list of UploadProfilePhotos. An empty list is still sent.
     */
    fun updateProfilePictures(onRequestComplete: OnRequestComplete<ArrayList<UploadProfilePhotos>>, file: List<MultipartBody.Part>) {
        getApiService().updateProfilePictures(file).enqueue(object : ResponseHandler<ArrayList<UploadProfilePhotos>>(onRequestComplete, "updateProfilePictures()") {
            override fun onSuccess(response: Response<ArrayList<UploadProfilePhotos>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    /**
     * Takes one MultipartBody.Part, whereas updateProfilePictures takes a list. It replies with a
     * CommonResponse rather than with the uploaded data.
     */
    fun uploadGovernmentDocuments(onRequestComplete: OnRequestComplete<CommonResponse>, file: MultipartBody.Part) {
        getApiService().uploadGovernmentDocuments(file).enqueue(object : ResponseHandler<CommonResponse>(onRequestComplete, "uploadGovernmentDocuments()") {
            override fun onSuccess(response: Response<CommonResponse>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    /**
     * The education, family, partner and social media sections below each come as a create and
     * update pair with the same DTO type in and out. Within each pair, only the service method
     * that receives the DTO differs.
     */
    fun createUserEductionProfile(onRequestComplete: OnRequestComplete<EductionDTO>, eductionDTO: EductionDTO) {
        getApiService().createUserEductionProfile(eductionDTO).enqueue(object : ResponseHandler<EductionDTO>(onRequestComplete, "createUserEductionProfile()") {
            override fun onSuccess(response: Response<EductionDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun updateUserEductionProfile(onRequestComplete: OnRequestComplete<EductionDTO>, eductionDTO: EductionDTO) {
        // Identical to createUserEductionProfile except for the service method. Nothing here
        // guards against calling this before a create.
        getApiService().updateUserEductionProfile(eductionDTO).enqueue(object : ResponseHandler<EductionDTO>(onRequestComplete, "updateUserEductionProfile()") {
            override fun onSuccess(response: Response<EductionDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    /**
     * Same shape as the education pair, with FamilyDTO sent and returned.
     */
    fun createUserFamilyProfile(onRequestComplete: OnRequestComplete<FamilyDTO>, familyDTO: FamilyDTO) {
        getApiService().createUserFamilyProfile(familyDTO).enqueue(object : ResponseHandler<FamilyDTO>(onRequestComplete, "createUserFamilyProfile()") {
            override fun onSuccess(response: Response<FamilyDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun updateUserFamilyProfile(onRequestComplete: OnRequestComplete<FamilyDTO>, familyDTO: FamilyDTO) {
        getApiService().updateUserFamilyProfile(familyDTO).enqueue(object : ResponseHandler<FamilyDTO>(onRequestComplete, "updateUserFamilyProfile()") {
            override fun onSuccess(response: Response<FamilyDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    /**
     * The partner pair repeats the pattern, taking a PartnerDTO named partner.
     */
    fun createUserPartnerProfile(onRequestComplete: OnRequestComplete<PartnerDTO>, partner: PartnerDTO) {
        getApiService().createUserPartnerProfile(partner).enqueue(object : ResponseHandler<PartnerDTO>(onRequestComplete, "createUserPartnerProfile()") {
            override fun onSuccess(response: Response<PartnerDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun updateUserPartnerProfile(onRequestComplete: OnRequestComplete<PartnerDTO>, partner: PartnerDTO) {
        getApiService().updateUserPartnerProfile(partner).enqueue(object : ResponseHandler<PartnerDTO>(onRequestComplete, "updateUserPartnerProfile()") {
            override fun onSuccess(response: Response<PartnerDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun createUserSocialMedia(onRequestComplete: OnRequestComplete<SocialMediaDTO>, socialMediaDTO: SocialMediaDTO) {
        // Calls createSocialMedia on the service. The returned SocialMediaDTO is the server's
        // copy, not the argument.
        getApiService().createSocialMedia(socialMediaDTO).enqueue(object : ResponseHandler<SocialMediaDTO>(onRequestComplete, "CreateUserSocialMedia()") {
            override fun onSuccess(response: Response<SocialMediaDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun updateUserSocialMedia(onRequestComplete: OnRequestComplete<SocialMediaDTO>, socialMediaDTO: SocialMediaDTO) {
        // Counterpart of createUserSocialMedia; the DTO goes to updateSocialMedia instead.
        getApiService().updateSocialMedia(socialMediaDTO).enqueue(object : ResponseHandler<SocialMediaDTO>(onRequestComplete, "UpdateUserSocialMedia()") {
            override fun onSuccess(response: Response<SocialMediaDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    //***** home api calls Start *****//

    fun getAds(onRequestComplete: OnRequestComplete<ArrayList<AdvertisementDTO>>, page: Int, size: Int) {
        // page and size are forwarded unchanged, with no check for zero or negative values. Each
        // call returns only the list the server sends for that pair.
        getApiService().getAds(page, size).enqueue(object : ResponseHandler<ArrayList<AdvertisementDTO>>(onRequestComplete, "getAds()") {
            override fun onSuccess(response: Response<ArrayList<AdvertisementDTO>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    /**
     * order is passed as a raw string, so its accepted values are whatever the service method
     * accepts. The page, size, order trio repeats across the profile list calls below in that same
     * order.
     */
    fun getBestMatchesProfiles(onRequestComplete: OnRequestComplete<ArrayList<ProfileDTO>>, page: Int, size: Int, order: String) {
        getApiService().getBestMatchesProfiles(page, size, order).enqueue(object : ResponseHandler<ArrayList<ProfileDTO>>(onRequestComplete, "getBestMatchesProfiles()") {
            override fun onSuccess(response: Response<ArrayList<ProfileDTO>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getRecentJoinedProfiles(onRequestComplete: OnRequestComplete<ArrayList<ProfileDTO>>, page: Int, size: Int, order: String) {
        // Same paging trio as getBestMatchesProfiles, sent to getRecentJoinProfiles on the
        // service.
        getApiService().getRecentJoinProfiles(page, size, order).enqueue(object : ResponseHandler<ArrayList<ProfileDTO>>(onRequestComplete, "getRecentJoinedProfiles()") {
            override fun onSuccess(response: Response<ArrayList<ProfileDTO>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    /**
     * All thirteen filters go positionally, in this exact order, to getMatchesSearch. Reordering
     * parameters in either signature without the other would quietly swap values of the same type;
     * for example, minHeight and maxHeight are both String, and minAge and maxAge are both Int.
     */
    fun getMatchesSearch(onRequestComplete: OnRequestComplete<ArrayList<ProfileDTO>>, maritalStatus: String, education: String, currentState: String, currentCity: String, belongsState: String, belongsCity: String, minAge: Int, maxAge: Int, minHeight: String, maxHeight: String, page: Int, size: Int, order: String) {
        getApiService().getMatchesSearch(maritalStatus, education, currentState, currentCity, belongsState, belongsCity, minAge, maxAge, minHeight, maxHeight, page, size, order).enqueue(object : ResponseHandler<ArrayList<ProfileDTO>>(onRequestComplete, "getMatchesSearch()") {
            override fun onSuccess(response: Response<ArrayList<ProfileDTO>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getMatchesProfilesFilterBy(onRequestComplete: OnRequestComplete<ArrayList<ProfileDTO>>, page: Int, size: Int, order: String, filter: String) {
        // Adds a filter string after order. The service call receives page, size, order, filter in
        // that sequence.
        getApiService().getMatchesProfilesFilterBy(page, size, order, filter).enqueue(object : ResponseHandler<ArrayList<ProfileDTO>>(onRequestComplete, "getMatchesProfilesFilterBy()") {
            override fun onSuccess(response: Response<ArrayList<ProfileDTO>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getPlans(onRequestComplete: OnRequestComplete<ArrayList<PlanDTO>>, page: Int, size: Int) {
        // This is the paged plan list; getAllPlans further down fetches plans without sending page
        // or size.
        getApiService().getPlans(page, size).enqueue(object : ResponseHandler<ArrayList<PlanDTO>>(onRequestComplete, "getPlans()") {
            override fun onSuccess(response: Response<ArrayList<PlanDTO>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }
    //***** home api calls End *****//

    //***** connections api calls Start *****//

    fun getRequestsProfiles(onRequestComplete: OnRequestComplete<ArrayList<ProfileDTO>>, page: Int, size: Int, order: String) {
        // This and the five list calls after it, through getConnectionsRejectedProfiles, share one
        // shape. page, size and order go through unchanged, and each returns an
        // ArrayList<ProfileDTO>; only the service method differs.
        getApiService().getRequestsProfiles(page, size, order).enqueue(object : ResponseHandler<ArrayList<ProfileDTO>>(onRequestComplete, "getRequestsProfiles()") {
            override fun onSuccess(response: Response<ArrayList<ProfileDTO>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getShortListProfiles(onRequestComplete: OnRequestComplete<ArrayList<ProfileDTO>>, page: Int, size: Int, order: String) {
        // Shortlisted profiles come back as the same ProfileDTO list type as the other connection
        // lists.
        getApiService().getShortListProfiles(page, size, order).enqueue(object : ResponseHandler<ArrayList<ProfileDTO>>(onRequestComplete, "getShortListProfiles()") {
            override fun onSuccess(response: Response<ArrayList<ProfileDTO>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getConnectedProfiles(onRequestComplete: OnRequestComplete<ArrayList<ProfileDTO>>, page: Int, size: Int, order: String) {
        // Connected profiles, fetched with the same page, size, order trio.
        getApiService().getConnectedProfiles(page, size, order).enqueue(object : ResponseHandler<ArrayList<ProfileDTO>>(onRequestComplete, "getConnectedProfiles()") {
            override fun onSuccess(response: Response<ArrayList<ProfileDTO>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getProfilesViewedBy(onRequestComplete: OnRequestComplete<ArrayList<ProfileDTO>>, page: Int, size: Int, order: String) {
        // Forwards the trio to getProfilesViewedBy with no extra filtering on the result.
        getApiService().getProfilesViewedBy(page, size, order).enqueue(object : ResponseHandler<ArrayList<ProfileDTO>>(onRequestComplete, "GetProfilesViewedBy()") {
            override fun onSuccess(response: Response<ArrayList<ProfileDTO>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getAllRequestSentProfiles(onRequestComplete: OnRequestComplete<ArrayList<ProfileDTO>>, page: Int, size: Int, order: String) {
        // The service method called is getAllRequestSent, and the result list is passed to the
        // callback untouched.
        getApiService().getAllRequestSent(page, size, order).enqueue(object : ResponseHandler<ArrayList<ProfileDTO>>(onRequestComplete, "getAllRequestSent()") {
            override fun onSuccess(response: Response<ArrayList<ProfileDTO>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getConnectionsRejectedProfiles(onRequestComplete: OnRequestComplete<ArrayList<ProfileDTO>>, page: Int, size: Int, order: String) {
        // Calls getConnectionsRejected on the service, with the same arguments and result type as
        // the other connection lists.
        getApiService().getConnectionsRejected(page, size, order).enqueue(object : ResponseHandler<ArrayList<ProfileDTO>>(onRequestComplete, "getAllRequestSent()") {
            override fun onSuccess(response: Response<ArrayList<ProfileDTO>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    /**
     * Returns the User account record, while getMyProfile returns a UserProfileDTO. They are two
     * separate calls with no arguments, and nothing here combines them.
     */
    fun getAccount(onRequestComplete: OnRequestComplete<User>) {
        getApiService().getAccount().enqueue(object : ResponseHandler<User>(onRequestComplete, "getAccount()") {
            override fun onSuccess(response: Response<User>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    /**
     * Same result type as getUserProfileDetailsById, but no id is sent.
     */
    fun getMyProfile(onRequestComplete: OnRequestComplete<UserProfileDTO>) {
        getApiService().getMyProfile().enqueue(object : ResponseHandler<UserProfileDTO>(onRequestComplete, "getMyProfile()") {
            override fun onSuccess(response: Response<UserProfileDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }
    //***** connections api calls End *****//


    fun deleteUserProfilePhoto(onRequestComplete: OnRequestComplete<CommonResponse>, photoUrl: String) {
        // photoUrl is the only value sent, so the photo is identified by its URL string. The reply
        // is a CommonResponse, not an updated photo list.
        getApiService().deleteUserProfilePhoto(photoUrl).enqueue(object : ResponseHandler<CommonResponse>(onRequestComplete, "deleteUserProfilePhoto()") {
            override fun onSuccess(response: Response<CommonResponse>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }


    /**
     * Sends a whole ProfileConnections object, while acceptConnections, rejectConnections and
     * deleteConnectionsRequest send only a profileId string. All four reply with
     * ProfileConnections.
     */
    fun createConnections(onRequestComplete: OnRequestComplete<ProfileConnections>, profileConnections: ProfileConnections) {
        getApiService().createConnections(profileConnections).enqueue(object : ResponseHandler<ProfileConnections>(onRequestComplete, "createConnections()") {
            override fun onSuccess(response: Response<ProfileConnections>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun acceptConnections(onRequestComplete: OnRequestComplete<ProfileConnections>, profileId: String) {
        // profileId goes unchanged to acceptConnections, with no check for blank values here.
        getApiService().acceptConnections(profileId).enqueue(object : ResponseHandler<ProfileConnections>(onRequestComplete, "acceptConnections()") {
            override fun onSuccess(response: Response<ProfileConnections>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun rejectConnections(onRequestComplete: OnRequestComplete<ProfileConnections>, profileId: String) {
        // Mirrors acceptConnections, with the id sent to rejectConnections.
        getApiService().rejectConnections(profileId).enqueue(object : ResponseHandler<ProfileConnections>(onRequestComplete, "rejectConnections()") {
            override fun onSuccess(response: Response<ProfileConnections>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun deleteConnectionsRequest(onRequestComplete: OnRequestComplete<ProfileConnections>, profileId: String) {
        // Same profileId-in, ProfileConnections-out shape, using deleteConnectionsRequest.
        getApiService().deleteConnectionsRequest(profileId).enqueue(object : ResponseHandler<ProfileConnections>(onRequestComplete, "deleteConnectionsRequest()") {
            override fun onSuccess(response: Response<ProfileConnections>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    /**
     * shortlistProfile and removeShortlist both send the full ProfileShortlist and get one back;
     * they differ only in the service method.
     */
    fun shortlistProfile(onRequestComplete: OnRequestComplete<ProfileShortlist>, profileShortlist: ProfileShortlist) {
        getApiService().shortlistProfile(profileShortlist).enqueue(object : ResponseHandler<ProfileShortlist>(onRequestComplete, "shortlistProfile()") {
            override fun onSuccess(response: Response<ProfileShortlist>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun removeShortlist(onRequestComplete: OnRequestComplete<ProfileShortlist>, profileShortlist: ProfileShortlist) {
        // The service method here is removeShortlistProfile. The ProfileShortlist passed in is not
        // changed by this method.
        getApiService().removeShortlistProfile(profileShortlist).enqueue(object : ResponseHandler<ProfileShortlist>(onRequestComplete, "removeShortlist()") {
            override fun onSuccess(response: Response<ProfileShortlist>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    /**
     * The ChangePassword object is sent as given, with no field checks here, and the result is
     * only a CommonResponse.
     */
    fun postChangePassword(onRequestComplete: OnRequestComplete<CommonResponse>, changePassword: ChangePassword) {
        getApiService().postChangePassword(changePassword).enqueue(object : ResponseHandler<CommonResponse>(onRequestComplete, "postChangePassword()") {
            override fun onSuccess(response: Response<CommonResponse>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun createEnquiry(onRequestComplete: OnRequestComplete<EnquiryDTO>, enquiryDTO: EnquiryDTO) {
        // Posts the EnquiryDTO and returns the server's EnquiryDTO through the callback.
        getApiService().createEnquiry(enquiryDTO).enqueue(object : ResponseHandler<EnquiryDTO>(onRequestComplete, "createEnquiry()") {
            override fun onSuccess(response: Response<EnquiryDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getAllPlans(onRequestComplete: OnRequestComplete<ArrayList<PlanDTO>>) {
        // Unpaged counterpart of getPlans: no page or size is sent, and the reply is a single
        // list.
        getApiService().getAllPlans().enqueue(object : ResponseHandler<ArrayList<PlanDTO>>(onRequestComplete, "getAllPlans()") {
            override fun onSuccess(response: Response<ArrayList<PlanDTO>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun createPayment(onRequestComplete: OnRequestComplete<PaymentDTO>, planId: Long?) {
        // planId is nullable in the signature but is forced with !! before the Call is built. A
        // null planId therefore throws NullPointerException on the caller's thread, and no request
        // is sent and no callback runs.
        getApiService().createPayments(planId!!).enqueue(object : ResponseHandler<PaymentDTO>(onRequestComplete, "createPayment()") {
            override fun onSuccess(response: Response<PaymentDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun paymentsAuthorize(onRequestComplete: OnRequestComplete<PaymentDTO>, paymentDTO: PaymentDTO) {
        // Every payment call in this class replies with a PaymentDTO. This is the only one that
        // sends a whole PaymentDTO rather than ids.
        getApiService().paymentsAuthorize(paymentDTO).enqueue(object : ResponseHandler<PaymentDTO>(onRequestComplete, "PaymentsAuthorize()") {
            override fun onSuccess(response: Response<PaymentDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun createDeviceDetails(onRequestComplete: OnRequestComplete<DeviceDetailsDTO>, deviceDetailsDTO: DeviceDetailsDTO) {
        // Posts the DeviceDetailsDTO and hands the reply of the same type to the callback.
        getApiService().createDeviceDetails(deviceDetailsDTO).enqueue(object : ResponseHandler<DeviceDetailsDTO>(onRequestComplete, "createDeviceDetails()") {
            override fun onSuccess(response: Response<DeviceDetailsDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getLatestVersion(onRequestComplete: OnRequestComplete<ForceUpdate>) {
        // Takes no arguments. Any comparison of the returned ForceUpdate with the installed app is
        // left to the callback.
        getApiService().getLatestVersion().enqueue(object : ResponseHandler<ForceUpdate>(onRequestComplete, "getLatestVersion()") {
            override fun onSuccess(response: Response<ForceUpdate>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getLogout(onRequestComplete: OnRequestComplete<CommonResponse>) {
        // Only the server call is made here. Nothing stored locally, such as AppPreferenceStorage
        // values, is cleared by this method.
        getApiService().getLogout().enqueue(object : ResponseHandler<CommonResponse>(onRequestComplete, "getLogout()") {
            override fun onSuccess(response: Response<CommonResponse>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun putConnectionEstablishedAPI(onRequestComplete: OnRequestComplete<PrivateChatResult>, privateChat: PrivateChat) {
        // Sends a PrivateChat but receives a different type, PrivateChatResult.
        getApiService().putConnectionEstablishedAPI(privateChat).enqueue(object : ResponseHandler<PrivateChatResult>(onRequestComplete, "PutConnectionEstablishedAPI()") {
            override fun onSuccess(response: Response<PrivateChatResult>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getUserChatHistory(onRequestComplete: OnRequestComplete<ArrayList<ChatHistory>>, uuid: String, page: Int, size: Int) {
        // Here an identifier, uuid, comes before page and size, and no order is sent, unlike the
        // profile list calls.
        getApiService().getUserChatHistory(uuid, page, size).enqueue(object : ResponseHandler<ArrayList<ChatHistory>>(onRequestComplete, "getUserChatHistory()") {
            override fun onSuccess(response: Response<ArrayList<ChatHistory>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getChatProfilesList(onRequestComplete: OnRequestComplete<ArrayList<ChatProfileDTO>>, page: Int, size: Int, order: String) {
        // Uses the same paging trio as the profile lists, but the elements are ChatProfileDTO.
        getApiService().getChatProfilesList(page, size, order).enqueue(object : ResponseHandler<ArrayList<ChatProfileDTO>>(onRequestComplete, "GetChatProfilesList()") {
            override fun onSuccess(response: Response<ArrayList<ChatProfileDTO>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getOnlineProfilesList(onRequestComplete: OnRequestComplete<ArrayList<ChatProfileDTO>>, page: Int, size: Int, order: String) {
        // Identical in shape to getChatProfilesList; only the service method,
        // getOnlineProfilesList, differs.
        getApiService().getOnlineProfilesList(page, size, order).enqueue(object : ResponseHandler<ArrayList<ChatProfileDTO>>(onRequestComplete, "GetOnlineProfilesList()") {
            override fun onSuccess(response: Response<ArrayList<ChatProfileDTO>>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun postSaveBulkContacts(onRequestComplete: OnRequestComplete<CommonResponse>, contactList: ArrayList<ContactDTO>) {
        // The whole contact list goes in one request body, however long it is. An empty list is
        // still sent, and the reply is a single CommonResponse.
        getApiService().postSaveBulkContacts(contactList).enqueue(object : ResponseHandler<CommonResponse>(onRequestComplete, "PostSaveBulkContacts()") {
            override fun onSuccess(response: Response<CommonResponse>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun createPaymentOrder(onRequestComplete: OnRequestComplete<PaymentDTO>, paymentId: String?) {
        // Takes a String paymentId, whereas createPayment takes a Long planId. Both force their
        // argument with !!, so null input throws before any request.
        getApiService().createPaymentOrder(paymentId!!).enqueue(object : ResponseHandler<PaymentDTO>(onRequestComplete, "applyCouponCode()") {
            override fun onSuccess(response: Response<PaymentDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun applyCouponCode(onRequestComplete: OnRequestComplete<PaymentDTO>, paymentId: String?, promocode: String?) {
        // Both paymentId and promocode are forced with !!, and they are evaluated left to right.
        // With paymentId null, the exception comes from paymentId, and promocode is never checked.
        getApiService().applyCouponCode(paymentId!!, promocode!!).enqueue(object : ResponseHandler<PaymentDTO>(onRequestComplete, "applyCouponCode()") {
            override fun onSuccess(response: Response<PaymentDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun removeCouponCode(onRequestComplete: OnRequestComplete<PaymentDTO>, paymentId: String?, promocode: String?) {
        // Same arguments in the same order as applyCouponCode, with the same null behaviour, sent
        // to removeCouponCode.
        getApiService().removeCouponCode(paymentId!!, promocode!!).enqueue(object : ResponseHandler<PaymentDTO>(onRequestComplete, "removeCouponCode()") {
            override fun onSuccess(response: Response<PaymentDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    fun getContactDetailsById(onRequestComplete: OnRequestComplete<ContactViewDTO>, contactViewDTO: ContactViewDTO) {
        // A ContactViewDTO is both sent and returned. The caller's object is not updated; the
        // reply arrives as a separate instance.
        getApiService().getContactDetailsById(contactViewDTO).enqueue(object : ResponseHandler<ContactViewDTO>(onRequestComplete, "getContactDetails()") {
            override fun onSuccess(response: Response<ContactViewDTO>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    /**
     * Only the server is updated here. AppPreferenceStorage.getUserLanguage() is not changed by this
     * method, so getEnumsData and getCastByReligion keep sending the stored value until it is
     * changed elsewhere.
     */
    fun putChangeLanguage(onRequestComplete: OnRequestComplete<CommonResponse>, langKey: String?) {
        // langKey is forced with !! before the request, so a null key throws, nothing reaches the
        // server, and the callback never runs.
        getApiService().putChangeLanguage(langKey!!).enqueue(object : ResponseHandler<CommonResponse>(onRequestComplete, "putChangeLanguage()") {
            override fun onSuccess(response: Response<CommonResponse>) {
                onRequestComplete.onSuccess(response.body()!!)
            }
        })
    }

    /**
     * Keeps the one shared APIHelperAuth. instance stays null until init runs, and nothing here
     * resets it.
     */
    companion object {
        private var instance: APIHelperAuth? = null

        @Synchronized
        fun init(app: FenleLiaApplication): APIHelperAuth {
            // Only the first call builds the instance. A later call with another
            // FenleLiaApplication returns the existing one and ignores its app argument.
            if (instance == null) {
                instance = APIHelperAuth()
                // setApplication runs before createRestAdapter, so app is already assigned when
                // createRestAdapter is called.
                instance!!.setApplication(app)
                instance!!.createRestAdapter()
            }
            // After the branch, instance is non-null either way, so this !! never throws.
            return instance!!
        }
    }
}
