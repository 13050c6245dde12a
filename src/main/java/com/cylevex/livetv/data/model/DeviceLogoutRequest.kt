/*
 * Logout request body, where Gson maps deviceId and tokenId to the device_id and token_id keys.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

data class DeviceLogoutRequest(
    val type: String? = null,
    @SerializedName("device_id") val deviceId: Int? = null,
    @SerializedName("token_id") val tokenId: Int? = null
)
