/*
 * Shows the category list. When a category is tapped, it first records the category as selected in
 * the view model, so the state already carries the choice, and then navigates to that category's
 * details route.
 */
package com.cylevex.livetv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cylevex.livetv.domain.model.Category
import com.cylevex.livetv.ui.screens.CategoryListScreen
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel

internal class CategoryListContent(
    private val state: AppUiState,
    private val appViewModel: AppViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        CategoryListScreen(
            state = state,
            onCategoryClick = { category: Category ->
                appViewModel.selectCategory(category.id)
                navController.navigate(ExtraRoutes.categoryDetails(category.id)) {
                    // launchSingleTop stops a second copy of the same details destination from
                    // stacking when one is already on top.
                    launchSingleTop = true
                    // The details screen opens fresh instead of restoring any saved state for that
                    // route.
                    restoreState = false
                }
            }
        )
    }
}
