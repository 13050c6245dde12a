/*
 * Undoes the fullscreen playback setup when a Compose effect is disposed, using values captured
 * when the effect was created: it resumes playback, restores orientation, clears keep-screen-on
 * and shows the system bars again.
 */
package com.cylevex.livetv.ui.components

import android.app.Activity
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.exoplayer.ExoPlayer
import com.cylevex.livetv.domain.model.Channel

public class FullscreenPlayerDisposeEffect(
  private val isPlaying: Boolean,
  private val channel: Channel?,
  private val player: ExoPlayer,
  private val activity: Activity?,
  private val oldOrientation: Int,
  private val window: Window?,
) : DisposableEffectResult {
  override fun dispose() {
    // Playback resumes only if it was playing and a channel was set; otherwise the player is left
    // as it is.
    if (isPlaying && channel != null) {
      player.playWhenReady = true
      player.play()
    }
    activity?.requestedOrientation = oldOrientation
    window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    window?.let {
      val insetsController = WindowInsetsControllerCompat(it, it.decorView)
      insetsController.show(WindowInsetsCompat.Type.systemBars())
      WindowCompat.setDecorFitsSystemWindows(it, true)
    }
  }
}
