/*
 * Coupon code request, optionally scoped to one plan through plan_id.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

data class CouponRequest(
    val code: String,
    @SerializedName("plan_id") val planId: Int? = null
)
