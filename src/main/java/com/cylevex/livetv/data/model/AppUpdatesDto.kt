/*
 * Groups update info per platform, mobile and tv; either may be null.
 */
package com.cylevex.livetv.data.model

data class AppUpdatesDto(
    val mobile: AppUpdateDto? = null,
    val tv: AppUpdateDto? = null,
)
