/*
 * Runs the purchase flow: a signed-in user without premium opens a paid channel, picks the first
 * plan, tries coupons and pays. The test checks that only a verified payment unlocks the channel.
 * The amounts checked assume the first plan costs BDT 100.00 and that SAVE10 brings it to 90.00.
 */
package com.cylevex.livetv.ui

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.cylevex.livetv.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PaymentTest : AppTestBase() {
    /**
     * A getter, so each use reads the current state.
     */
    private val paid get() = state.channels.first { it.isPremium }

    private fun openSearch() = bottomItem("Search").performClick()

    /** Signed in but not premium, a paid channel leads to the plans; the first plan goes on to payment. */
    private fun openPayment() {
        signIn()
        openSearch()
        compose.onNodeWithText("Search channels").performTextInput(paid.title.take(5))
        compose.onNodeWithText(paid.title).performClick()
        waitForText("Choose a plan")
        // The plans may sit below the fold, so the first Choose button is scrolled into view
        // before the click. An exact match skips "Choose a plan".
        compose.onAllNodesWithText("Choose").onFirst().performScrollTo().performClick()
        waitForText("Amount to pay: BDT 100.00")
    }

    private fun applyCoupon(code: String) {
        compose.onNodeWithText("Coupon code").performTextClearance()
        compose.onNodeWithText("Coupon code").performTextInput(code)
        click("Update")
    }

    @Test
    fun validCouponLowersTheAmountAndUnknownOneIsRejected() {
        openPayment()
        // Spaces and lower case are entered on purpose: the state must hold the trimmed,
        // upper-cased code.
        applyCoupon(" save10 ")
        waitForText("Amount to pay: BDT 90.00")
        assertEquals("SAVE10", state.checkoutCouponCode)
        applyCoupon("NOPE")
        waitForText("Invalid coupon code")
        // A rejected code drops the discount, so the full price returns.
        waitForText("Amount to pay: BDT 100.00")
    }

    @Test
    fun payOpensTheGatewayAndAVerifiedPaymentUnlocksPaidChannels() {
        openPayment()
        click("Pay")
        waitFor { it.paymentSession != null }
        val payment = state.paymentSession!!
        assertEquals("pending", payment.status)
        waitForText("Payment #${payment.id}: pending")
        compose.waitForIdle()
        // Robolectric records the browser intent for the payment page as the next started
        // activity.
        assertEquals(payment.redirectUrl, shadowOf(compose.activity.application).nextStartedActivity?.dataString)

        click("Check status")
        // Until the server marks the payment paid, checking leaves it pending.
        waitForText("Payment is still pending")

        api.markPaid(payment.id)
        click("Check status")
        waitForText("Payment verified")
        assertTrue(state.isPremium)

        openSearch()
        compose.onNodeWithText(paid.title).performClick()
        // Waits for the stream URL as well as the selection, since the channel can be selected
        // before its stream is filled in.
        waitFor { it.selectedChannel?.id == paid.id && it.selectedChannel!!.streamUrl.isNotEmpty() }
        waitForText("Playing ${paid.title}")
    }
}
