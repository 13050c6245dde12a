package com.cylevex.livetv.data.local

/**
 * Holds the session token in memory; the HTTP client reads it for every request.
 */
class SessionTokenStore {
    @Volatile
    private var token: String? = null

    fun setToken(value: String?) {
        token = value?.takeUnless { it.isBlank() }
    }

    fun getToken(): String? = token
}
