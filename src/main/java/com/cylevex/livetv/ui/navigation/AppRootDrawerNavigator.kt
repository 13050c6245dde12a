/*
 * Drawer callback that hands each chosen route, with the view model and controller, to
 * navigateTopLevel.
 */
package com.cylevex.livetv.ui.navigation

import androidx.navigation.NavHostController
import com.cylevex.livetv.ui.state.AppViewModel

class AppRootDrawerNavigator(
    private val viewModel: AppViewModel,
    private val navController: NavHostController
) : (String) -> Unit {
    override fun invoke(route: String) {
        navigateTopLevel(viewModel, navController, route)
    }
}
