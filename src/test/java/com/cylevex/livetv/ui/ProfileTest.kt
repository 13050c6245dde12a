/*
 * Covers the account screens: profile edits, password change, removing a device, TV pairing from
 * both sides and the saved language. Most tests sign in through the UI, then confirm the result in
 * the app's state and text. They check again through otherSession, a separate API login with its
 * own token store, as a second device would have. TV pairing steps the Compose main clock to let
 * the TV poll, while the phone's side calls the API directly.
 */
package com.cylevex.livetv.ui

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.cylevex.livetv.AppTestBase
import com.cylevex.livetv.MainActivity
import com.cylevex.livetv.createApiService
import com.cylevex.livetv.data.api.ClickSubApiService
import com.cylevex.livetv.data.local.PreferencesManager
import com.cylevex.livetv.data.local.SessionTokenStore
import com.cylevex.livetv.data.model.LoginRequest
import com.cylevex.livetv.data.model.TvPairingApproveRequest
import com.cylevex.livetv.data.model.TvPairingCreateRequest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileTest : AppTestBase() {
    /**
     * This must be the account signIn uses, since otherSession logs into it with the same default
     * password.
     */
    private val email = "viewer@example.com"

    private fun openDrawerItem(label: String) {
        compose.onNodeWithContentDescription("Menu").performClick()
        // Requiring a click action picks the drawer entry over other text with the same label.
        compose.onNode(hasText(label) and hasClickAction()).performClick()
    }

    private fun openAccountSignedIn() {
        signIn()
        // Lets the welcome snackbar run out, so later errors are not cleared along with it.
        compose.mainClock.advanceTimeBy(5_000)
        // Waits for the welcome message to be cleared before moving on.
        waitFor { it.message == null }
        openDrawerItem("Account")
    }

    // Clicked through its semantics action, so a snackbar over the list cannot take the tap.

    /** A second signed-in session, as another phone would have, straight through the API. */
    private fun otherSession(password: String = "secret123"): ClickSubApiService? {
        val tokens = SessionTokenStore()
        val service = createApiService(System.getProperty(MainActivity.API_URL_PROPERTY)!!, tokens)
        // A rejected login throws inside runCatching, and a reply without a token also gives null.
        // In both cases the function returns null, so tests can assert that a password does not
        // work.
        tokens.setToken(runCatching { runBlocking { service.login(LoginRequest(email, password)) } }.getOrNull()?.token ?: return null)
        return service
    }

    private fun changePassword(current: String, new: String) {
        click("Change Password")
        compose.onNodeWithText("Current password").performTextInput(current)
        compose.onNodeWithText("New password").performTextInput(new)
        compose.onNodeWithText("Update").performClick()
    }

    @Test
    fun editedNameIsSaved() {
        openAccountSignedIn()
        click("Edit Profile")
        compose.onNodeWithText("Full name").performTextClearance()
        compose.onNodeWithText("Full name").performTextInput("Renamed Viewer")
        compose.onNodeWithText("Save").performClick()
        waitFor { it.user?.name == "Renamed Viewer" }
        waitForText("Profile updated")
        compose.onNodeWithText("Renamed Viewer").assertExists()
        // A fresh session reads the name back from the server, proving the change was stored there
        // and not only in the app.
        assertEquals("Renamed Viewer", runBlocking { otherSession()!!.me().user?.name })
    }

    @Test
    fun wrongCurrentPasswordShowsErrorThenRightOneChangesIt() {
        openAccountSignedIn()
        changePassword("wrong", "newpass456")
        waitForText("Current password is incorrect")
        // The failed change must leave the new password unusable.
        assertNull(otherSession("newpass456"))
        changePassword("secret123", "newpass456")
        waitForText("Password changed successfully")
        assertNotNull(otherSession("newpass456"))
    }

    @Test
    fun removingAnotherDeviceTakesItOffTheList() {
        // Opened before the UI signs in, this session is the only removable entry in the list.
        // Without it, `single` below throws.
        val other = otherSession()!!
        openAccountSignedIn()
        val removable = state.devices.single { it.removable }
        click("Remove")
        waitForText("Device logged out")
        assertFalse(state.devices.any { it.id == removable.id })
        assertTrue(state.devices.isNotEmpty())
        // The removed device's token no longer authenticates, so its me() call fails.
        assertTrue(runCatching { runBlocking { other.me() } }.isFailure)
    }

    @Test
    fun tvCodeApprovedByPinSignsInThePollingTv() {
        waitFor { !it.isLoading }
        openDrawerItem("Account")
        click("Activate with phone")
        waitFor { it.tvPairing != null }
        val pin = state.tvPairing!!.pinCode
        waitForText("PIN: $pin")
        // The clock advances once before approval to show that a pending pairing leaves the TV
        // signed out. It advances again afterwards so the TV picks up the approval.
        compose.mainClock.advanceTimeBy(3_100)
        assertNull(state.user)
        val phone = otherSession()!!
        // A signed-in phone approves with only the PIN.
        assertTrue(runBlocking { phone.approveTvPairing(TvPairingApproveRequest(pinCode = pin)) }.success)
        compose.mainClock.advanceTimeBy(3_100)
        waitFor { it.user?.email == email }
        // The pairing is cleared once the TV is signed in.
        assertNull(state.tvPairing)
        waitForText("TV activated for", substring = true)
    }

    @Test
    fun signedInUserApprovesAnotherTvByItsPin() {
        // An empty token store gives a signed-out TV client.
        val tv = createApiService(System.getProperty(MainActivity.API_URL_PROPERTY)!!, SessionTokenStore())
        val pairing = runBlocking { tv.createTvPairing(TvPairingCreateRequest()) }.pairing!!
        openAccountSignedIn()
        compose.onNodeWithText("TV PIN").performScrollTo().performTextInput(pairing.pinCode!!)
        click("Approve")
        waitForText("TV activated successfully")
        // The TV side sees the pairing as completed through its own token.
        assertEquals("completed", runBlocking { tv.tvPairingStatus(pairing.token!!) }.status)
    }

    @Test
    fun chosenLanguageSurvivesARestart() {
        waitFor { !it.isLoading }
        openDrawerItem("Settings")
        click("Bangla")
        waitFor { it.language == "bn" && it.message == "Language changed" }
        val preferences = PreferencesManager(ApplicationProvider.getApplicationContext())
        compose.waitForIdle()
        // Waits until the stored preference holds "bn". Otherwise the recreated activity could
        // read the old value.
        compose.waitUntil(10_000) { runBlocking { preferences.languageFlow.first() } == "bn" }
        // A cleared view model store makes the recreated activity start from scratch, as after a restart.
        compose.activity.viewModelStore.clear()
        compose.activityRule.scenario.recreate()
        waitFor { it.language == "bn" }
        assertNull("restoring the saved language announces nothing", state.message)
        openDrawerItem("Settings")
        // After the restart, the settings screen marks Bangla as the chosen language.
        compose.onNodeWithText("Bangla").assertIsSelected()
    }
}
