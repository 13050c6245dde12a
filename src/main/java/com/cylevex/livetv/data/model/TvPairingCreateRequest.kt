/*
 * Body for creating a TV pairing; device_name uses a fixed default name unless the caller passes
 * another.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

data class TvPairingCreateRequest(
    @SerializedName("device_name") val deviceName: String = "Click TV 2"
)
