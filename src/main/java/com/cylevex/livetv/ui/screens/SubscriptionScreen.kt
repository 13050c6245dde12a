package com.cylevex.livetv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cylevex.livetv.ui.components.PremiumButton
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel
import com.cylevex.livetv.ui.theme.gold
import com.cylevex.livetv.ui.theme.panel
import com.cylevex.livetv.ui.theme.textPrimary
import com.cylevex.livetv.ui.theme.textSecondary

@Composable
fun SubscriptionScreen(
    state: AppUiState,
    viewModel: AppViewModel,
    onPayment: () -> Unit,
    onShowAuthDialog: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text("Choose a plan", color = textPrimary, style = MaterialTheme.typography.headlineMedium)
        }
        state.user?.let { user ->
            item {
                Column {
                    Text("Current plan: ${user.subscriptionPlan}", color = textPrimary)
                    user.subscriptionExpiresAt?.let { Text("Expires: $it", color = textSecondary) }
                }
            }
        }
        items(state.plans, key = { it.id }) { plan ->
            Surface(shape = RoundedCornerShape(16.dp), color = panel, modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    plan.badge?.let { Text(it, color = gold, fontWeight = FontWeight.Bold) }
                    Text(plan.name, color = textPrimary, style = MaterialTheme.typography.titleLarge)
                    Text("${formatPrice(plan.price)} / ${plan.durationDays} days", color = gold)
                    Text(plan.description, color = textSecondary)
                    PremiumButton(
                        text = "Choose",
                        onClick = {
                            // Choosing a plan needs a signed-in user; otherwise the sign-in dialog opens.
                            if (state.user == null) {
                                onShowAuthDialog()
                            } else {
                                viewModel.selectPlan(plan)
                                onPayment()
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}

internal fun formatPrice(amount: Double): String = "BDT %.2f".format(amount)
