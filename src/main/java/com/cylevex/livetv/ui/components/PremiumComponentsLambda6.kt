package com.cylevex.livetv.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.cylevex.livetv.domain.model.Channel

// Recomposition entry that replays the captured arguments into the composable.
public class PremiumComponentsLambda6(
  val `$channel`: Channel,
  val `$isPlaying`: Boolean,
  val `$isGlobalMuted`: Boolean,
  val `$onClick`: () -> Unit,
  val `$onLongClick`: () -> Unit,
  val `$onPlayingChange`: (Boolean?) -> Unit,
  val `$onValueChange`: (Any?) -> Unit,
  val `$onRetry`: () -> Unit,
  val `$isVisible`: Boolean,
  val `$modifier`: Modifier,
  val `$$changed`: Int,
  val `$$default`: Int,
) : Function2<Composer?, Int?, Unit> {
  /**
   * Forwards the captured values in PremiumContent6's parameter order. The stored $$changed and
   * $$default masks go unchanged, followed by the new composer p1 and p2.
   */
  override fun invoke(p1: Composer?, p2: Int?) {
    PremiumContent6(
      `$channel`,
      `$isPlaying`,
      `$isGlobalMuted`,
      `$onClick`,
      `$onLongClick`,
      `$onPlayingChange`,
      `$onValueChange`,
      `$onRetry`,
      `$isVisible`,
      `$modifier`,
      `$$changed`,
      `$$default`,
      p1,
      p2,
    )
  }
}
