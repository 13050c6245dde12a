package com.cylevex.livetv.data.model

// ----- Auth -----
data class AuthResponse(
    val success: Boolean = false,
    val token: String? = null,
    val user: UserDto? = null,
    val message: String? = null,
)
