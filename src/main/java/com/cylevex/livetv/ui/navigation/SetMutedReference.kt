package com.cylevex.livetv.ui.navigation

import com.cylevex.livetv.ui.state.AppViewModel

internal class MuteToggleReference(private val appViewModel: AppViewModel) : (Boolean) -> Unit {
    /**
     * Passes the value straight to setMuted; it never flips the state itself.
     */
    override fun invoke(it: Boolean) {
        appViewModel.setMuted(it)
    }
}
