/*
 * Forwards each playing flag unchanged to the view model's setPlaying.
 */
package com.cylevex.livetv.ui.navigation

import com.cylevex.livetv.ui.state.AppViewModel

class AppRootPlayingSetter(private val viewModel: AppViewModel) : (Boolean) -> Unit {
    override fun invoke(playing: Boolean) {
        viewModel.setPlaying(playing)
    }
}
