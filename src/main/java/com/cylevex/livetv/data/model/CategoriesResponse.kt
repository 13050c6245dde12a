/*
 * Models a JSON category list reply with a success flag and an optional message.
 */
package com.cylevex.livetv.data.model

data class CategoriesResponse(
    val success: Boolean = false,
    val categories: List<CategoryDto> = emptyList(),
    val message: String? = null,
)
