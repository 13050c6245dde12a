/*
 * Server reply that carries a success flag, a list of DeviceDto entries and an optional message.
 */
package com.cylevex.livetv.data.model

data class DevicesResponse(
    val success: Boolean = false,
    val devices: List<DeviceDto> = emptyList(),
    val message: String? = null
)
