/*
 * Wraps the subscription API, mapping its DTOs into domain plans and payment sessions. Plan
 * loading, coupon checks and status lookups absorb every failure by returning the bundled catalog
 * or null, while checkout lets errors reach the caller.
 */
package com.cylevex.livetv.data.repository

import com.cylevex.livetv.data.api.ClickSubApiService
import com.cylevex.livetv.data.local.MockCatalog
import com.cylevex.livetv.data.mapper.toDomain
import com.cylevex.livetv.data.model.CheckoutRequest
import com.cylevex.livetv.data.model.CouponRequest
import com.cylevex.livetv.data.model.PlanDto
import com.cylevex.livetv.domain.model.PaymentSession
import com.cylevex.livetv.domain.model.Plan

class SubscriptionRepository(private val api: ClickSubApiService) {
    // Falls back to the bundled catalog when the plans can't be loaded.
    suspend fun loadPlans(): List<Plan> = runCatching {
        val response = api.plans()
        // A response with success false throws here, so it also ends in the fallback.
        check(response.success) { response.message ?: "Unable to load plans" }
        response.plans.map(PlanDto::toDomain)
    }.getOrElse { MockCatalog.plans }

    suspend fun validateCoupon(code: String, planId: Int): Double? = runCatching {
        // Null covers both a missing coupon and a failed call; callers cannot tell them apart.
        api.validateCoupon(CouponRequest(code = code, planId = planId)).coupon?.finalAmount
    }.getOrNull()

    suspend fun checkout(plan: Plan, couponCode: String?): PaymentSession {
        val response = api.checkout(
            CheckoutRequest(
                planId = plan.id,
                couponCode = couponCode?.ifBlank { null },
                callbackUrl = "clicksub://payment-result"
            )
        )
        // This check also lets the next line use payment without a null check.
        check(response.success && response.payment != null) { response.message ?: "Payment failed" }
        return response.payment.toDomain(plan)
    }

    suspend fun paymentStatus(paymentId: Int): PaymentSession? = runCatching {
        api.paymentStatus(paymentId).payment?.toDomain()
    }.getOrNull()
}
