/*
 * Draws a Material 3 button with bold text and 16dp rounded corners. When enabled, it uses the
 * theme's purple container with white content; when disabled, it uses two fixed colors instead.
 */
package com.cylevex.livetv.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cylevex.livetv.ui.theme.purple

@Composable
fun PremiumButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // onClick, modifier and enabled pass straight through to Button. While enabled is false,
    // Button ignores clicks and draws the disabled color pair.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = purple,
            contentColor = Color.White,
            disabledContainerColor = Color(0xFF374151),
            disabledContentColor = Color(0xFF9CA3AF),
        ),
    ) {
        Text(text, fontWeight = FontWeight.Bold)
    }
}
