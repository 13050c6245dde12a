/*
 * Profile callback that calls navigate with only the held controller, without the view model.
 */
package com.cylevex.livetv.ui.navigation

import androidx.navigation.NavHostController

class AppRootProfileNavigator(private val navController: NavHostController) : (String) -> Unit {
    override fun invoke(route: String) {
        navigate(navController, route)
    }
}
