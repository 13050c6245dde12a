/*
 * Coupon details as sent by the server, with snake_case JSON keys mapped to camelCase fields.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must handle any value being absent.
 */
data class CouponDto(
    val code: String? = null,
    @SerializedName("discount_type") val discountType: String? = null,
    @SerializedName("discount_value") val discountValue: Double? = null,
    @SerializedName("base_amount") val baseAmount: Double? = null,
    @SerializedName("final_amount") val finalAmount: Double? = null,
    @SerializedName("expires_at") val expiresAt: String? = null
)
