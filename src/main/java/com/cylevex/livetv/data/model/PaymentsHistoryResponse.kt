/*
 * Reply for one page of payment history; page, per_page and total place this page within the full
 * list.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

data class PaymentsHistoryResponse(
    val success: Boolean = false,
    val page: Int = 1,
    @SerializedName("per_page") val perPage: Int = 20,
    val total: Int = 0,
    val payments: List<PaymentDto> = emptyList(),
    val message: String? = null
)
