/*
 * Holds one page of a channel list response, with paging fields such as per_page read from JSON.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

data class ChannelsResponse(
    val success: Boolean = false,
    val page: Int = 1,
    @SerializedName("per_page") val perPage: Int = 20,
    val total: Int = 0,
    val channels: List<ChannelDto> = emptyList(),
    val message: String? = null
)
