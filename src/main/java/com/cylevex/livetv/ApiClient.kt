/*
 * Builds the ClickSubApiService on an OkHttp client whose interceptor reads the token store on
 * each request. A token set or cleared later therefore applies from the next call, without
 * rebuilding the client.
 */
package com.cylevex.livetv

import com.cylevex.livetv.data.api.ClickSubApiService
import com.cylevex.livetv.data.local.SessionTokenStore
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Sends the session token, when there is one, as a bearer token with every request.
fun createApiService(baseUrl: String, tokenStore: SessionTokenStore): ClickSubApiService {
    val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = tokenStore.getToken()
            val request = chain.request()
            // Without a token the request goes out unchanged; SessionTokenStore keeps blank tokens
            // as null.
            chain.proceed(if (token == null) request else request.newBuilder().header("Authorization", "Bearer $token").build())
        }
        .build()
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ClickSubApiService::class.java)
}
