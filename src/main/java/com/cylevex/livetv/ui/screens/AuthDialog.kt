/*
 * Shows a modal form for signing in, creating an account or requesting a password reset, and hands
 * the entered values to AppViewModel. The current mode comes from state.authMode, and the mode
 * buttons switch it by calling viewModel.showAuthDialog with the same pendingChannel. The typed
 * name, email and password stay local to this composable. They reach the view model only when the
 * main button is pressed. While state.isBusy is true, the submit button is disabled and a spinner
 * shows, and any state.error appears above the button.
 */
package com.cylevex.livetv.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.cylevex.livetv.ui.components.PremiumButton
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel
import com.cylevex.livetv.ui.state.AuthMode
import com.cylevex.livetv.ui.theme.gold
import com.cylevex.livetv.ui.theme.panel
import com.cylevex.livetv.ui.theme.purple
import com.cylevex.livetv.ui.theme.textPrimary
import com.cylevex.livetv.ui.theme.textSecondary

@Composable
fun AuthDialog(state: AppUiState, viewModel: AppViewModel, onDismiss: () -> Unit) {
    // These values are held with remember, so they survive recomposition and mode switches for as
    // long as the dialog stays in composition. A value typed in Signup, for example the name, is
    // kept even after its field is hidden.
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    // onDismiss runs on a back press or a tap outside the dialog, and also from the Close button
    // at the bottom.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = panel,
            tonalElevation = 0.dp,
            shadowElevation = 18.dp,
            border = BorderStroke(1.dp, Color.White.copy(alpha = 0.10f)),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The gradient is applied before padding, so it fills the whole surface and not just
            // the padded content.
            Column(
                Modifier.background(
                    Brush.linearGradient(listOf(Color(0xFF111827), Color(0xFF141A2E), Color(0xFF241044)))
                ).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The title, button label and submit action are three separate when expressions
                // over the same three modes, so a new AuthMode must be handled in each of them.
                Text(
                    when (state.authMode) {
                        AuthMode.Login -> "Sign in to continue"
                        AuthMode.Signup -> "Create your account"
                        AuthMode.ForgotPassword -> "Reset password"
                    },
                    color = textPrimary,
                    style = MaterialTheme.typography.headlineMedium,
                )
                Text("Use your account to unlock premium channels.", color = textSecondary)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Passing state.pendingChannel back keeps the channel that caused the sign-in
                    // prompt when the user switches modes.
                    OutlinedButton(
                        onClick = { viewModel.showAuthDialog(state.pendingChannel, AuthMode.Login) },
                    ) {
                        Text("Sign in")
                    }
                    OutlinedButton(
                        onClick = { viewModel.showAuthDialog(state.pendingChannel, AuthMode.Signup) },
                    ) {
                        Text("Create account")
                    }
                }
                // Which fields show depends on the mode: Signup shows name, email and password,
                // Login shows email and password, and ForgotPassword shows email only.
                if (state.authMode == AuthMode.Signup) {
                    AuthField(value = name, onValueChange = { name = it }, label = "Name")
                }
                AuthField(value = email, onValueChange = { email = it }, label = "Email")
                if (state.authMode != AuthMode.ForgotPassword) {
                    AuthField(value = password, onValueChange = { password = it }, label = "Password", password = true)
                }
                if (state.error != null) {
                    Text(state.error, color = gold)
                }
                // Disabling the button while isBusy is true stops repeat submissions of a request
                // that is still running.
                PremiumButton(
                    text = when (state.authMode) {
                        AuthMode.Login -> "Sign In"
                        AuthMode.Signup -> "Create Account"
                        AuthMode.ForgotPassword -> "Send Reset Link"
                    },
                    onClick = {
                        when (state.authMode) {
                            // Only the fields shown for the mode are sent, so a name left over
                            // from Signup is ignored here.
                            AuthMode.Login -> viewModel.login(email, password)
                            AuthMode.Signup -> viewModel.signup(name, email, password)
                            AuthMode.ForgotPassword -> viewModel.forgotPassword(email)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.isBusy,
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    TextButton(onClick = { viewModel.showAuthDialog(state.pendingChannel, AuthMode.ForgotPassword) }) {
                        Text("Forgot password")
                    }
                    // The weighted spacer takes up the free width, which pushes the spinner and
                    // Close to the right end of the row.
                    Spacer(Modifier.weight(1f))
                    if (state.isBusy) {
                        CircularProgressIndicator(Modifier.width(22.dp).height(22.dp), color = purple)
                    }
                    TextButton(onClick = onDismiss) { Text("Close") }
                }
            }
        }
    }
}

/**
 * Draws one full-width, single-line outlined field in the dialog's colours. Setting password to
 * true masks the input.
 */
@Composable
private fun AuthField(value: String, onValueChange: (String) -> Unit, label: String, password: Boolean = false) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textPrimary,
            unfocusedTextColor = textPrimary,
            focusedLabelColor = textPrimary,
            unfocusedLabelColor = textSecondary,
            cursorColor = purple,
            focusedBorderColor = purple,
            unfocusedBorderColor = Color.White.copy(alpha = 0.18f),
        ),
    )
}
