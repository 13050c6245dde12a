/*
 * Immutable record of one device session; removable defaults to true.
 */
package com.cylevex.livetv.domain.model

data class DeviceSession(
    val id: String,
    val deviceName: String,
    val lastActive: String,
    val removable: Boolean = true
)
