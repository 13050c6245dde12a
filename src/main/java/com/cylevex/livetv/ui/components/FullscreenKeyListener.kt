/*
 * On each key-down event, this sets controlsVisible to true and increments touchVersion. It
 * returns false, so the key still reaches other handlers.
 */
package com.cylevex.livetv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

internal class FullscreenKeyListener(
  private val controlsVisible: MutableState<Boolean>,
  private val touchVersion: MutableState<Int>,
) : (KeyEvent) -> Boolean {
  override fun invoke(event: KeyEvent): Boolean {
    if (event.type == KeyEventType.KeyDown) {
      controlsVisible.value = true
      // The counter changes on every press, even when the controls were already visible.
      touchVersion.value += 1
    }
    return false
  }
}
