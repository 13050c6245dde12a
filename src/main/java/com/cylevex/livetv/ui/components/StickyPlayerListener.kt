/*
 * Player listener that mirrors ExoPlayer state into two Compose states, buffering and actually
 * playing. Playback-state changes set buffering, and the start of playing clears it.
 */
package com.cylevex.livetv.ui.components

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

public class StickyPlayerListener internal constructor(
  private val player: ExoPlayer,
  private val isBuffering: MutableState<Boolean>,
  private val isActuallyPlaying: MutableState<Boolean>,
) : Player.Listener {
  override fun onPlaybackStateChanged(playbackState: Int) {
    // Idle counts as buffering only when media items are loaded, because && binds tighter than ||.
    isBuffering.value = playbackState == Player.STATE_BUFFERING || playbackState ==
      Player.STATE_IDLE && player.mediaItemCount > 0
    if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
      isBuffering.value = false
    }
  }

  override fun onIsPlayingChanged(isPlaying: Boolean) {
    isActuallyPlaying.value = isPlaying
    if (isPlaying) {
      isBuffering.value = false
    }
  }
}
