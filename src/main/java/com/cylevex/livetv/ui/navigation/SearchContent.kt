/*
 * Shows the search screen by passing the shared state, the view model and the channel click
 * handler straight to SearchScreen. It reads nothing from the back stack entry or the animation
 * scope.
 */
package com.cylevex.livetv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.cylevex.livetv.domain.model.Channel
import com.cylevex.livetv.ui.screens.SearchScreen
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel

internal class SearchContent(
    private val state: AppUiState,
    private val appViewModel: AppViewModel,
    private val onChannelClick: (Channel) -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SearchScreen(
            state = state,
            viewModel = appViewModel,
            onChannelClick = onChannelClick
        )
    }
}
