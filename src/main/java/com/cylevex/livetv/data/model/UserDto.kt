package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default; the mapper fills a free user's defaults.
 */
data class UserDto(
    val id: Int? = null,
    val name: String? = null,
    val email: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    val role: String? = null,
    @SerializedName("subscription_status") val subscriptionStatus: String? = null,
    @SerializedName("subscription_plan_id") val subscriptionPlanId: Int? = null,
    @SerializedName("subscription_plan") val subscriptionPlan: String? = null,
    @SerializedName("subscription_expires_at") val subscriptionExpiresAt: String? = null,
    @SerializedName("is_premium") val isPremium: Boolean? = null,
    @SerializedName("referral_code") val referralCode: String? = null
)
