/*
 * Coupon lookup result; coupon stays null when the response omits it.
 */
package com.cylevex.livetv.data.model

data class CouponResponse(
    val success: Boolean = false,
    val coupon: CouponDto? = null,
    val message: String? = null
)
