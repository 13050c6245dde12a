/*
 * Reply to a payment status check, wrapping an optional PaymentDto together with a success flag
 * and a message.
 */
package com.cylevex.livetv.data.model

data class PaymentStatusResponse(
    val success: Boolean = false,
    val payment: PaymentDto? = null,
    val message: String? = null
)
