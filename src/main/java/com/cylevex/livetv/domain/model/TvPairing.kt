/*
 * Pairing values: token, PIN code, QR payload and expiry; status defaults to "pending".
 */
package com.cylevex.livetv.domain.model

data class TvPairing(
    val token: String,
    val pinCode: String,
    val qrPayload: String,
    val expiresAt: String?,
    val expiresInSeconds: Int = 0,
    val status: String = "pending",
)
