/*
 * Sets the fullscreen controls visible at once, with no suspension point.
 */
package com.cylevex.livetv.ui.components

import androidx.compose.runtime.MutableState

internal suspend fun revealFullscreenControls(controlsVisible: MutableState<Boolean>) {
  controlsVisible.value = true
}
