/*
 * Compose effect disposal that clears the no-limits layout flag from a dialog window.
 */
package com.cylevex.livetv.ui.components

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

public class ClearFullscreenFlagOnDispose(
  private val dialogWindow: Window?,
) : DisposableEffectResult {
  override fun dispose() {
    // A null window makes disposal do nothing.
    dialogWindow?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
  }
}
