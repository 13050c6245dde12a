/*
 * Shows the subscription screen. Its payment action leads to navigation, and its auth dialog
 * action goes to the view model.
 */
package com.cylevex.livetv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.cylevex.livetv.ui.screens.SubscriptionScreen
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel

internal class SubscriptionContent(
    private val state: AppUiState,
    private val appViewModel: AppViewModel,
    private val onNavigate: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SubscriptionScreen(
            state = state,
            viewModel = appViewModel,
            onPayment = { onNavigate("payment") },
            onShowAuthDialog = { appViewModel.showAuthDialog() }
        )
    }
}
