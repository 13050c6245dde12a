package com.cylevex.livetv.data.repository

import com.cylevex.livetv.createApiService
import com.cylevex.livetv.data.firebase.FirebaseGateway
import com.cylevex.livetv.data.local.MockCatalog
import com.cylevex.livetv.data.local.PreferencesManager
import com.cylevex.livetv.data.local.SessionTokenStore
import com.cylevex.livetv.stubs.ApiStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The repositories through the real Retrofit client against the API stand-in.
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    private val server = ApiStandIn()
    private val tokens = SessionTokenStore()
    private val api = createApiService(server.start(), tokens)
    private val context = RuntimeEnvironment.getApplication()
    private val preferences = PreferencesManager(context)
    private val auth = AuthRepository(api, preferences, tokens, FirebaseGateway())
    private val content = ContentRepository(api)
    private val profile = ProfileRepository(context, api)
    private val subscriptions = SubscriptionRepository(api)

    private fun run(block: suspend CoroutineScope.() -> Unit) = runBlocking(block = block)

    private suspend fun signIn() = auth.login("viewer@example.com", "secret123")

    @Before
    fun clearSession() = run { preferences.clearSession() }

    @After
    fun stopServer() = server.shutdown()

    @Test
    fun loginTakesTheRightPasswordOnly() = run {
        val user = signIn()
        assertEquals("viewer@example.com", user.email)
        assertFalse(user.isPremium)
        assertEquals(tokens.getToken(), preferences.tokenFlow.first())
        val error = runCatching { auth.login("viewer@example.com", "wrong") }.exceptionOrNull()
        assertEquals("Incorrect pw or ac", error?.message)
    }

    @Test
    fun restoreSessionWithRevokedTokenClearsTheSession() = run {
        signIn()
        assertNotNull(auth.restoreSession())
        api.logout()
        assertNull(auth.restoreSession())
        assertNull(tokens.getToken())
        assertNull(preferences.tokenFlow.first())
        assertNull(preferences.cachedUserFlow.first())
    }

    @Test
    fun loadCatalogReadsEveryPageAndFallsBackWhenServerIsDown() = run {
        server.addChannels(245)
        val bundle = content.loadCatalog()
        assertEquals((1..251).toList(), bundle.channels.map { it.id })
        assertEquals("Welcome to ClickSub Live TV", bundle.appInfo.notice)
        server.shutdown()
        assertEquals(MockCatalog.bundle(), content.loadCatalog())
    }

    @Test
    fun searchMatchesTitleOrCategoryOnServerThenInBundledCatalog() = run {
        assertEquals(listOf("Sports Arena", "Football Live"), content.search("SPORTS").map { it.title })
        server.shutdown()
        assertEquals(listOf("Sports One", "Cricket Live"), content.search("sports").map { it.title })
    }

    @Test
    fun removeDeviceTakesPrefixedAndPlainIds() = run {
        repeat(3) { signIn() }
        val others = profile.devices().filter { it.removable }
        assertEquals(listOf("api:1", "api:2"), others.map { it.id })
        assertTrue(profile.removeDevice("api:1"))
        assertTrue(profile.removeDevice("2"))
        assertFalse(profile.removeDevice("api:1"))
        assertEquals(listOf("api:3"), profile.devices().map { it.id })
    }

    @Test
    fun couponGivesFinalAmountAndUnknownCodeIsRefused() = run {
        assertEquals(90.0, subscriptions.validateCoupon("SAVE10", 1)!!, 0.001)
        assertEquals(950.0, subscriptions.validateCoupon("FLAT50", 2)!!, 0.001)
        assertNull(subscriptions.validateCoupon("NOPE", 1))
    }

    @Test
    fun checkoutStaysPendingUntilBillingMarksItPaid() = run {
        signIn()
        val payment = subscriptions.checkout(subscriptions.loadPlans().first(), "SAVE10")
        assertEquals(90.0, payment.amount, 0.001)
        assertTrue(payment.redirectUrl!!.startsWith("http://127.0.0.1:"))
        assertEquals("pending", subscriptions.paymentStatus(payment.id)?.status)
        assertFalse(auth.refreshUser()!!.isPremium)
        server.markPaid(payment.id)
        assertEquals("paid", subscriptions.paymentStatus(payment.id)?.status)
        assertTrue(auth.refreshUser()!!.isPremium)
    }
}
