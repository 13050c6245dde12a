/*
 * Turns API transfer objects into domain models, replacing missing fields with fallbacks. Nullable
 * domain fields such as logo and image URLs pass through as null. The app and update mappers
 * accept a null receiver, so an absent block still yields a complete object.
 */
package com.cylevex.livetv.data.mapper

import com.cylevex.livetv.data.model.AppDto
import com.cylevex.livetv.data.model.AppUpdateDto
import com.cylevex.livetv.data.model.CategoryDto
import com.cylevex.livetv.data.model.ChannelDto
import com.cylevex.livetv.data.model.PaymentDto
import com.cylevex.livetv.data.model.PlanDto
import com.cylevex.livetv.data.model.TvPairingDto
import com.cylevex.livetv.data.model.UserDto
import com.cylevex.livetv.domain.model.AccessType
import com.cylevex.livetv.domain.model.AppInfo
import com.cylevex.livetv.domain.model.AppUpdateInfo
import com.cylevex.livetv.domain.model.Category
import com.cylevex.livetv.domain.model.Channel
import com.cylevex.livetv.domain.model.PaymentSession
import com.cylevex.livetv.domain.model.Plan
import com.cylevex.livetv.domain.model.TvPairing
import com.cylevex.livetv.domain.model.UserProfile

// Missing values take the domain defaults.
fun AppDto?.toDomain(): AppInfo {
    // Only name and latestVersion fall back to AppInfo()'s values; the other fields use the fixed
    // fallbacks written here.
    val defaults = AppInfo()
    if (this == null) return defaults
    return AppInfo(
        name = name ?: defaults.name,
        logoUrl = logo,
        notice = notice.orEmpty(),
        latestVersion = latestVersion ?: defaults.latestVersion,
        forceUpdate = forceUpdate ?: false,
        totalChannels = totalChannels ?: 0,
        totalCategories = totalCategories ?: 0,
        mobileUpdate = updates?.mobile.toUpdateInfo(),
        tvUpdate = updates?.tv.toUpdateInfo(),
    )
}

/**
 * An absent update block, or absent fields within it, give empty strings and version code 0.
 */
private fun AppUpdateDto?.toUpdateInfo(): AppUpdateInfo = AppUpdateInfo(
    versionName = this?.versionName.orEmpty(),
    versionCode = this?.versionCode ?: 0,
    downloadUrl = this?.downloadUrl.orEmpty(),
    message = this?.message.orEmpty(),
)

/**
 * Without a slug, one is made from the name, lowercased with spaces turned into hyphens, e.g.
 * "Live Sports" gives "live-sports". Kotlin's lowercase() ignores the device locale.
 */
fun CategoryDto.toDomain(): Category = Category(
    id = id ?: 0,
    name = name.orEmpty(),
    slug = slug ?: name.orEmpty().lowercase().replace(' ', '-'),
    imageUrl = image,
    sortOrder = sortOrder ?: 0,
    channelCount = channelCount ?: 0,
)

/**
 * A missing stream type becomes "hls", the one value the player maps to the HLS MIME type; a
 * missing isActive counts as active.
 */
fun ChannelDto.toDomain(): Channel = Channel(
    id = id ?: 0,
    title = title.orEmpty(),
    logoUrl = logo,
    streamType = streamType ?: "hls",
    streamUrl = streamUrl.orEmpty(),
    accessType = AccessType.fromApi(accessType),
    viewCount = viewCount ?: 0,
    categoryId = categoryId,
    categoryName = categoryName,
    isActive = isActive ?: true,
)

fun PlanDto.toDomain(): Plan = Plan(
    id = id ?: 0,
    name = name.orEmpty(),
    price = price ?: 0.0,
    durationDays = durationDays ?: 0,
    description = description.orEmpty(),
    imageUrl = image,
    badge = badge,
    isActive = isActive ?: true,
)

/**
 * The plan isn't in the DTO and comes from the caller; a missing status becomes "pending".
 */
fun PaymentDto.toDomain(plan: Plan? = null): PaymentSession = PaymentSession(
    id = id ?: 0,
    amount = amount ?: 0.0,
    status = status ?: "pending",
    gateway = gateway ?: "bkash",
    redirectUrl = redirectUrl,
    statusUrl = statusUrl,
    plan = plan,
)

/**
 * The name falls back to the email's part before '@', then to "Viewer" when the email is missing
 * too.
 */
fun UserDto.toDomain(): UserProfile {
    // is_premium decides when present; otherwise premium means a status of "premium". The status
    // is then rebuilt from that flag, e.g. isPremium true with no status gives "premium", and both
    // missing give "free".
    val premium = isPremium ?: (subscriptionStatus == "premium")
    return UserProfile(
        id = id ?: 0,
        name = name ?: email?.substringBefore('@') ?: "Viewer",
        email = email.orEmpty(),
        avatarUrl = avatarUrl,
        role = role ?: "user",
        subscriptionStatus = subscriptionStatus ?: if (premium) "premium" else "free",
        subscriptionPlanId = subscriptionPlanId,
        subscriptionPlan = subscriptionPlan ?: "Free",
        subscriptionExpiresAt = subscriptionExpiresAt,
        isPremium = premium,
        referralCode = referralCode,
    )
}

/**
 * Without a qr_payload the QR payload is the token itself; missing seconds give 0.
 */
fun TvPairingDto.toDomain(): TvPairing = TvPairing(
    token = token.orEmpty(),
    pinCode = pinCode.orEmpty(),
    qrPayload = qrPayload ?: token.orEmpty(),
    expiresAt = expiresAt,
    expiresInSeconds = expiresInSeconds ?: 0,
    status = status ?: "pending",
)
