/*
 * Immutable past purchase; every field is required, with amount a Double and the rest strings.
 */
package com.cylevex.livetv.domain.model

data class PurchaseRecord(
    val packageName: String,
    val amount: Double,
    val method: String,
    val transactionId: String,
    val date: String,
    val status: String
)
