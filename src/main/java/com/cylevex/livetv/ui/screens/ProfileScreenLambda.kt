/*
 * Holds the profile screen's state, view model, five callbacks and stored flags, then passes them
 * with the composer to ProfileScreenContent when invoked.
 */
package com.cylevex.livetv.ui.screens

import androidx.compose.runtime.Composer
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel

/** Forwards the captured profile screen arguments together with the composer and flags. */
class ProfileScreenLambda(
    val state: AppUiState,
    val model: AppViewModel,
    val onShowAuth: () -> Unit,
    val onSubscription: () -> Unit,
    val onSupport: () -> Unit,
    val onPrivacy: () -> Unit,
    val onTerms: () -> Unit,
    val changedBits: Int
) : (Composer, Int) -> Unit {
    /**
     * The stored changedBits and the incoming changed value are passed separately and unchanged.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // The argument order must match ProfileScreenContent's parameters. All five callbacks
        // share the () -> Unit type, so swapping two would still compile.
        ProfileScreenContent(
            this.state,
            this.model,
            this.onShowAuth,
            this.onSubscription,
            this.onSupport,
            this.onPrivacy,
            this.onTerms,
            this.changedBits,
            composer,
            changed
        )
    }
}
