/*
 * Immutable payment attempt; gateway defaults to bkash, and both URLs and the plan may be null.
 */
package com.cylevex.livetv.domain.model

data class PaymentSession(
    val id: Int,
    val amount: Double,
    val status: String,
    val gateway: String = "bkash",
    val redirectUrl: String? = null,
    val statusUrl: String? = null,
    val plan: Plan? = null
)
