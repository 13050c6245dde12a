/*
 * Body for a profile update; name and email are required, and avatar_url is optional.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

data class ProfileUpdateRequest(
    val name: String,
    val email: String,
    @SerializedName("avatar_url") val avatarUrl: String? = null
)
