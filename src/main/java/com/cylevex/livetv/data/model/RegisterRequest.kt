/*
 * Registration body with name, email and password, all required and non-null.
 */
package com.cylevex.livetv.data.model

data class RegisterRequest(
    val name: String,
    val email: String,
    val password: String
)
