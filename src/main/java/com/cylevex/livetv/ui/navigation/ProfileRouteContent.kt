/*
 * Maps the profile screen's actions to navigation: sign-in opens the auth dialog through the view
 * model, subscription goes through the top-level navigator, and support, privacy and terms go
 * through the plain navigator with fixed route strings.
 */
package com.cylevex.livetv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.cylevex.livetv.ui.screens.ProfileScreen
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel

internal class ProfileRouteContent(
    private val state: AppUiState,
    private val viewModel: AppViewModel,
    private val onNavigateTopLevel: (String) -> Unit,
    private val onNavigate: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // These lambdas are passed by position, so their order must match ProfileScreen's
        // parameters.
        ProfileScreen(state, viewModel, { viewModel.showAuthDialog() }, {
            onNavigateTopLevel(
                AppDestination.Subscription.route
            )
        }, { onNavigate("support") }, { onNavigate("privacy") }, { onNavigate("terms") })
    }
}
