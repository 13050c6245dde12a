/*
 * Describes a channel category; the image defaults to null, and sort order and count default to
 * zero.
 */
package com.cylevex.livetv.domain.model

data class Category(
    val id: Int,
    val name: String,
    val slug: String,
    val imageUrl: String? = null,
    val sortOrder: Int = 0,
    val channelCount: Int = 0,
)
