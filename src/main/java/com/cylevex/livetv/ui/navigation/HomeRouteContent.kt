/*
 * Shows the home screen for its route by passing the state, view model and channel-click callback,
 * fixed when the instance is built, straight to HomeScreen on each invocation.
 */
package com.cylevex.livetv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.cylevex.livetv.domain.model.Channel
import com.cylevex.livetv.ui.screens.HomeScreen
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel

// Content of the routes nested in AppRoot's NavHost.
internal class HomeRouteContent(
    private val state: AppUiState,
    private val viewModel: AppViewModel,
    private val onChannelClick: (Channel) -> Unit,
) {
    /**
     * Takes the route's animation scope and back-stack entry, but builds the screen from the
     * constructor values alone.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        HomeScreen(state, viewModel, onChannelClick)
    }
}
