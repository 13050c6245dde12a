/*
 * Pairing details as the API sends them, with snake_case JSON names mapped by @SerializedName.
 * Every field may be null until the mapper fills in defaults.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

data class TvPairingDto(
    val token: String? = null,
    @SerializedName("pin_code") val pinCode: String? = null,
    @SerializedName("qr_payload") val qrPayload: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("expires_in_seconds") val expiresInSeconds: Int? = null,
    val status: String? = null
)
