package com.cylevex.livetv.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.cylevex.livetv.domain.model.Channel

// Recomposition entry that replays the captured arguments into the composable.
public class PremiumComponentsLambda37(
  val `$channel`: Channel,
  val `$isPlaying`: Boolean,
  val `$onBack`: () -> Unit,
  val `$onClose`: () -> Unit,
  val `$modifier`: Modifier,
  val `$showControls`: Boolean,
  val `$isFullscreen`: Boolean,
  val `$$changed`: Int,
  val `$$default`: Int,
) : Function2<Composer?, Int?, Unit> {
  /**
   * Order must match PremiumContent37's parameters. $$changed and $$default are forwarded as
   * stored, with p1 and p2 appended last.
   */
  override fun invoke(p1: Composer?, p2: Int?) {
    PremiumContent37(
      `$channel`,
      `$isPlaying`,
      `$onBack`,
      `$onClose`,
      `$modifier`,
      `$showControls`,
      `$isFullscreen`,
      `$$changed`,
      `$$default`,
      p1,
      p2,
    )
  }
}
