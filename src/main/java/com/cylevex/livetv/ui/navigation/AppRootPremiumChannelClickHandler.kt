/*
 * Click callback for premium channels, built from the same three inputs as
 * AppRootChannelClickHandler.
 */
package com.cylevex.livetv.ui.navigation

import androidx.navigation.NavHostController
import com.cylevex.livetv.domain.model.Channel
import com.cylevex.livetv.ui.state.AppViewModel

class AppRootPremiumChannelClickHandler(
    private val viewModel: AppViewModel,
    private val currentRoute: String,
    private val navController: NavHostController
) : (Channel) -> Unit {
    override fun invoke(channel: Channel) {
        handleChannelClick(viewModel, currentRoute, navController, channel)
    }
}
