/*
 * Shows the category details screen. It reads the "categoryId" argument from the back stack entry
 * and passes it to CategoryDetailsScreen, along with the shared UI state, the view model and the
 * channel click handler.
 */
package com.cylevex.livetv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.cylevex.livetv.domain.model.Channel
import com.cylevex.livetv.ui.screens.CategoryDetailsScreen
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel

internal class CategoryDetailsContent(
    private val state: AppUiState,
    private val appViewModel: AppViewModel,
    private val onChannelClick: (Channel) -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // categoryId is null when arguments are absent, the key is missing or the text is not an
        // integer. For example, "12" gives 12 and "abc" gives null.
        CategoryDetailsScreen(
            categoryId = backStackEntry.arguments?.getString("categoryId")?.toIntOrNull(),
            state = state,
            viewModel = appViewModel,
            onChannelClick = onChannelClick
        )
    }
}
