/*
 * Health-check reply with a success flag, an optional message and the time as a raw string.
 */
package com.cylevex.livetv.data.model

data class HealthResponse(
    val success: Boolean = false,
    val message: String? = null,
    val time: String? = null
)
