package com.cylevex.livetv.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.cylevex.livetv.domain.model.Channel

// Recomposition entry that replays the captured arguments into the composable.
public class PremiumComponentsLambda18(
  val `$channel`: Channel,
  val `$isPlaying`: Boolean,
  val `$isFullscreen`: Boolean,
  val `$onSelect`: (Channel?) -> Unit,
  val `$onPlayingChange`: (Boolean?) -> Unit,
  val `$modifier`: Modifier,
  val `$isGlobalMuted`: Boolean,
  val `$isGlobalStartMutedOnly`: Boolean,
  val `$isFullscreenTemporarilyUnmuted`: Boolean,
  val `$controlsAlpha`: Float,
  val `$controlsEnabled`: Boolean,
  val `$showControls`: () -> Unit,
  val `$forwardClick`: () -> Unit,
  val `$$changed`: Int,
  val `$$changed1`: Int,
  val `$$default`: Int,
) : Function2<Composer?, Int?, Unit> {
  /**
   * $$changed, $$changed1 and $$default are passed on exactly as captured, not recomputed, so the
   * repeated call gets the same masks as the first one. The composer p1 and p2 follow them last.
   */
  override fun invoke(p1: Composer?, p2: Int?) {
    PremiumContent18(
      `$channel`,
      `$isPlaying`,
      `$isFullscreen`,
      `$onSelect`,
      `$onPlayingChange`,
      `$modifier`,
      `$isGlobalMuted`,
      `$isGlobalStartMutedOnly`,
      `$isFullscreenTemporarilyUnmuted`,
      `$controlsAlpha`,
      `$controlsEnabled`,
      `$showControls`,
      `$forwardClick`,
      `$$changed`,
      `$$changed1`,
      `$$default`,
      p1,
      p2,
    )
  }
}
