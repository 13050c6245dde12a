/*
 * Checkout result; payment stays null unless the response carries one.
 */
package com.cylevex.livetv.data.model

data class CheckoutResponse(
    val success: Boolean = false,
    val payment: PaymentDto? = null,
    val message: String? = null
)
