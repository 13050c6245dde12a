package com.cylevex.livetv.ui.components

import android.app.Activity
import androidx.compose.runtime.Composer
import androidx.media3.exoplayer.ExoPlayer
import com.cylevex.livetv.domain.model.Channel

// Recomposition entry that replays the captured arguments into the composable.
public class FullscreenPlayerLambda(
  val activity: Activity,
  val player: ExoPlayer,
  val channel: Channel,
  val isPlaying: Boolean,
  val isFullscreen: Boolean,
  val onSelect: (Channel?) -> Unit,
  val onPlayingChange: (Boolean?) -> Unit,
  val onClose: () -> Unit,
  val onRetry: () -> Unit,
  val showControls: Boolean,
  val onClick: () -> Unit,
  val changedMask: Int,
  val defaultMask: Int,
) : (Composer?, Int?) -> Unit {
  /**
   * Arguments are forwarded in declaration order, so a captured field added or moved must match
   * FullscreenPlayer's parameter order; composer and changed always go last.
   */
  override fun invoke(composer: Composer?, changed: Int?) {
    FullscreenPlayer(
      activity,
      player,
      channel,
      isPlaying,
      isFullscreen,
      onSelect,
      onPlayingChange,
      onClose,
      onRetry,
      showControls,
      onClick,
      changedMask,
      defaultMask,
      composer,
      changed,
    )
  }
}
