/*
 * Renders the full channel list for one navigation route: the instance holds the UI state, view
 * model and click callback, and invoking it with the route's animation scope and back-stack entry
 * hands these to ChannelCollectionScreen.
 */
package com.cylevex.livetv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.cylevex.livetv.domain.model.Channel
import com.cylevex.livetv.ui.screens.ChannelCollectionScreen
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel

internal class ChannelCollectionRouteContent(
    private val state: AppUiState,
    private val viewModel: AppViewModel,
    private val onChannelClick: (Channel) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The list is always the whole state.channels under a fixed title, so nothing from the
        // back-stack entry narrows which channels appear.
        ChannelCollectionScreen(
            "All Channels",
            state.channels,
            state,
            viewModel,
            onChannelClick
        )
    }
}
