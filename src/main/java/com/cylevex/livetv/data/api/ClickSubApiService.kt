/*
 * Declares the HTTP endpoints that Retrofit implements as suspend calls, covering catalog, auth,
 * profile, devices, payments and TV pairing. Each call returns the parsed body directly, so a
 * non-2xx response surfaces as a thrown HttpException and a network failure as an IOException,
 * which callers must catch.
 */
package com.cylevex.livetv.data.api

import com.cylevex.livetv.data.model.AuthResponse
import com.cylevex.livetv.data.model.AvatarResponse
import com.cylevex.livetv.data.model.BootstrapResponse
import com.cylevex.livetv.data.model.ChangePasswordRequest
import com.cylevex.livetv.data.model.ChannelResponse
import com.cylevex.livetv.data.model.ChannelsResponse
import com.cylevex.livetv.data.model.CheckoutRequest
import com.cylevex.livetv.data.model.CheckoutResponse
import com.cylevex.livetv.data.model.CouponRequest
import com.cylevex.livetv.data.model.CouponResponse
import com.cylevex.livetv.data.model.DeviceLogoutRequest
import com.cylevex.livetv.data.model.DevicesResponse
import com.cylevex.livetv.data.model.LoginRequest
import com.cylevex.livetv.data.model.MeResponse
import com.cylevex.livetv.data.model.PaymentStatusResponse
import com.cylevex.livetv.data.model.PaymentsHistoryResponse
import com.cylevex.livetv.data.model.PlansResponse
import com.cylevex.livetv.data.model.ProfileUpdateRequest
import com.cylevex.livetv.data.model.RegisterRequest
import com.cylevex.livetv.data.model.SimpleResponse
import com.cylevex.livetv.data.model.TvPairingApproveRequest
import com.cylevex.livetv.data.model.TvPairingCreateRequest
import com.cylevex.livetv.data.model.TvPairingCreateResponse
import com.cylevex.livetv.data.model.TvPairingStatusResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The app's REST API; paths are relative to a base URL ending in "/". The HTTP client adds the
 * session's bearer token to every call.
 */
interface ClickSubApiService {
    @GET("bootstrap")
    suspend fun bootstrap(): BootstrapResponse

    /**
     * Paging is sent as query parameters, e.g. page 2 and perPage 20 request
     * channels?page=2&per_page=20.
     */
    @GET("channels")
    suspend fun channels(@Query("page") page: Int, @Query("per_page") perPage: Int): ChannelsResponse

    /**
     * Retrofit URL-encodes the search text into the q parameter.
     */
    @GET("search")
    suspend fun search(@Query("q") query: String): ChannelsResponse

    /**
     * The id fills the path segment, e.g. 7 requests channels/7/watch.
     */
    @GET("channels/{id}/watch")
    suspend fun watch(@Path("id") id: Int): ChannelResponse

    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): AuthResponse

    @POST("auth/register")
    suspend fun register(@Body request: RegisterRequest): AuthResponse

    @GET("auth/me")
    suspend fun me(): MeResponse

    @POST("auth/logout")
    suspend fun logout(): SimpleResponse

    @POST("profile")
    suspend fun updateProfile(@Body request: ProfileUpdateRequest): MeResponse

    @Multipart
    @POST("profile/avatar")
    suspend fun updateAvatar(@Part avatar: MultipartBody.Part): AvatarResponse

    @POST("profile/password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): SimpleResponse

    @GET("devices")
    suspend fun devices(): DevicesResponse

    /**
     * Names the device in the JSON body, whereas removeDevice below puts the id in the path, where
     * Retrofit URL-encodes it.
     */
    @POST("devices/logout")
    suspend fun logoutDevice(@Body request: DeviceLogoutRequest): SimpleResponse

    @DELETE("devices/{id}")
    suspend fun removeDevice(@Path("id") id: String): SimpleResponse

    @GET("payments")
    suspend fun paymentHistory(): PaymentsHistoryResponse

    @GET("plans")
    suspend fun plans(): PlansResponse

    @POST("coupons/validate")
    suspend fun validateCoupon(@Body request: CouponRequest): CouponResponse

    @POST("payments/checkout")
    suspend fun checkout(@Body request: CheckoutRequest): CheckoutResponse

    /**
     * The Int id matches what MainActivity parses from a payment return link's payment_id.
     */
    @GET("payments/{id}/status")
    suspend fun paymentStatus(@Path("id") id: Int): PaymentStatusResponse

    @POST("tv/pairings")
    suspend fun createTvPairing(@Body request: TvPairingCreateRequest): TvPairingCreateResponse

    @POST("tv/pairings/approve")
    suspend fun approveTvPairing(@Body request: TvPairingApproveRequest): SimpleResponse

    /**
     * The pairing token becomes a URL-encoded path segment; the possible status values are listed
     * on TvPairingStatusResponse.
     */
    @GET("tv/pairings/{token}")
    suspend fun tvPairingStatus(@Path("token") token: String): TvPairingStatusResponse
}
