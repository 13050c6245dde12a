package com.cylevex.livetv.ui.screens

import androidx.compose.runtime.Composer
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel

/** Forwards the captured profile screen arguments together with the composer and flags. */
class ProfileScreenLambda1(
    val state: AppUiState,
    val model: AppViewModel,
    val onAction1: () -> Unit,
    val onAction2: () -> Unit,
    val onAction3: () -> Unit,
    val onAction4: () -> Unit,
    val onAction5: () -> Unit,
    val changedBits: Int
) : (Composer, Int) -> Unit {
    /**
     * Captured changedBits stays fixed, while changed arrives fresh with each call.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Argument order must match ProfileScreenContent; swapping callbacks still compiles but
        // wires the wrong actions.
        ProfileScreenContent(
            this.state,
            this.model,
            this.onAction1,
            this.onAction2,
            this.onAction3,
            this.onAction4,
            this.onAction5,
            this.changedBits,
            composer,
            changed
        )
    }
}
