/*
 * Holds app metadata, with a default for every field, so a partial source still builds; mobile and
 * TV carry separate update details.
 */
package com.cylevex.livetv.domain.model

data class AppInfo(
    val name: String = "ClickSub Live TV",
    val logoUrl: String? = null,
    val notice: String = "",
    val latestVersion: String = "1.0.0",
    val forceUpdate: Boolean = false,
    val totalChannels: Int = 0,
    val totalCategories: Int = 0,
    val mobileUpdate: AppUpdateInfo = AppUpdateInfo(),
    val tvUpdate: AppUpdateInfo = AppUpdateInfo(),
)
