/*
 * Body of the password change call; Gson writes the fields as current_password and new_password.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequest(
    @SerializedName("current_password") val currentPassword: String,
    @SerializedName("new_password") val newPassword: String
)
