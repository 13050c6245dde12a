// Stand-in for the app's API server, which can't be had here: an HTTP server on 127.0.0.1 (okhttp's
// MockWebServer with its own dispatcher) answering every call ClickSubApiService declares from
// in-memory state seeded from catalog.json. The payment gateway behind it is a billing stand-in:
// a payment stays pending until a test calls markPaid.
package com.cylevex.livetv.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.InetAddress
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.random.Random
import okhttp3.HttpUrl
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class ApiStandIn {
    private class User(val id: Int, var name: String, var email: String, var password: String) {
        var avatarUrl: String? = null
        var plan: JsonObject? = null
        var expiresAt: Instant? = null
        val premium get() = plan != null && expiresAt?.isAfter(Instant.now()) == true
    }

    private class Token(val id: Int, val value: String, val user: User, val device: String, val created: String) {
        var revoked = false
    }

    private class Payment(val id: Int, val user: User, val plan: JsonObject, val amount: Double, val created: String) {
        var status = "pending"
        var paidAt: String? = null
    }

    private class Pairing(val token: String, val pin: String, val expiresAt: Instant) {
        var user: User? = null
        var issued: String? = null
    }

    private val gson = Gson()
    private val server = MockWebServer()
    private val seed = gson.fromJson(ApiStandIn::class.java.classLoader!!.getResource("catalog.json")!!.readText(), JsonObject::class.java)
    private val app = seed["app"].asJsonObject
    private val categories = seed.list("categories")
    private val channels = seed.list("channels").toMutableList()
    private val plans = seed.list("plans")
    private val coupons = seed.list("coupons")
    private val users = seed.list("accounts").map { User(it["id"].asInt, it.str("name")!!, it.str("email")!!, it.str("password")!!) }.toMutableList()
    private val tokens = mutableListOf<Token>()
    private val payments = mutableListOf<Payment>()
    private val pairings = mutableListOf<Pairing>()
    private val avatars = mutableMapOf<String, ByteArray>()
    private var base = ""

    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(this@ApiStandIn) { route(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        base = "http://127.0.0.1:${server.port}/"
        return base
    }

    fun shutdown() = server.shutdown()

    // Billing: the only way a payment becomes paid; its user gets the plan until the plan's days run out.
    @Synchronized
    fun markPaid(paymentId: Int) {
        val payment = payments.first { it.id == paymentId }
        payment.status = "paid"
        payment.paidAt = now()
        payment.user.plan = payment.plan
        payment.user.expiresAt = Instant.now().plus(payment.plan["duration_days"].asLong, ChronoUnit.DAYS)
    }

    @Synchronized
    fun setTvUpdate(versionCode: Int, versionName: String, downloadUrl: String) {
        app["updates"].asJsonObject.add("tv", gson.toJsonTree(mapOf("version_code" to versionCode, "version_name" to versionName, "download_url" to downloadUrl)))
    }

    @Synchronized
    fun addChannels(count: Int) = repeat(count) {
        val id = channels.maxOf { it["id"].asInt } + 1
        channels += gson.toJsonTree(mapOf("id" to id, "title" to "Channel $id", "category_id" to categories[0]["id"].asInt, "access_type" to "free")).asJsonObject
    }

    private fun route(r: RecordedRequest): MockResponse {
        val url = r.requestUrl!!
        val p = url.pathSegments
        val path = p.joinToString("/")
        val bearer = r.getHeader("Authorization")?.removePrefix("Bearer ")
        val caller = tokens.firstOrNull { it.value == bearer && !it.revoked }
        val body by lazy { runCatching { gson.fromJson(r.body.clone().readUtf8(), JsonObject::class.java) }.getOrNull() ?: JsonObject() }
        fun authed(block: (Token) -> MockResponse) = if (caller == null) fail(401, "Unauthenticated") else block(caller)
        return when {
            path == "bootstrap" -> ok(
                "app" to app.deepCopy().apply { addProperty("total_channels", channels.size); addProperty("total_categories", categories.size) },
                "categories" to categories.map { c -> c.deepCopy().apply { addProperty("channel_count", channels.count { it["category_id"] == c["id"] }) } },
                "featured_channels" to channels.filter { it["featured"]?.asBoolean == true }.map(::listed),
                "plans" to plans,
            )
            path == "channels" -> page(channels, url)
            path == "search" -> url.queryParameter("q").orEmpty().let { q -> page(channels.filter { it.str("title")!!.contains(q, true) || categoryName(it).contains(q, true) }, url) }
            p.size == 3 && p[0] == "channels" && p[2] == "watch" -> watch(p[1].toIntOrNull(), caller?.user)
            path == "auth/login" -> users.firstOrNull { it.email.equals(body.str("email"), true) && it.password == body.str("password") }
                ?.let { ok("token" to issue(it, r), "user" to userJson(it)) } ?: fail(401, "Invalid credentials")
            path == "auth/register" -> register(body, r)
            path == "auth/me" -> authed { ok("user" to userJson(it.user)) }
            path == "auth/logout" -> authed { it.revoked = true; ok("message" to "Logged out") }
            path == "profile" -> authed { t ->
                val email = body.str("email")?.trim() ?: t.user.email
                if (users.any { it != t.user && it.email.equals(email, true) }) return@authed fail(200, "Email already registered")
                t.user.name = body.str("name")?.trim()?.ifBlank { null } ?: t.user.name
                t.user.email = email
                ok("user" to userJson(t.user))
            }
            path == "profile/avatar" -> authed { avatar(r, it.user) }
            path == "profile/password" -> authed {
                when {
                    it.user.password != body.str("current_password") -> fail(200, "Current password is incorrect")
                    body.str("new_password").isNullOrBlank() -> fail(200, "New password is required")
                    else -> {
                        it.user.password = body.str("new_password")!!
                        ok("message" to "Password changed")
                    }
                }
            }
            path == "devices" -> authed { t -> ok("devices" to tokens.filter { it.user == t.user && !it.revoked }.map { deviceJson(it, t) }) }
            path == "devices/logout" -> authed { revoke(it, body.int("token_id") ?: body.int("device_id")) }
            p.size == 2 && p[0] == "devices" && r.method == "DELETE" -> authed { revoke(it, p[1].removePrefix("api:").toIntOrNull()) }
            path == "payments" -> authed { t -> payments.filter { it.user == t.user }.let { ok("total" to it.size, "payments" to it.map(::paymentJson)) } }
            path == "plans" -> ok("plans" to plans)
            path == "coupons/validate" -> {
                val plan = plans.firstOrNull { it["id"].asInt == body.int("plan_id") } ?: return fail(200, "Unknown plan")
                val coupon = couponFor(body.str("code")) ?: return fail(200, "Invalid coupon code")
                val price = plan["price"].asDouble
                ok("coupon" to coupon.deepCopy().apply { addProperty("base_amount", price); addProperty("final_amount", finalAmount(coupon, price)) })
            }
            path == "payments/checkout" -> authed { t ->
                val plan = plans.firstOrNull { it["id"].asInt == body.int("plan_id") } ?: return@authed fail(200, "Unknown plan")
                val code = body.str("coupon_code")
                val coupon = code?.let { couponFor(it) ?: return@authed fail(200, "Invalid coupon code") }
                val price = plan["price"].asDouble
                val payment = Payment(payments.size + 1, t.user, plan, coupon?.let { finalAmount(it, price) } ?: price, now())
                payments += payment
                ok("payment" to paymentJson(payment))
            }
            p.size == 3 && p[0] == "payments" && p[2] == "status" -> authed { t ->
                payments.firstOrNull { it.id == p[1].toIntOrNull() && it.user == t.user }?.let { ok("payment" to paymentJson(it)) } ?: fail(404, "Payment not found")
            }
            p.size == 2 && p[0] == "pay" -> MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>Payment ${p[1]} is pending.</body></html>")
            path == "tv/pairings" -> {
                var pin: String
                do {
                    pin = "%06d".format(Random.nextInt(1_000_000))
                } while (pairings.any { it.pin == pin })
                val pairing = Pairing(UUID.randomUUID().toString(), pin, Instant.now().plusSeconds(300))
                pairings += pairing
                ok("pairing" to mapOf("token" to pairing.token, "pin_code" to pin, "qr_payload" to "clicksub://tv-activate?token=${pairing.token}",
                    "expires_at" to pairing.expiresAt.toString(), "expires_in_seconds" to 300, "status" to "pending"))
            }
            path == "tv/pairings/approve" -> authed { t ->
                val pairing = pairings.firstOrNull { it.token == body.str("token") || it.pin == body.str("pin_code") } ?: return@authed fail(200, "Activation code not found")
                if (Instant.now().isAfter(pairing.expiresAt)) return@authed fail(200, "TV activation code expired")
                pairing.user = t.user
                ok("message" to "TV activated")
            }
            p.size == 3 && p[0] == "tv" && p[1] == "pairings" -> {
                val pairing = pairings.firstOrNull { it.token == p[2] } ?: return fail(404, "Activation code not found")
                val user = pairing.user
                when {
                    user != null -> ok("status" to "completed", "token" to (pairing.issued ?: issue(user, r).also { pairing.issued = it }), "user" to userJson(user))
                    Instant.now().isAfter(pairing.expiresAt) -> ok("status" to "expired", "message" to "TV activation code expired")
                    else -> ok("status" to "pending")
                }
            }
            p.size == 2 && p[0] == "streams" -> MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl")
                .setBody("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-ENDLIST\n")
            p.size == 2 && p[0] == "avatars" -> avatars[p[1]]?.let { MockResponse().setBody(Buffer().write(it)) } ?: fail(404, "Not found")
            else -> fail(404, "Not found")
        }
    }

    private fun page(list: List<JsonObject>, url: HttpUrl): MockResponse {
        val page = url.queryParameter("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val perPage = url.queryParameter("per_page")?.toIntOrNull()?.coerceIn(1, 100) ?: 20
        return ok("page" to page, "per_page" to perPage, "total" to list.size, "channels" to list.drop((page - 1) * perPage).take(perPage).map(::listed))
    }

    private fun watch(id: Int?, user: User?): MockResponse {
        val channel = channels.firstOrNull { it["id"].asInt == id } ?: return fail(404, "Channel not found")
        return when {
            !paid(channel) || user?.premium == true -> ok("channel" to channelJson(channel, true))
            user == null -> fail(200, "Login required", "login_required" to true)
            else -> fail(200, "Subscription required", "subscription_required" to true)
        }
    }

    private fun register(b: JsonObject, r: RecordedRequest): MockResponse {
        val name = b.str("name")?.trim().orEmpty()
        val email = b.str("email")?.trim().orEmpty()
        val password = b.str("password").orEmpty()
        if (name.isBlank() || !email.contains('@') || password.isBlank()) return fail(200, "Name, e-mail and password are required")
        if (users.any { it.email.equals(email, true) }) return fail(200, "Email already registered")
        val user = User(users.maxOf { it.id } + 1, name, email, password).also { users += it }
        return ok("token" to issue(user, r), "user" to userJson(user))
    }

    private fun avatar(r: RecordedRequest, user: User): MockResponse {
        val boundary = r.getHeader("Content-Type").orEmpty().substringAfter("boundary=", "")
        val part = runCatching { MultipartReader(r.body, boundary).nextPart() }.getOrNull() ?: return fail(200, "No photo received")
        val name = "${user.id}-${avatars.size + 1}.${part.headers["Content-Type"]?.substringAfter('/') ?: "jpg"}"
        avatars[name] = part.body.readByteArray()
        user.avatarUrl = "${base}avatars/$name"
        return ok("avatar" to user.avatarUrl, "user" to userJson(user))
    }

    private fun revoke(caller: Token, id: Int?): MockResponse {
        val token = tokens.firstOrNull { it.id == id && it.user == caller.user && !it.revoked } ?: return fail(200, "Device not found")
        token.revoked = true
        return ok("message" to "Device logged out")
    }

    private fun issue(user: User, r: RecordedRequest): String =
        Token(tokens.size + 1, UUID.randomUUID().toString(), user, r.getHeader("User-Agent") ?: "Android device", now()).also { tokens += it }.value

    private fun couponFor(code: String?) = coupons.firstOrNull { it.str("code").equals(code, true) }

    private fun finalAmount(coupon: JsonObject, price: Double): Double {
        val value = coupon["discount_value"].asDouble
        return maxOf(0.0, if (coupon.str("discount_type") == "percent") price - price * value / 100 else price - value)
    }

    private fun paid(channel: JsonObject) = channel.str("access_type") == "paid"

    private fun categoryName(channel: JsonObject) = categories.firstOrNull { it["id"] == channel["category_id"] }?.str("name").orEmpty()

    // A paid channel's stream is only given out by watch, to a premium user.
    private fun listed(channel: JsonObject) = channelJson(channel, !paid(channel))

    private fun channelJson(channel: JsonObject, withStream: Boolean) = channel.deepCopy().apply {
        remove("featured")
        addProperty("category_name", categoryName(channel))
        addProperty("stream_type", "hls")
        if (withStream) addProperty("stream_url", "${base}streams/${channel["id"].asInt}.m3u8")
    }

    private fun userJson(u: User) = mapOf(
        "id" to u.id, "name" to u.name, "email" to u.email, "avatar_url" to u.avatarUrl, "role" to "user",
        "subscription_status" to if (u.premium) "premium" else "free", "is_premium" to u.premium,
        "subscription_plan_id" to u.plan?.get("id")?.asInt, "subscription_plan" to (u.plan?.str("name") ?: "Free"),
        "subscription_expires_at" to u.expiresAt?.truncatedTo(ChronoUnit.SECONDS)?.toString(),
    )

    private fun deviceJson(t: Token, caller: Token) = mapOf(
        "id" to "api:${t.id}", "type" to "api", "device_name" to t.device, "last_active" to t.created,
        "is_current" to (t == caller), "removable" to (t != caller),
    )

    private fun paymentJson(p: Payment) = mapOf(
        "id" to p.id, "amount" to p.amount, "status" to p.status, "gateway" to "bkash",
        "redirect_url" to "${base}pay/${p.id}", "status_url" to "${base}payments/${p.id}/status",
        "plan_id" to p.plan["id"].asInt, "plan_name" to p.plan.str("name"),
        "transaction_id" to p.paidAt?.let { "TX${p.id}" }, "paid_at" to p.paidAt, "created_at" to p.created,
    )

    private fun ok(vararg fields: Pair<String, Any?>) = reply(200, mapOf("success" to true, *fields))

    private fun fail(code: Int, message: String, vararg fields: Pair<String, Any?>) =
        reply(code, mapOf("success" to false, "message" to message, *fields))

    private fun reply(code: Int, body: Map<String, Any?>) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun now() = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

    private fun JsonObject.list(key: String) = getAsJsonArray(key).map { it.asJsonObject }
    private fun JsonObject.str(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.int(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.toIntOrNull()
}
