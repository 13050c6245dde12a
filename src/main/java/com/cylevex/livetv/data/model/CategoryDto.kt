/*
 * Models one category decoded from JSON, mapping snake_case keys through SerializedName.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Any absent key leaves its field null.
 */
data class CategoryDto(
    val id: Int? = null,
    val name: String? = null,
    val slug: String? = null,
    val image: String? = null,
    @SerializedName("sort_order") val sortOrder: Int? = null,
    @SerializedName("channel_count") val channelCount: Int? = null,
)
