package com.cylevex.livetv.data.model

/**
 * Reply listing plans; plans defaults to an empty list when the key is absent.
 */
data class PlansResponse(
    val success: Boolean = false,
    val plans: List<PlanDto> = emptyList(),
    val message: String? = null
)
