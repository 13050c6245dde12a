/*
 * Effect disposal that removes the sticky listener from the player, so it stops writing the shared
 * Compose states.
 */
package com.cylevex.livetv.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

public class StickyPlayerListenerDispose(
  private val player: ExoPlayer,
  private val listener: StickyPlayerListener,
) : DisposableEffectResult {
  override fun dispose() {
    player.removeListener(listener)
  }
}
