/*
 * Wires the settings screen's three link actions to the shared navigator, each sending a fixed
 * route string, and passes the state and view model through unchanged.
 */
package com.cylevex.livetv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.cylevex.livetv.ui.screens.SettingsScreen
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel

internal class SettingsRouteContent(
    private val state: AppUiState,
    private val viewModel: AppViewModel,
    private val onNavigate: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The positional order is support, privacy, terms; swapping two lambdas would send taps to
        // the wrong route.
        SettingsScreen(state, viewModel, { onNavigate("support") }, {
            onNavigate(
                "privacy"
            )
        }, { onNavigate("terms") })
    }
}
