/*
 * Models a single-channel JSON reply: the channel, a success flag, a message, and login or
 * subscription requirement flags.
 */
package com.cylevex.livetv.data.model

import com.google.gson.annotations.SerializedName

/**
 * The two requirement flags stay null, not false, when their keys are absent.
 */
data class ChannelResponse(
    val success: Boolean = false,
    val channel: ChannelDto? = null,
    val message: String? = null,
    @SerializedName("login_required") val loginRequired: Boolean? = null,
    @SerializedName("subscription_required") val subscriptionRequired: Boolean? = null,
)
