/*
 * Describes one payment. Every field is nullable, and SerializedName maps the snake-case JSON keys
 * to the camelCase properties. The amount is a Double, while paidAt and createdAt stay unparsed
 * strings.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

data class PaymentDto(
    val id: Int? = null,
    val amount: Double? = null,
    val status: String? = null,
    val gateway: String? = null,
    @SerializedName("redirect_url") val redirectUrl: String? = null,
    @SerializedName("status_url") val statusUrl: String? = null,
    @SerializedName("plan_id") val planId: Int? = null,
    @SerializedName("plan_name") val planName: String? = null,
    @SerializedName("transaction_id") val transactionId: String? = null,
    @SerializedName("gateway_payment_id") val gatewayPaymentId: String? = null,
    @SerializedName("paid_at") val paidAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
