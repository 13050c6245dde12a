/*
 * Shows the premium channels screen. It keeps only the channels flagged as premium and shows them
 * in the shared collection screen, together with the state, the view model and the click handler.
 */
package com.cylevex.livetv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.cylevex.livetv.domain.model.Channel
import com.cylevex.livetv.ui.screens.ChannelCollectionScreen
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel

internal class PremiumChannelsContent(
    private val state: AppUiState,
    private val appViewModel: AppViewModel,
    private val onChannelClick: (Channel) -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The order follows state.channels. If no channel is premium, the screen gets an empty
        // list.
        val channels = state.channels.filter { channel -> channel.isPremium }
        ChannelCollectionScreen(
            title = "Premium Channels",
            channels = channels,
            state = state,
            viewModel = appViewModel,
            onChannelClick = onChannelClick
        )
    }
}
