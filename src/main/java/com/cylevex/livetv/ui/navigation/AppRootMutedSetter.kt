/*
 * Forwards each muted flag unchanged to the view model's setMuted.
 */
package com.cylevex.livetv.ui.navigation

import com.cylevex.livetv.ui.state.AppViewModel

class AppRootMutedSetter(private val viewModel: AppViewModel) : (Boolean) -> Unit {
    override fun invoke(muted: Boolean) {
        viewModel.setMuted(muted)
    }
}
