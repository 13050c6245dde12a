package com.cylevex.livetv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

internal class FullscreenKeyListener1(
  private val controlsVisible: MutableState<Boolean>,
  private val touchVersion: MutableState<Int>,
) : Function1<KeyEvent, Boolean> {
  override fun invoke(it: KeyEvent): Boolean {
    // Only KeyDown counts, so a press and release bump touchVersion once. Returning false lets
    // other handlers see the key.
    if (it.type == KeyEventType.KeyDown) {
      controlsVisible.value = true
      touchVersion.value += 1
    }
    return false
  }
}
