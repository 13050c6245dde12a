package com.cylevex.livetv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel
import com.cylevex.livetv.ui.theme.textPrimary
import com.cylevex.livetv.ui.theme.textSecondary

private val languages = listOf("en" to "English", "bn" to "Bangla")

@Composable
fun SettingsScreen(state: AppUiState, viewModel: AppViewModel, onSupport: () -> Unit, onPrivacy: () -> Unit, onTerms: () -> Unit) {
    Page("Settings") {
        Text("Language", color = textSecondary)
        languages.forEach { (code, label) ->
            Row(
                Modifier.fillMaxWidth().selectable(state.language == code, onClick = { viewModel.setLanguage(code) }),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = state.language == code, onClick = null)
                Text(label, color = textPrimary, modifier = Modifier.padding(start = 8.dp))
            }
        }
        ActionRow(Icons.Filled.HelpOutline, "Help & Support", onSupport)
        ActionRow(Icons.Filled.PrivacyTip, "Privacy Policy", onPrivacy)
        ActionRow(Icons.Filled.Gavel, "Terms & Conditions", onTerms)
    }
}

@Composable
fun SupportScreen(onContact: () -> Unit, onPrivacy: () -> Unit, onTerms: () -> Unit) {
    Page("Help & Support") {
        ActionRow(Icons.Filled.Email, "Contact Us", onContact)
        ActionRow(Icons.Filled.PrivacyTip, "Privacy Policy", onPrivacy)
        ActionRow(Icons.Filled.Gavel, "Terms & Conditions", onTerms)
    }
}

@Composable
fun PrivacyScreen() = Page("Privacy Policy") {
    Text(
        "We keep only what the service needs: your name, e-mail, devices and purchases. " +
            "It is used to run your account and is never sold. Ask us to delete it at any time.",
        color = textSecondary,
    )
}

@Composable
fun TermsScreen() = Page("Terms & Conditions") {
    Text(
        "Premium channels need an active subscription for the paid period. Accounts are personal; " +
            "streams may change or be unavailable at times. Using the app means you accept these terms.",
        color = textSecondary,
    )
}

@Composable
fun ContactScreen() = Page("Contact Us") {
    Text("Questions about your account, payments or channels? Write to our support team from the " +
        "e-mail on your account and we will reply within two working days.", color = textSecondary)
}

@Composable
private fun Page(title: String, content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(title, color = textPrimary, style = MaterialTheme.typography.headlineMedium)
        content()
    }
}
