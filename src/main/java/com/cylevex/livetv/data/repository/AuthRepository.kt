/*
 * Keeps the signed-in session in step between the remote API and local storage. Sign-in,
 * registration, profile refresh and a completed TV pairing each set the in-memory token store
 * first and then save the token and user to preferences. A 401 on a profile check clears both.
 * Other failures during restore or refresh fall back to the cached profile. TV pairing has three
 * steps: create a pairing, approve it by token or PIN, then poll its status until it completes or
 * expires.
 */
package com.cylevex.livetv.data.repository

import com.cylevex.livetv.data.api.ClickSubApiService
import com.cylevex.livetv.data.firebase.FirebaseGateway
import com.cylevex.livetv.data.local.PreferencesManager
import com.cylevex.livetv.data.local.SessionTokenStore
import com.cylevex.livetv.data.mapper.toDomain
import com.cylevex.livetv.data.model.LoginRequest
import com.cylevex.livetv.data.model.RegisterRequest
import com.cylevex.livetv.data.model.TvPairingApproveRequest
import com.cylevex.livetv.data.model.TvPairingCreateRequest
import com.cylevex.livetv.domain.model.TvPairing
import com.cylevex.livetv.domain.model.UserProfile
import java.io.IOException
import kotlinx.coroutines.flow.first
import retrofit2.HttpException

class AuthRepository(
    private val api: ClickSubApiService,
    private val preferences: PreferencesManager,
    private val tokenStore: SessionTokenStore,
    private val firebaseGateway: FirebaseGateway
) {
    /**
     * With no stored token, no network call is made: the cached profile is returned, or the
     * current Firebase user if there is no cache. Otherwise the token is checked with api.me and
     * the session is saved again on success.
     */
    suspend fun restoreSession(): UserProfile? {
        val token = preferences.tokenFlow.first()
        tokenStore.setToken(token)
        val cached = preferences.cachedUserFlow.first()
        if (token.isNullOrBlank()) return cached ?: firebaseGateway.currentFirebaseUser()
        return try {
            val response = api.me()
            if (response.success && response.user != null) {
                response.user.toDomain().also { preferences.saveSession(token, it) }
            } else {
                // error throws IllegalStateException, which the Throwable branch below catches, so
                // an unsuccessful body returns the cached profile and keeps the session.
                error(response.message ?: "Session expired")
            }
        } catch (error: HttpException) {
            // Only 401 counts as a rejected token and signs the user out locally. Other HTTP codes
            // keep the cached profile, so server errors do not log the user out.
            if (error.code() == 401) {
                tokenStore.setToken(null)
                preferences.clearSession()
                null
            } else {
                cached
            }
        } catch (_: Throwable) {
            cached
        }
    }

    suspend fun login(email: String, password: String): UserProfile {
        val response = try {
            api.login(LoginRequest(email = email, password = password))
        } catch (exception: HttpException) {
            // A 401 is turned into a fixed message. Other HTTP errors and non-HTTP exceptions
            // reach the caller unchanged.
            if (exception.code() == 401) {
                error("Incorrect pw or ac")
            } else {
                throw exception
            }
        }

        if (!response.success || response.token.isNullOrBlank() || response.user == null) {
            // A server message containing "invalid" in any case, such as "Invalid credentials", is
            // replaced by the fixed message, as is a null message.
            error(response.message?.takeUnless { it.contains("invalid", ignoreCase = true) } ?: "Incorrect pw or ac")
        }

        return response.user.toDomain().also {
            tokenStore.setToken(response.token)
            preferences.saveSession(response.token, it)
        }
    }

    suspend fun register(name: String, email: String, password: String): UserProfile {
        val response = api.register(RegisterRequest(name, email, password))
        if (!response.success || response.token.isNullOrBlank() || response.user == null) {
            error(response.message ?: "Registration failed")
        }

        return response.user.toDomain().also {
            tokenStore.setToken(response.token)
            preferences.saveSession(response.token, it)
        }
    }

    suspend fun forgotPassword(email: String) {
        firebaseGateway.sendPasswordReset(email)
    }

    suspend fun savePremiumUser(user: UserProfile) {
        preferences.savePremiumState(user)
    }

    suspend fun saveProfile(user: UserProfile) {
        preferences.saveProfile(user)
    }

    /**
     * Works like restoreSession with two differences: with no token it returns the cached profile
     * without the Firebase fallback, and on failure it reads the cache again from preferences.
     */
    suspend fun refreshUser(): UserProfile? {
        val token = preferences.tokenFlow.first()
        tokenStore.setToken(token)
        if (token.isNullOrBlank()) return preferences.cachedUserFlow.first()
        return try {
            val response = api.me()
            if (response.success && response.user != null) {
                response.user.toDomain().also {
                    preferences.saveSession(token, it)
                }
            } else {
                error(response.message ?: "Unable to refresh profile")
            }
        } catch (error: HttpException) {
            if (error.code() == 401) {
                tokenStore.setToken(null)
                preferences.clearSession()
                null
            } else {
                preferences.cachedUserFlow.first()
            }
        } catch (_: Throwable) {
            preferences.cachedUserFlow.first()
        }
    }

    suspend fun logout() {
        // A failing server logout is ignored, so local sign-out still happens.
        runCatching { api.logout() }
        tokenStore.setToken(null)
        preferences.clearSession()
    }

    suspend fun createTvPairing(deviceName: String = "Click TV 2"): TvPairing {
        val response = api.createTvPairing(TvPairingCreateRequest(deviceName))
        // A pairing without a non-blank token counts as failed, even when success is true.
        if (!response.success || response.pairing == null || response.pairing.token.isNullOrBlank()) {
            error(response.message ?: "Unable to create TV activation code")
        }
        return response.pairing.toDomain()
    }

    @Throws(IOException::class)
    suspend fun approveTvPairing(token: String? = null, pinCode: String? = null) {
        val response = api.approveTvPairing(
            TvPairingApproveRequest(
                token = token?.ifBlank { null },
                pinCode = pinCode?.filter { it.isDigit() }?.ifBlank { null }
            )
        )
        if (!response.success) {
            error(response.message ?: "TV activation failed")
        }
    }

    suspend fun completeTvPairingIfReady(pairingToken: String): UserProfile? {
        val response = api.tvPairingStatus(pairingToken)
        // A null status becomes empty and falls to else, which returns null as not ready yet. A
        // "completed" status that lacks a token or user also returns null. Only "expired" throws.
        return when (response.status.orEmpty()) {
            "completed" -> {
                if (response.token.isNullOrBlank() || response.user == null) {
                    null
                } else {
                    response.user.toDomain().also {
                        tokenStore.setToken(response.token)
                        preferences.saveSession(response.token, it)
                    }
                }
            }
            "expired" -> error(response.message ?: "TV activation code expired")
            else -> null
        }
    }
}
