/*
 * Wraps the remote subscription API for account screens: device sessions, payment history, profile
 * and avatar edits, password change and device logout. Response DTOs become domain models through
 * the private mappers, which fill absent fields with defaults. devices, purchaseHistory and
 * removeDevice catch any Throwable and return a fallback value, while updateProfile, uploadAvatar
 * and changePassword throw IllegalStateException carrying the server message when one is given.
 * Session ids built in the "type:id" form by toDeviceSession are what removeDevice parses back to
 * choose its logout endpoint.
 */
package com.cylevex.livetv.data.repository

import android.content.Context
import android.net.Uri
import android.os.Build
import com.cylevex.livetv.data.api.ClickSubApiService
import com.cylevex.livetv.data.mapper.toDomain
import com.cylevex.livetv.data.model.ChangePasswordRequest
import com.cylevex.livetv.data.model.DeviceDto
import com.cylevex.livetv.data.model.DeviceLogoutRequest
import com.cylevex.livetv.data.model.PaymentDto
import com.cylevex.livetv.data.model.ProfileUpdateRequest
import com.cylevex.livetv.domain.model.DeviceSession
import com.cylevex.livetv.domain.model.PurchaseRecord
import com.cylevex.livetv.domain.model.UserProfile
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class ProfileRepository(
    private val context: Context,
    private val api: ClickSubApiService,
) {
    suspend fun devices(): List<DeviceSession> {
        return try {
            val response = api.devices()

            if (response.success) {
                response.devices.map { device ->
                    toDeviceSession(device)
                }
            } else {
                // Throwing here sends an unsuccessful response down the same catch path as a
                // network error, so both produce the local fallback.
                throw IllegalStateException(response.message ?: "Unable to load devices")
            }
        } catch (_: Throwable) {
            // Fall back to describing only the current device
            val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
            // Blank parts are dropped before joining, and only the first character is capitalised:
            // "samsung" and "SM-A515F" give "Samsung SM-A515F".
            val model = listOf(Build.MANUFACTURER, Build.MODEL)
                .filter { it.isNotBlank() }
                .joinToString(" ")
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.US) else it.toString() }
            val androidVersion = "Android ${Build.VERSION.RELEASE}"
            val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                .format(Date())

            // This id has no colon and is not numeric, so removeDevice would route it to the
            // generic endpoint; removable is false for it.
            listOf(
                DeviceSession(
                    id = "current-device",
                    deviceName = "$model • $androidVersion",
                    lastActive = "$appName active now • $timestamp",
                    removable = false,
                ),
            )
        }
    }

    suspend fun purchaseHistory(): List<PurchaseRecord> {
        return try {
            val response = api.paymentHistory()
            if (response.success) {
                response.payments.map { payment ->
                    toPurchaseRecord(payment)
                }
            } else {
                throw IllegalStateException(response.message ?: "Unable to load purchase history")
            }
        } catch (_: Throwable) {
            // An empty list here cannot be told apart from an account with no payments.
            emptyList()
        }
    }

    suspend fun updateProfile(
        current: UserProfile,
        name: String,
        email: String,
    ): UserProfile {
        // Blank or whitespace-only input keeps the current value; any other input is sent trimmed.
        val response = api.updateProfile(
            ProfileUpdateRequest(
                name = name.trim().ifBlank { current.name },
                email = email.trim().ifBlank { current.email },
            ),
        )

        // A successful response without a user is still treated as a failure.
        return if (response.success && response.user != null) {
            response.user.toDomain()
        } else {
            throw IllegalStateException(response.message ?: "Profile update failed")
        }
    }

    /**
     * The photo is read fully by avatarPart before any request is sent, so a missing or unreadable
     * URI fails without touching the network.
     */
    @Throws(FileNotFoundException::class)
    suspend fun uploadAvatar(uriString: String): UserProfile {
        val filePart = avatarPart(Uri.parse(uriString))
        val response = api.updateAvatar(filePart)
        return if (response.success && response.user != null) {
            response.user.toDomain()
        } else {
            throw IllegalStateException(response.message ?: "Avatar update failed")
        }
    }

    suspend fun changePassword(currentPassword: String, newPassword: String) {
        val response = api.changePassword(
            ChangePasswordRequest(
                currentPassword,
                newPassword,
            ),
        )
        if (!response.success) {
            throw IllegalStateException(response.message ?: "Password change failed")
        }
    }

    suspend fun removeDevice(deviceId: String): Boolean {
        return try {
            // Ids look like "api:12" or "web:34"; plain ids go to the generic endpoint
            val parts = deviceId.split(":", limit = 2)
            val type = parts.getOrNull(0)?.takeIf { it == "api" || it == "web" }
            // "api:12" gives type "api", id 12 and tokenId 12; "web:34" gives tokenId null; "57"
            // or "other:5" has no valid type and goes to removeDevice with the raw string.
            val id = parts.getOrNull(1)?.toIntOrNull() ?: deviceId.toIntOrNull()

            val response = if (type != null && id != null) {
                api.logoutDevice(
                    DeviceLogoutRequest(
                        type = type,
                        deviceId = id,
                        tokenId = if (type == "api") id else null,
                    ),
                )
            } else {
                api.removeDevice(deviceId)
            }

            response.success
        } catch (_: Throwable) {
            false
        }
    }

    @Throws(FileNotFoundException::class)
    private fun avatarPart(uri: Uri): MultipartBody.Part {
        val contentResolver = context.contentResolver
        // The extension comes from the MIME subtype: "image/png" gives "png", "image/jpeg" gives
        // "jpeg", and a type without a slash gives "jpg".
        val mimeType = contentResolver.getType(uri) ?: "image/jpeg"
        val stream = contentResolver.openInputStream(uri)
            ?: throw IllegalStateException("Unable to read selected photo")
        // The whole image is held in memory as one byte array.
        val bytes = stream.use { it.readBytes() }
        val fileName = "avatar_${System.currentTimeMillis()}.${mimeType.substringAfter("/", "jpg")}"
        val body = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
        return MultipartBody.Part.createFormData(
            name = "avatar",
            filename = fileName,
            body = body,
        )
    }

    private fun toPurchaseRecord(payment: PaymentDto): PurchaseRecord {
        // transactionId falls back to the gateway payment id, then to the numeric id, then to an
        // empty string; the date prefers paidAt over createdAt.
        return PurchaseRecord(
            packageName = payment.planName ?: "Subscription",
            amount = payment.amount ?: 0.0,
            method = payment.gateway ?: "bkash",
            transactionId = payment.transactionId
                ?: payment.gatewayPaymentId
                ?: payment.id?.toString().orEmpty(),
            date = payment.paidAt ?: payment.createdAt.orEmpty(),
            status = payment.status ?: "pending",
        )
    }

    private fun toDeviceSession(device: DeviceDto): DeviceSession {
        // Any type other than "api" or "web" is treated as "api".
        val type = device.type?.takeIf { it == "api" || it == "web" } ?: "api"
        // Id "12" with type "web" becomes "web:12"; ids already containing a colon are kept, and a
        // null id becomes "api:", which removeDevice sends to the generic endpoint.
        val id = device.id.orEmpty().let { if (it.contains(":")) it else "$type:$it" }

        return DeviceSession(
            id = id,
            deviceName = device.deviceName ?: "Android device",
            lastActive = device.lastActive ?: "Unknown activity",
            removable = device.removable ?: (device.isCurrent != true),
        )
    }
}
