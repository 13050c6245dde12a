/*
 * Body for approving a TV pairing; token and pin_code are both optional and default to null.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

data class TvPairingApproveRequest(
    val token: String? = null,
    @SerializedName("pin_code") val pinCode: String? = null
)
