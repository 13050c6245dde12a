/*
 * Immutable live channel model; only id and title are required, and every other field has a
 * default.
 */
package com.cylevex.livetv.domain.model

data class Channel(
    val id: Int,
    val title: String,
    val logoUrl: String? = null,
    val streamType: String = "hls",
    val streamUrl: String = "",
    val accessType: AccessType = AccessType.Free,
    val viewCount: Int = 0,
    val categoryId: Int? = null,
    val categoryName: String? = null,
    val isActive: Boolean = true
) {
    /**
     * True only when accessType equals Paid, so a channel left at the default Free reads as not
     * premium.
     */
    val isPremium: Boolean get() = accessType == AccessType.Paid
}
