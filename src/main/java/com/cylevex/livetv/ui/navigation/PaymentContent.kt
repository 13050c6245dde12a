/*
 * Shows the payment screen by passing the shared state and the view model to PaymentScreen.
 */
package com.cylevex.livetv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.cylevex.livetv.ui.screens.PaymentScreen
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel

internal class PaymentContent(
    private val state: AppUiState,
    private val appViewModel: AppViewModel,
    private val onNavigateTopLevel: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back always goes to the Home route through the top-level navigation callback, whichever
        // screen opened payment.
        PaymentScreen(
            state = state,
            viewModel = appViewModel,
            onBack = { onNavigateTopLevel(AppDestination.Home.route) }
        )
    }
}
