package com.cylevex.livetv.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.cylevex.livetv.domain.model.Channel

// Recomposition entry that replays the captured arguments into the composable.
public class PlayerTopBarLambda(
  val channel: Channel,
  val isPlaying: Boolean,
  val onBack: () -> Unit,
  val onClose: () -> Unit,
  val modifier: Modifier,
  val showControls: Boolean,
  val isFullscreen: Boolean,
  val changedMask: Int,
  val defaultMask: Int,
) : (Composer?, Int?) -> Unit {
  /**
   * Order must match PlayerTopBar's parameters. changedMask and defaultMask are forwarded as
   * stored, with composer and changed appended last.
   */
  override fun invoke(composer: Composer?, changed: Int?) {
    PlayerTopBar(
      channel,
      isPlaying,
      onBack,
      onClose,
      modifier,
      showControls,
      isFullscreen,
      changedMask,
      defaultMask,
      composer,
      changed,
    )
  }
}
