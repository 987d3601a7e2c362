/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface, with one method per
 * request, so a Retrofit instance can build an implementation from the annotations. Each method
 * only returns a Call, and nothing goes over the network until the caller runs execute or enqueue
 * on it; each Call can run only once. Paths have no leading slash, so they resolve against the
 * base URL given to the Retrofit instance. @Path values are URL-encoded into the path, @Query
 * values are appended to the query string, and @Body objects go through whatever converter that
 * instance registers.
 */
package com.fenlelia.api

import com.fenlelia.model.AdvertisementDTO
import com.fenlelia.model.Authenticate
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
import com.fenlelia.model.Login
import com.fenlelia.model.PartnerDTO
import com.fenlelia.model.PaymentDTO
import com.fenlelia.model.PlanDTO
import com.fenlelia.model.PrivateChat
import com.fenlelia.model.PrivateChatResult
import com.fenlelia.model.ProfileConnections
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.ProfileShortlist
import com.fenlelia.model.SignUp
import com.fenlelia.model.SocialMediaDTO
import com.fenlelia.model.UploadProfilePhotos
import com.fenlelia.model.User
import com.fenlelia.model.UserProfileDTO
import com.fenlelia.model.VendorDTO

import java.util.ArrayList

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit implements this at runtime, and since the interface holds no state, one generated
 * instance can serve every caller.
 */
interface ApiInterface {

    @GET("global")
    fun getGlobalData(): Call<GlobalDTO>

    @GET("open/enmus")
    fun getEnumsData(@Query("langKey") langKey: String): Call<EnumDTO>

    /**
     * The plan id is the whole request body rather than a field in it, so how it is encoded
     * depends on what the converter does with a bare Long.
     */
    @POST("payments")
    fun createPayments(@Body planId: Long): Call<PaymentDTO>

    @POST("payments/authorize")
    fun paymentsAuthorize(@Body paymentDTO: PaymentDTO): Call<PaymentDTO>

    /**
     * paymentId is substituted into the path segment, and both coupon endpoints below use the same
     * path key.
     */
    @PUT("payments/order/{payment_id}")
    fun createPaymentOrder(@Path("payment_id") paymentId: String): Call<PaymentDTO>

    /**
     * The coupon goes in the query string even on PUT, so applyCouponCode("p1", "SAVE") requests
     * payments/apply/coupon/p1?coupon=SAVE.
     */
    @PUT("payments/apply/coupon/{payment_id}")
    fun applyCouponCode(
        @Path("payment_id") paymentId: String, @Query("coupon") coupon: String
    ): Call<PaymentDTO>

    /**
     * This takes the same coupon key as apply, so the caller must pass the code to remove as well
     * as the payment id.
     */
    @PUT("payments/remove/coupon/{payment_id}")
    fun removeCouponCode(
        @Path("payment_id") paymentId: String, @Query("coupon") coupon: String
    ): Call<PaymentDTO>

    // Get the list of casts based on the religion selection
    @GET("open/casts/{religion}")
    fun getCastByReligion(
        @Path("religion") religion: String, @Query("langKey") langKey: String
    ): Call<ArrayList<String>>

    // Get the list of religions
    @GET("open/religions")
    fun getReligions(@Query("langKey") langKey: String): Call<ArrayList<String>>

    // Get the list of cities based on the state
    @GET("cities/{state}")
    fun getCityByState(@Path("state") state: String): Call<ArrayList<String>>

    // Login API
    @POST("authenticate")
    fun postLogin(@Body login: Login): Call<Authenticate>

    // Get current user information
    @GET("account")
    fun getAccount(): Call<User>

    // Get logged in users profile account info
    @GET("user/profile")
    fun getMyProfile(): Call<UserProfileDTO>

    // Logout API
    @POST("account/logout")
    fun getLogout(): Call<CommonResponse>

    //Register API
    @POST("register")
    fun postRegister(@Body signUp: SignUp): Call<CommonResponse>

    /**
     * The trailing slash stays in the request path, so the URL ends in otp/resend/?mobile=
     * followed by the number.
     */
    @POST("otp/resend/")
    fun postResendOTP(@Query("mobile") mobileNumber: String): Call<CommonResponse>

    // OTP verify API
    @POST("otp/verify/")
    fun postOTPVerify(
        @Query("mobile") mobileNumber: String, @Query("otp") otp: String
    ): Call<CommonResponse>

    // FORGOT PASSWORD API
    @POST("account/reset-password/mobile/init/{hashKey}")
    fun postResetPasswordOTP(
        @Body mobile: Long, @Path("hashKey") hashKey: String
    ): Call<Void>

    /**
     * With Call<Void>, Retrofit discards any response body, so success can only be read from the
     * response status.
     */
    @POST("account/reset-password/mobile/finish")
    fun postResetPassword(@Body changePassword: ChangePassword): Call<Void>

    //Change Language
    @PUT("users/language")
    fun putChangeLanguage(@Query("langkey") langkey: String): Call<CommonResponse>

    /**
     * This uses the same ChangePassword body as the reset finish call, but it expects a
     * CommonResponse back instead of no body.
     */
    @POST("account/change-password")
    fun postChangePassword(@Body changePassword: ChangePassword): Call<CommonResponse>

    /**
     * PUT updates and POST creates on the same profiles path, and both send and return the
     * BasicDTO shape.
     */
    @PUT("profiles")
    fun putUpdateUserPersonalProfile(@Body basic: BasicDTO): Call<BasicDTO>

    @POST("profiles")
    fun postCreateUserProfile(@Body basic: BasicDTO): Call<BasicDTO>

    /**
     * profileId is a String path segment, so Retrofit encodes any characters that need escaping
     * before inserting it.
     */
    @GET("user/profiles/{profileId}")
    fun getUserProfileDetailsById(@Path("profileId") profileId: String): Call<UserProfileDTO>

    /**
     * The PUT update and POST create pairing repeats for the education, family, partner and social
     * media details below, each with matching request and response types.
     */
    @PUT("educational-details")
    fun updateUserEductionProfile(@Body eduction: EductionDTO): Call<EductionDTO>

    @POST("educational-details")
    fun createUserEductionProfile(@Body eduction: EductionDTO): Call<EductionDTO>

    @PUT("family-details")
    fun updateUserFamilyProfile(@Body familyDTO: FamilyDTO): Call<FamilyDTO>

    @POST("family-details")
    fun createUserFamilyProfile(@Body familyDTO: FamilyDTO): Call<FamilyDTO>

    @POST("desired-patners")
    fun createUserPartnerProfile(@Body partnerDTO: PartnerDTO): Call<PartnerDTO>

    @PUT("desired-patners")
    fun updateUserPartnerProfile(@Body partnerDTO: PartnerDTO): Call<PartnerDTO>

    @POST("social-medias")
    fun createSocialMedia(@Body socialMediaDTO: SocialMediaDTO): Call<SocialMediaDTO>

    @PUT("social-medias")
    fun updateSocialMedia(@Body socialMediaDTO: SocialMediaDTO): Call<SocialMediaDTO>

    /**
     * The caller builds the single MultipartBody.Part, including its form field name and file
     * name.
     */
    @Multipart
    @POST("upload/photo")
    fun updateProfilePicture(
        @Part file: MultipartBody.Part
    ): Call<UploadProfilePhotos>

    /**
     * Each element of the list becomes its own part of one multipart request, and the response is
     * a list of UploadProfilePhotos.
     */
    @Multipart
    @POST("upload/photos")
    fun updateProfilePictures(
        @Part file: List<MultipartBody.Part>
    ): Call<ArrayList<UploadProfilePhotos>>

    /**
     * This sends the same single-part form as updateProfilePicture, but it gets a CommonResponse
     * back instead of photo data.
     */
    @Multipart
    @POST("users/upload/proof")
    fun uploadGovernmentDocuments(
        @Part file: MultipartBody.Part
    ): Call<CommonResponse>

    /**
     * The photo is identified by its url, sent as a query parameter that Retrofit URL-encodes.
     */
    @DELETE("profile-photos")
    fun deleteUserProfilePhoto(@Query("url") url: String): Call<CommonResponse>

    /**
     * The whole contact list goes as one request body in a single call.
     */
    @POST("open/contacts/bulk")
    fun postSaveBulkContacts(@Body contactDTOs: ArrayList<ContactDTO>): Call<CommonResponse>

    /**
     * page and size become query keys, so getAds(2, 10) requests v1/ad?page=2&size=10.
     */
    @GET("v1/ad")
    fun getAds(
        @Query("page") page: Int, @Query("size") size: Int
    ): Call<ArrayList<AdvertisementDTO>>

    /**
     * The Kotlin parameter is named order, but its query key is sort, as in every paged profile
     * list below; for example, getBestMatchesProfiles(0, 20, "x") requests
     * v1/profile/matches/web?page=0&size=20&sort=x.
     */
    @GET("v1/profile/matches/web")
    fun getBestMatchesProfiles(
        @Query("page") page: Int, @Query("size") size: Int, @Query("sort") order: String
    ): Call<ArrayList<ProfileDTO>>

    @GET("v1/profile/connection")
    fun getConnectedProfiles(
        @Query("page") page: Int, @Query("size") size: Int, @Query("sort") order: String
    ): Call<ArrayList<ProfileDTO>>

    @GET("v1/profile/request/sent")
    fun getAllRequestSent(
        @Query("page") page: Int, @Query("size") size: Int, @Query("sort") order: String
    ): Call<ArrayList<ProfileDTO>>

    /**
     * This takes no arguments, so the caller must do any version comparison on the returned
     * ForceUpdate.
     */
    @GET("apps/update")
    fun getLatestVersion(): Call<ForceUpdate>

    @GET("v1/profile/view")
    fun getProfilesViewedBy(
        @Query("page") page: Int, @Query("size") size: Int, @Query("sort") order: String
    ): Call<ArrayList<ProfileDTO>>

    @GET("v1/profile/shortlists")
    fun getShortListProfiles(
        @Query("page") page: Int, @Query("size") size: Int, @Query("sort") order: String
    ): Call<ArrayList<ProfileDTO>>

    @GET("v1/profile/request")
    fun getRequestsProfiles(
        @Query("page") page: Int, @Query("size") size: Int, @Query("sort") order: String
    ): Call<ArrayList<ProfileDTO>>

    /**
     * The reject, accept and remove actions send the profile id as a query parameter on a PUT with
     * no body, unlike createConnections, which posts a full ProfileConnections.
     */
    @PUT("connections/reject")
    fun rejectConnections(@Query("profileId") profileId: String): Call<ProfileConnections>

    @PUT("connections/accept")
    fun acceptConnections(@Query("profileId") profileId: String): Call<ProfileConnections>

    @PUT("connections/remove")
    fun deleteConnectionsRequest(@Query("profileId") profileId: String): Call<ProfileConnections>

    @POST("connections")
    fun createConnections(@Body profileConnections: ProfileConnections): Call<ProfileConnections>

    /**
     * Adding and removing a shortlist entry both POST a ProfileShortlist body; removal uses its
     * own path instead of DELETE.
     */
    @POST("shortlists")
    fun shortlistProfile(@Body profileShortlist: ProfileShortlist): Call<ProfileShortlist>

    @POST("remove/shortlists")
    fun removeShortlistProfile(@Body profileShortlist: ProfileShortlist): Call<ProfileShortlist>

    /**
     * This list has no paging, unlike getPlans, which adds page and size.
     */
    @GET("plans")
    fun getAllPlans(): Call<ArrayList<PlanDTO>>

    @GET("basic-search")
    fun getMatchesSearch(
        @Query("maritalStatus") maritalStatus: String,
        @Query("education") education: String,
        @Query("currentState") currentState: String,
        @Query("currentCity") currentCity: String,
        @Query("belongsState") belongsState: String,
        @Query("belongsCity") belongsCity: String,
        @Query("minAge") minAge: Int,
        @Query("maxAge") maxAge: Int,
        @Query("minHeight") minHeight: String,
        @Query("maxHeight") maxHeight: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("sort") order: String
    ): Call<ArrayList<ProfileDTO>>

    @GET("v1/plans")
    fun getPlans(@Query("page") page: Int, @Query("size") size: Int): Call<ArrayList<PlanDTO>>

    /**
     * This adds a filter key to the best-matches paging keys, and the filter text is sent as a
     * single query value.
     */
    @GET("v1/profile/matches/web/filter")
    fun getMatchesProfilesFilterBy(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("sort") order: String,
        @Query("filter") filter: String
    ): Call<ArrayList<ProfileDTO>>

    @GET("v1/profile/recent")
    fun getRecentJoinProfiles(
        @Query("page") page: Int, @Query("size") size: Int, @Query("sort") order: String
    ): Call<ArrayList<ProfileDTO>>

    @POST("enquiries")
    fun createEnquiry(@Body enquiryDTO: EnquiryDTO): Call<EnquiryDTO>

    /**
     * Despite its get name, this is a POST with a ContactViewDTO body, and the same type comes
     * back.
     */
    @POST("contact-views")
    fun getContactDetailsById(@Body contactView: ContactViewDTO): Call<ContactViewDTO>

    @GET("v1/profile/connection/reject")
    fun getConnectionsRejected(
        @Query("page") page: Int, @Query("size") size: Int, @Query("sort") order: String
    ): Call<ArrayList<ProfileDTO>>

    /**
     * The vendor is chosen by the vendorCode query key, under the same open/ prefix as the enum,
     * religion and caste lookups.
     */
    @GET("open/vendor")
    fun getVendorDetails(@Query("vendorCode") vendorCode: String): Call<VendorDTO>

    @POST("device-details")
    fun createDeviceDetails(@Body deviceDetailsDTO: DeviceDetailsDTO): Call<DeviceDetailsDTO>

    /**
     * The chat history and online lists use the same page, size and sort keys as the profile
     * lists, but they return ChatProfileDTO instead of ProfileDTO.
     */
    @GET("private-chat/history")
    fun getChatProfilesList(
        @Query("page") page: Int, @Query("size") size: Int, @Query("sort") order: String
    ): Call<ArrayList<ChatProfileDTO>>

    @GET("private-chat/online")
    fun getOnlineProfilesList(
        @Query("page") page: Int, @Query("size") size: Int, @Query("sort") order: String
    ): Call<ArrayList<ChatProfileDTO>>

    /**
     * This PUTs a PrivateChat body and returns a PrivateChatResult, which is a different type from
     * the request.
     */
    @PUT("private-chat/channel")
    fun putConnectionEstablishedAPI(@Body privateChat: PrivateChat): Call<PrivateChatResult>

    /**
     * channelUuid picks the channel in the path, while page and size step through its history;
     * this call sends no sort key.
     */
    @GET("private-chat/channel/{channelUuid}")
    fun getUserChatHistory(
        @Path("channelUuid") channelUuid: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Call<ArrayList<ChatHistory>>
}
