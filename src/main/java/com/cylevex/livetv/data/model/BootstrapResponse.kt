/*
 * Models one startup JSON payload with app info, categories, featured channels and plans.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Missing keys keep these defaults: false, null or empty lists.
 */
data class BootstrapResponse(
    val success: Boolean = false,
    val app: AppDto? = null,
    val categories: List<CategoryDto> = emptyList(),
    @SerializedName("featured_channels") val featuredChannels: List<ChannelDto> = emptyList(),
    val plans: List<PlanDto> = emptyList(),
    val message: String? = null,
)
