/*
 * One plan record read from JSON; every field is nullable and defaults to null, so callers must
 * handle any missing key.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

data class PlanDto(
    val id: Int? = null,
    val name: String? = null,
    val price: Double? = null,
    @SerializedName("duration_days") val durationDays: Int? = null,
    val description: String? = null,
    val image: String? = null,
    val badge: String? = null,
    @SerializedName("is_active") val isActive: Boolean? = null
)
