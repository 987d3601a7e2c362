/*
 * Builds the Retrofit ApiInterface used for authenticated calls and routes each call's outcome to
 * an OnRequestComplete listener. createRestAdapter sets up an OkHttp client whose interceptor
 * stamps the JSON content type onto every request and, when a user token is stored, the bearer and
 * vendor headers too; the result is held in apiService, which getApiService returns.
 * ResponseHandler subclasses are handed to Retrofit as callbacks: they sort responses by status
 * code, pass 200 and 201 to the subclass's onSuccess, and turn other outcomes into
 * onFailure(message, code) on the listener. createRestAdapter must run before getApiService, and
 * setApplication before app is read, since both fields are lateinit.
 */
package com.fenlelia.api

import com.google.gson.Gson
import com.fenlelia.R
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.fragment.AccountFragment
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import java.io.IOException
import java.text.ParseException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class BaseAPIHelperAuth {
    protected lateinit var app: FenleLiaApplication
    private lateinit var apiService: ApiInterface

    companion object {

        private val API = "api/"
        private val KEY_MULTIPART = "multipart"
        private val KEY_APPLICATION_JSON = "application/json"
        private val KEY_CONTENT_TYPE = "Content-Type"
        val KEY_AUTHORIZATION = "Authorization"
        val KEY_AUTHORIZATION_PREFIX = "Bearer "
        val KEY_VENDOR_CODE = "X-Vendor-Code"

        /**
         * Code given to the listener whenever there is no HTTP status to report: a null response,
         * a transport failure, or an exception thrown while handling a response.
         */
        private val TEMP_CODE = -8
        private val RESULT_INVALID_USER = 401
        private val RESULT_USER_NOT_FOUND = 403
        private val RESULT_NOT_FOUND = 404
        private val RESULT_SUCCESS = 200
        private val RESULT_SUCCESS_CREATED = 201

        /** The server's base URL; the system property fenlelia.api.url points it elsewhere (a stand-in). */
        fun serverUrl(): String = System.getProperty("fenlelia.api.url", "https://prodapi.example/")!!

    }

    /**
     * Caller-facing result of a request; one of these is called per outcome, except the 401/403
     * logout case in ResponseHandler, where neither is.
     */
    interface OnRequestComplete<T> {
        @Throws(ParseException::class)
        fun onSuccess(response: T)

        fun onFailure(errorMessage: String?, errorCode: Int)
    }


    /**
     * Builds a fresh generic apology error on each call; getAppContext must be non-null here or
     * the !! throws.
     */
    @Synchronized
    protected fun getServerError(): ServerError {
        return ServerError(
            -1,
            FenleLiaApplication.getAppContext()!!.getString(R.string.hint_we_apologize_for_the_inconvenience)
        )
    }


    fun getApiService(): ApiInterface = apiService

    open fun setApplication(application: FenleLiaApplication) {
        this.app = application
    }


    /**
     * this will create a {@apiService} object.
     * */
    protected fun createRestAdapter() {

        // Only the read and write timeouts are raised to three minutes; the connect timeout keeps
        // the OkHttp default.
        val httpClient = OkHttpClient.Builder()
        httpClient.readTimeout(3, TimeUnit.MINUTES)
        httpClient.writeTimeout(3, TimeUnit.MINUTES)
        httpClient.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                val original = chain.request()

                val builder = original.newBuilder()
                val header = original.header(KEY_CONTENT_TYPE)
                // A Content-Type containing multipart is left intact so its boundary survives; a
                // missing or any other type is replaced with application/json.
                if (header == null || !header.contains(KEY_MULTIPART))
                    builder.header(KEY_CONTENT_TYPE, KEY_APPLICATION_JSON)

                // Auth headers are added only when a non-empty token is stored, so a token abc
                // gives Authorization: Bearer abc plus X-Vendor-Code; with no token the request
                // goes out without either header.
                if (AppPreferenceStorage.getUserToken() != null && AppPreferenceStorage.getUserToken()!!.length != 0) {
                    builder.header(
                        KEY_AUTHORIZATION,
                        KEY_AUTHORIZATION_PREFIX + AppPreferenceStorage.getUserToken()!!
                    )
                        .header(KEY_VENDOR_CODE, AppAndroidUtils.getVendorCode())
                }
                // Carries over the original method and body, so only headers differ from the
                // incoming request.
                builder.method(original.method(), original.body())
                return chain.proceed(builder.build())
            }
        })

        // The base URL is serverUrl() plus api/, so it ends in a slash as Retrofit's baseUrl
        // requires, and ApiInterface paths resolve under it.
        val retrofitBuilder = Retrofit.Builder()
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(serverUrl() + API).build().create(ApiInterface::class.java)
        apiService = retrofitBuilder
    }


    /**
     * This abstract class is responsible for the response after an Api
     * call. It implements retrofit2.Callback, so
     * handling of all callbacks is done by this class.
     *
     * */
    protected abstract inner class ResponseHandler<T>(
        onRequestComplete: BaseAPIHelperAuth.OnRequestComplete<*>, logTag: String
    ) : retrofit2.Callback<T> {
        private var mOnRequestComplete: OnRequestComplete<*>
        private var mLogTag = "ResponseHandler"
        @Throws(Exception::class)
        abstract fun onSuccess(response: Response<T>)

        override fun onResponse(call: Call<T>, response: Response<T>?) {
            if (response != null) {
                try {
                    // 401 and 403 mean a lost session: if a user model is stored, the app runs the
                    // logout flow and the listener is never called; with no stored user the error
                    // body is reported as a normal failure.
                    if (response.code() == RESULT_USER_NOT_FOUND || response.code() == RESULT_INVALID_USER) {
                        if (AppPreferenceStorage.getUserModel() != null && AppPreferenceStorage.getUserModel()!!.length > 0)
                            AccountFragment.afterLogoutActivity(FenleLiaApplication.getAppContext()!!)
                        else
                            onFailure(response)
                    } else if (response.code() == RESULT_SUCCESS || response.code() == RESULT_SUCCESS_CREATED) {
                        // Only 200 and 201 count as success; other 2xx codes such as 204 fall
                        // through to onFailure(response).
                        this.onSuccess(response)
                    } else {
                        onFailure(response)
                    }
                } catch (e: Exception) {
                    // Any exception from the status checks or from the subclass's onSuccess lands
                    // here and is reported with TEMP_CODE.
                    e.printStackTrace()
                    onException(e)
                }

            } else {
                // A null response has neither status nor body, so the generic server error message
                // is sent instead.
                onFailure()
            }
        }

        /**
         * Retrofit calls this when no usable response arrives, such as on a network error, so only
         * the throwable's message reaches the listener.
         */
        override fun onFailure(call: Call<T>, t: Throwable) {
            onRetrofitFailure(t)
        }

        private fun onException(e: Exception) {

            this.mOnRequestComplete.onFailure(e.message, TEMP_CODE)
            e.printStackTrace()
        }

        /**
         * Reads the error body as GeneralErrorResponse and reports its title with the real HTTP
         * status. An empty body makes Gson return null, giving "no error message"; a missing body
         * or invalid JSON throws, and that exception's message is reported instead.
         */
        private fun onFailure(response: retrofit2.Response<*>) {
            var errorMsg: String?
            try {
                val serialReader = Gson()
                val errorResponse = serialReader.fromJson<GeneralErrorResponse>(
                    response.errorBody()!!.string(),
                    GeneralErrorResponse::class.java
                )
                errorMsg = errorResponse?.title ?: "no error message"
            } catch (e: Exception) {
                errorMsg = e.message
            }

            this.mOnRequestComplete.onFailure(errorMsg, response.code())
        }

        private fun onFailure() {
            this.mOnRequestComplete.onFailure(getServerError().getMessage(), TEMP_CODE)
        }

        /**
         * Lets subclasses report their own failure text, always with TEMP_CODE.
         */
        fun onFailure(errorMsg: String) {
            this.mOnRequestComplete.onFailure(errorMsg, TEMP_CODE)
        }

        protected fun onRetrofitFailure(t: Throwable?) {

            this.mOnRequestComplete.onFailure(t?.message, TEMP_CODE)
        }

        /**
         * common handler constructor
         *
         * @param onRequestComplete
         */
        init {
            this.mOnRequestComplete = onRequestComplete

            this.mLogTag = logTag
        }


    }
}
