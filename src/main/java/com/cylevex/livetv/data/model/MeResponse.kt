/*
 * Reply for the current user, with the user field left null when none is given.
 */
package com.cylevex.livetv.data.model

data class MeResponse(
    val success: Boolean = false,
    val user: UserDto? = null,
    val message: String? = null
)
