/*
 * One device entry from the server, with every field nullable and JSON keys such as device_name
 * mapped by annotation.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

data class DeviceDto(
    val id: String? = null,
    val type: String? = null,
    @SerializedName("device_name") val deviceName: String? = null,
    @SerializedName("last_active") val lastActive: String? = null,
    @SerializedName("is_current") val isCurrent: Boolean? = null,
    val removable: Boolean? = null
)
