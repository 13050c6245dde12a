/*
 * Wraps the view model's setMuted as a function value that takes the muted flag.
 */
package com.cylevex.livetv.ui.navigation

import com.cylevex.livetv.ui.state.AppViewModel

internal class SetMutedReference(private val appViewModel: AppViewModel) : (Boolean) -> Unit {
    override fun invoke(muted: Boolean) {
        appViewModel.setMuted(muted)
    }
}
