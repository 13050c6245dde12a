package com.cylevex.livetv.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.cylevex.livetv.domain.model.Channel

// Recomposition entry that replays the captured arguments into the composable.
public class StickyPlayerCardLambda(
  val channel: Channel,
  val isPlaying: Boolean,
  val isGlobalMuted: Boolean,
  val onClick: () -> Unit,
  val onLongClick: () -> Unit,
  val onPlayingChange: (Boolean?) -> Unit,
  val onMutedChange: (Any?) -> Unit,
  val onRetry: () -> Unit,
  val isVisible: Boolean,
  val modifier: Modifier,
  val changedMask: Int,
  val defaultMask: Int,
) : (Composer?, Int?) -> Unit {
  /**
   * Forwards the captured values in StickyPlayerCard's parameter order. The stored changedMask and
   * defaultMask go unchanged, followed by the new composer and changed.
   */
  override fun invoke(composer: Composer?, changed: Int?) {
    StickyPlayerCard(
      channel,
      isPlaying,
      isGlobalMuted,
      onClick,
      onLongClick,
      onPlayingChange,
      onMutedChange,
      onRetry,
      isVisible,
      modifier,
      changedMask,
      defaultMask,
      composer,
      changed,
    )
  }
}
