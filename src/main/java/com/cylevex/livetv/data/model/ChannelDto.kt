/*
 * Models one channel decoded from JSON, carrying its stream source, access type, view count and
 * category link.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable with null defaults, so callers must handle a missing stream URL, title
 * or active flag.
 */
data class ChannelDto(
    val id: Int? = null,
    val title: String? = null,
    val logo: String? = null,
    @SerializedName("stream_type") val streamType: String? = null,
    @SerializedName("stream_url") val streamUrl: String? = null,
    @SerializedName("access_type") val accessType: String? = null,
    @SerializedName("view_count") val viewCount: Int? = null,
    @SerializedName("category_id") val categoryId: Int? = null,
    @SerializedName("category_name") val categoryName: String? = null,
    @SerializedName("is_active") val isActive: Boolean? = null,
)
