/*
 * Effect disposal that clears keep-screen-on from the activity's window, and skips it when the
 * activity or window is null.
 */
package com.cylevex.livetv.ui.components

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

public class StickyActivityDispose(
  private val activity: Activity?,
) : DisposableEffectResult {
  override fun dispose() {
    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }
}
