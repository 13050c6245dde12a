/*
 * Body of the login call, sent under the Kotlin field names email and password.
 */
package com.cylevex.livetv.data.model

data class LoginRequest(
    val email: String,
    val password: String
)
