/*
 * Turns a channel click into a call to handleChannelClick.
 */
package com.cylevex.livetv.ui.navigation

import androidx.navigation.NavHostController
import com.cylevex.livetv.domain.model.Channel
import com.cylevex.livetv.ui.state.AppViewModel

class AppRootChannelClickHandler(
    private val viewModel: AppViewModel,
    private val currentRoute: String,
    private val navController: NavHostController
) : (Channel) -> Unit {
    override fun invoke(channel: Channel) {
        handleChannelClick(viewModel, currentRoute, navController, channel)
    }
}
