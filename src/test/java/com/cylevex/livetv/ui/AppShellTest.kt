/*
 * Drives the whole app through its Compose UI on Robolectric, covering catalog loading, the
 * sign-in dialog's modes, a payment return link and the TV update prompt with its download. Each
 * test first waits for the initial load to finish. It then acts through visible text or the view
 * model and checks the shared `state` snapshot as well as the screen. The update tests build on
 * showUpdatePrompt, which raises the TV version the `api` server reports and refreshes. The
 * download tests then drive Robolectric's DownloadManager shadow to play the system's part.
 */
package com.cylevex.livetv.ui

import android.app.DownloadManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.cylevex.livetv.AppTestBase
import com.cylevex.livetv.ui.state.AuthMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AppShellTest : AppTestBase() {
    @Test
    fun catalogFromTheServerShows() {
        waitFor { !it.isLoading }
        // The 6 must match the number of channels in the catalog the server starts with.
        assertEquals(6, state.channels.size)
        waitForText("Daily News")
    }

    @Test
    fun paidChannelAsksForSignInAndWrongThenRightPassword() {
        waitFor { !it.isLoading }
        // The catalog needs at least one premium channel, or `first` throws.
        val paid = state.channels.first { it.isPremium }
        bottomItem("Search").performClick()
        // Only four characters are typed, so the search field's text is not the full title and the
        // next lookup finds a single node.
        compose.onNodeWithText("Search channels").performTextInput(paid.title.take(4))
        compose.onNodeWithText(paid.title).performClick()
        waitForText("Sign in to continue")
        // A channel tapped while signed out is held as pending until sign-in succeeds, when it is
        // cleared again.
        assertEquals(paid, state.pendingChannel)
        compose.onNodeWithText("Email").performTextInput("viewer@example.com")
        compose.onNodeWithText("Password").performTextInput("wrong")
        compose.onNodeWithText("Sign In").performClick()
        waitForText("Incorrect pw or ac")
        // performTextInput appends to the field, so without clearing the retry would send
        // "wrongsecret123".
        compose.onNodeWithText("Password").performTextClearance()
        compose.onNodeWithText("Password").performTextInput("secret123")
        compose.onNodeWithText("Sign In").performClick()
        // The dialog and the pending channel are only checked once a user is set, since sign-in
        // completes asynchronously.
        waitFor { it.user != null }
        assertFalse(state.showAuthDialog)
        assertNull(state.pendingChannel)
        // The welcome text holds more than this phrase, hence the substring match.
        waitForText("Welcome back", substring = true)
    }

    @Test
    fun createAccountAndForgotPasswordReachTheirMessages() {
        waitFor { !it.isLoading }
        // The dialog is opened straight in Signup mode through the view model, so no navigation is
        // needed to reach it.
        compose.runOnUiThread { viewModel.showAuthDialog(mode = AuthMode.Signup) }
        compose.onNodeWithText("Name").performTextInput("New Viewer")
        compose.onNodeWithText("Email").performTextInput("new@example.com")
        compose.onNodeWithText("Password").performTextInput("secret456")
        compose.onNodeWithText("Create Account").performClick()
        // Creating the account also signs it in, so the new e-mail becomes the current user's.
        waitFor { it.user?.email == "new@example.com" }
        waitForText("Account created")
        compose.runOnUiThread { viewModel.showAuthDialog(mode = AuthMode.ForgotPassword) }
        compose.onNodeWithText("Email").performTextInput("new@example.com")
        compose.onNodeWithText("Send Reset Link").performClick()
        waitForText("Password reset flow started")
        // After the reset link is sent, the dialog falls back to Login mode.
        assertEquals(AuthMode.Login, state.authMode)
    }

    @Test
    fun paymentReturnLinkIsHandled() {
        waitFor { !it.isLoading }
        compose.runOnUiThread {
            // Hands the running activity the link the payment page returns through. Even with a
            // cancel status, the app only refreshes the payment status.
            compose.activity.onNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse("clicksub://payment-result?payment_id=7&status=cancel")))
        }
        waitFor { it.message == "Payment status refreshed" }
    }

    private fun showUpdatePrompt() {
        waitFor { !it.isLoading }
        // Version code 99 is taken to be newer than the app's own, which is what makes the prompt
        // appear.
        api.setTvUpdate(99, "9.0.0", "http://127.0.0.1/app.apk")
        // The app info was fetched at start-up, so a refresh is needed before the new version is
        // seen.
        compose.runOnUiThread { viewModel.refresh() }
        waitFor { it.appInfo.tvUpdate.versionCode == 99 }
        waitForText("Update now")
    }

    @Test
    fun updatePromptShowsForNewerTvVersionAndLaterHidesIt() {
        showUpdatePrompt()
        compose.onNodeWithText("Later").performClick()
        compose.onNodeWithText("Update now").assertDoesNotExist()
    }

    @Test
    fun updateNowDownloadsTheUpdate() {
        showUpdatePrompt()
        compose.onNodeWithText("Update now").performClick()
        val downloads = shadowOf(compose.activity.getSystemService(DownloadManager::class.java))
        // Nothing was enqueued before the update, and the shadow numbers its first request 0.
        assertEquals("http://127.0.0.1/app.apk", shadowOf(downloads.getRequest(0)).uri.toString())
    }

    /** Starts the download as id 1: a device's first download id is 1, and 0 means none. */
    private fun startUpdateDownload(): DownloadManager {
        val downloads = compose.activity.getSystemService(DownloadManager::class.java)!!
        // Robolectric's shadow gives the first enqueued download id 0. This earlier download uses
        // that id, so the update enqueued next gets id 1.
        downloads.enqueue(DownloadManager.Request(Uri.parse("http://127.0.0.1/earlier.apk")))
        showUpdatePrompt()
        compose.onNodeWithText("Update now").performClick()
        return downloads
    }

    @Test
    fun cancelledUpdateDownloadEndsTheWait() {
        val downloads = startUpdateDownload()
        // Removing download 1 acts as the user cancelling it. The app must report this and keep
        // the prompt, whose Later button is still there.
        downloads.remove(1L)
        waitForText("Download cancelled. Please try again.")
        compose.onNodeWithText("Later").assertExists()
    }

    @Test
    fun finishedDownloadOpensTheInstallerWhereTheUnknownSourcesScreenIsMissing() {
        // With activity checks on, starting an intent that no activity resolves throws. The only
        // resolvable target is the installer registered below, so the unknown-sources settings
        // screen cannot be opened.
        shadowOf(compose.activity.application).checkActivities(true)
        val downloads = startUpdateDownload()
        // Marking the shadow's request successful is what lets the app see the download as
        // finished.
        shadowOf(shadowOf(downloads).getRequest(1L)).status = DownloadManager.STATUS_SUCCESSFUL
        val apk = "application/vnd.android.package-archive"
        // The intent must match the one the app starts, with the downloaded file's URI and the APK
        // MIME type, for this ResolveInfo to apply to it.
        val install = Intent(Intent.ACTION_VIEW).setDataAndType(downloads.getUriForDownloadedFile(1L), apk)
        shadowOf(compose.activity.packageManager).addResolveInfoForIntent(install, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "test.installer"; name = "test.installer.Install" }
        })
        waitForText("Download complete. Opening installer...")
        // The APK type on the started activity shows that the installer was launched, not a
        // settings screen.
        assertEquals(apk, shadowOf(compose.activity).nextStartedActivity.type)
    }
}
