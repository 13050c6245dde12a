/*
 * success defaults to false; avatar, user and message stay null when absent.
 */
package com.cylevex.livetv.data.model

data class AvatarResponse(
    val success: Boolean = false,
    val avatar: String? = null,
    val user: UserDto? = null,
    val message: String? = null,
)
