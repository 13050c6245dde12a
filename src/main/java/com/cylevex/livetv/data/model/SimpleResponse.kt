package com.cylevex.livetv.data.model

/**
 * Generic reply with a success flag, which defaults to false, and an optional message.
 */
data class SimpleResponse(
    val success: Boolean = false,
    val message: String? = null
)
