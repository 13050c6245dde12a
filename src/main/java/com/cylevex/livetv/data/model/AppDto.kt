/*
 * Holds app-wide settings and counts parsed from JSON by Gson, where @SerializedName maps the
 * snake_case keys onto camelCase properties; any key that is absent stays null.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

/**
 * updates nests one AppUpdateDto per platform.
 */
data class AppDto(
    val name: String? = null,
    val logo: String? = null,
    val favicon: String? = null,
    val notice: String? = null,
    @SerializedName("latest_version") val latestVersion: String? = null,
    @SerializedName("force_update") val forceUpdate: Boolean? = null,
    val updates: AppUpdatesDto? = null,
    @SerializedName("total_channels") val totalChannels: Int? = null,
    @SerializedName("total_categories") val totalCategories: Int? = null,
    @SerializedName("payment_poll_seconds") val paymentPollSeconds: Int? = null,
    @SerializedName("payment_timeout_seconds") val paymentTimeoutSeconds: Int? = null,
)
