package com.cylevex.livetv.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val background = Color(0xFF070B14)
val panel = Color(0xFF111827)
val purple = Color(0xFF7C3AED)
val gold = Color(0xFFF5B301)
val textPrimary = Color(0xFFF8FAFC)
val textSecondary = Color(0xFF94A3B8)

@Composable
fun ClickSubTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = purple,
            secondary = gold,
            background = background,
            surface = panel,
            onPrimary = Color.White,
            onBackground = textPrimary,
            onSurface = textPrimary,
        ),
        content = content,
    )
}
