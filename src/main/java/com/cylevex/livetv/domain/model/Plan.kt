/*
 * Immutable subscription offer; price and durationDays are stored as given, with no range checks.
 */
package com.cylevex.livetv.domain.model

data class Plan(
    val id: Int,
    val name: String,
    val price: Double,
    val durationDays: Int,
    val description: String,
    val imageUrl: String? = null,
    val badge: String? = null,
    val isActive: Boolean = true
)
