/*
 * Result of creating a TV pairing; JSON fields that are absent keep these defaults, so success is
 * false.
 */
package com.cylevex.livetv.data.model

data class TvPairingCreateResponse(
    val success: Boolean = false,
    val pairing: TvPairingDto? = null,
    val message: String? = null
)
