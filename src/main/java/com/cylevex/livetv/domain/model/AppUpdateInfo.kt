/*
 * Describes one update release; every field defaults to empty or zero.
 */
package com.cylevex.livetv.domain.model

data class AppUpdateInfo(
    val versionName: String = "",
    val versionCode: Int = 0,
    val downloadUrl: String = "",
    val message: String = "",
)
