package com.cylevex.livetv.data.model

/**
 * status is "pending", "completed" (with the TV's new token and user) or "expired".
 */
data class TvPairingStatusResponse(
    val success: Boolean = false,
    val status: String? = null,
    val token: String? = null,
    val user: UserDto? = null,
    val message: String? = null
)
