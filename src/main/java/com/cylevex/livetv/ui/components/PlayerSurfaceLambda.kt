package com.cylevex.livetv.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.cylevex.livetv.domain.model.Channel

// Recomposition entry that replays the captured arguments into the composable.
public class PlayerSurfaceLambda(
  val channel: Channel,
  val isPlaying: Boolean,
  val isFullscreen: Boolean,
  val onSelect: (Channel?) -> Unit,
  val onPlayingChange: (Boolean?) -> Unit,
  val modifier: Modifier,
  val isGlobalMuted: Boolean,
  val isGlobalStartMutedOnly: Boolean,
  val isFullscreenTemporarilyUnmuted: Boolean,
  val controlsAlpha: Float,
  val controlsEnabled: Boolean,
  val showControls: () -> Unit,
  val forwardClick: () -> Unit,
  val changedMask: Int,
  val changedMask1: Int,
  val defaultMask: Int,
) : (Composer?, Int?) -> Unit {
  /**
   * changedMask, changedMask1 and defaultMask are passed on exactly as captured, not recomputed, so
   * the repeated call gets the same masks as the first one. composer and changed follow them last.
   */
  override fun invoke(composer: Composer?, changed: Int?) {
    PlayerSurface(
      channel,
      isPlaying,
      isFullscreen,
      onSelect,
      onPlayingChange,
      modifier,
      isGlobalMuted,
      isGlobalStartMutedOnly,
      isFullscreenTemporarilyUnmuted,
      controlsAlpha,
      controlsEnabled,
      showControls,
      forwardClick,
      changedMask,
      changedMask1,
      defaultMask,
      composer,
      changed,
    )
  }
}
