/*
 * Groups app info with the category, channel, featured-channel and plan lists.
 */
package com.cylevex.livetv.domain.model

data class CatalogBundle(
    val appInfo: AppInfo,
    val categories: List<Category>,
    val channels: List<Channel>,
    val featuredChannels: List<Channel>,
    val plans: List<Plan>,
)
