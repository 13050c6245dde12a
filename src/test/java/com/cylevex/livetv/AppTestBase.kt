package com.cylevex.livetv

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import com.cylevex.livetv.stubs.ApiStandIn
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the API stand-in, points the app at it, then launches MainActivity as the app starts. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val api = ApiStandIn()

    @get:Rule(order = 0)
    val server = object : ExternalResource() {
        override fun before() {
            System.setProperty(MainActivity.API_URL_PROPERTY, api.start())
        }

        override fun after() = api.shutdown()
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    val viewModel: AppViewModel get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]

    val state: AppUiState get() = viewModel.uiState.value

    fun waitFor(condition: (AppUiState) -> Boolean) = try {
        compose.waitUntil(30_000) { condition(state) }
    } catch (timeout: ComposeTimeoutException) {
        throw AssertionError("Condition not met: user=${state.user} error=${state.error} message=${state.message}", timeout)
    }

    /** Clicks through the node's own action: a snackbar over it would catch a tap. */
    fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)

    /** The bottom bar's item: the drawer's item carries its icon's description too. */
    fun bottomItem(label: String) = compose.onNode(hasText(label) and hasClickAction() and !hasContentDescription(label))

    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(30_000) {
        compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    fun signIn(email: String = "viewer@example.com", password: String = "secret123") {
        waitFor { !it.isLoading }
        compose.runOnUiThread { viewModel.login(email, password) }
        waitFor { it.user != null }
    }
}
