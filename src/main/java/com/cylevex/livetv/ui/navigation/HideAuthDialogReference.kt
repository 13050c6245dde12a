/*
 * Wraps the view model's hideAuthDialog as a function value that takes no arguments.
 */
package com.cylevex.livetv.ui.navigation

import com.cylevex.livetv.ui.state.AppViewModel

internal class HideAuthDialogReference(private val appViewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        appViewModel.hideAuthDialog()
    }
}
