/*
 * Hides the fullscreen controls after 4000 ms, returning at once if they are hidden or nothing is
 * playing.
 */
package com.cylevex.livetv.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hideFullscreenControlsAfterDelay(
  isPlaying: Boolean,
  controlsVisible: MutableState<Boolean>,
) {
  if (!controlsVisible.value || !isPlaying) return
  delay(4000)
  controlsVisible.value = false
}
