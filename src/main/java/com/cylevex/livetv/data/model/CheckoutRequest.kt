/*
 * Checkout body for a plan; couponCode is optional, while planId and callbackUrl are required.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

data class CheckoutRequest(
    @SerializedName("plan_id") val planId: Int,
    @SerializedName("coupon_code") val couponCode: String? = null,
    @SerializedName("callback_url") val callbackUrl: String
)
