/*
 * Lets the bottom bar trigger top-level navigation by route. It wraps the view model and
 * controller as a (String) -> Unit that calls navigateTopLevel.
 */
package com.cylevex.livetv.ui.navigation

import androidx.navigation.NavHostController
import com.cylevex.livetv.ui.state.AppViewModel

class AppRootBottomBarNavigator(
    private val viewModel: AppViewModel,
    private val navController: NavHostController
) : (String) -> Unit {
    override fun invoke(route: String) {
        navigateTopLevel(viewModel, navController, route)
    }
}
