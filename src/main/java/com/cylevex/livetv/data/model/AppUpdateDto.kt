package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Update info for one platform, nested inside AppDto.updates (mobile / tv).
 */
data class AppUpdateDto(
    @SerializedName("version_name") val versionName: String? = null,
    @SerializedName("version_code") val versionCode: Int? = null,
    @SerializedName("download_url") val downloadUrl: String? = null,
    val message: String? = null,
)
