/*
 * Immutable account data where only id, name and email are required; every other field defaults to
 * an ordinary, free, non-premium user with no plan.
 */
package com.cylevex.livetv.domain.model

data class UserProfile(
    val id: Int,
    val name: String,
    val email: String,
    val avatarUrl: String? = null,
    val role: String = "user",
    val subscriptionStatus: String = "free",
    val subscriptionPlanId: Int? = null,
    val subscriptionPlan: String = "Free",
    val subscriptionExpiresAt: String? = null,
    val isPremium: Boolean = false,
    val referralCode: String? = null,
)
