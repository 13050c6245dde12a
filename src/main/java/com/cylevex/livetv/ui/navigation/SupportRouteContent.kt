/*
 * Connects the support screen's contact, privacy and terms actions to the navigator, needing no
 * state or view model.
 */
package com.cylevex.livetv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.cylevex.livetv.ui.screens.SupportScreen

internal class SupportRouteContent(
    private val onNavigate: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Routes here are plain strings rather than AppDestination values.
        SupportScreen({ onNavigate("contact") }, { onNavigate("privacy") }, { onNavigate("terms") })
    }
}
