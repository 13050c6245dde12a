package com.cylevex.livetv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.cylevex.livetv.ui.components.PremiumButton
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel
import com.cylevex.livetv.ui.theme.gold
import com.cylevex.livetv.ui.theme.textPrimary
import com.cylevex.livetv.ui.theme.textSecondary

val Orange = Color(0xFFF97316)

@Composable
fun PaymentScreen(state: AppUiState, viewModel: AppViewModel, onBack: () -> Unit) {
    val plan = state.selectedPlan
    val couponState = remember { mutableStateOf("") }
    val normalizedCoupon = couponState.value.trim().uppercase()
    val couponIsApplied = normalizedCoupon == state.checkoutCouponCode
    // The gateway page opens once per redirect URL, also across recompositions and returns to this screen.
    val uriHandler = LocalUriHandler.current
    var openedUrl by rememberSaveable { mutableStateOf<String?>(null) }
    val redirectUrl = state.paymentSession?.redirectUrl
    LaunchedEffect(redirectUrl) {
        if (redirectUrl != null && redirectUrl != openedUrl) {
            openedUrl = redirectUrl
            runCatching { uriHandler.openUri(redirectUrl) }
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (plan == null) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("No plan selected", color = textPrimary, style = MaterialTheme.typography.titleLarge)
                    OutlinedButton(onClick = onBack) { Text("Back") }
                }
            }
            return@LazyColumn
        }
        item {
            Column {
                Text(plan.name, color = textPrimary, style = MaterialTheme.typography.headlineMedium)
                Text("Price: ${formatPrice(plan.price)}", color = textSecondary)
            }
        }
        CouponItem(state, viewModel, couponState, normalizedCoupon, couponIsApplied)
        item {
            val amount = if (couponIsApplied) state.checkoutFinalAmount ?: plan.price else plan.price
            Text("Amount to pay: ${formatPrice(amount)}", color = gold, style = MaterialTheme.typography.titleLarge)
        }
        item {
            PremiumButton(
                text = "Pay",
                onClick = { viewModel.startCheckout(state.checkoutCouponCode) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isBusy,
            )
        }
        state.paymentSession?.let { payment ->
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Payment #${payment.id}: ${payment.status}", color = textPrimary)
                    OutlinedButton(
                        onClick = { viewModel.checkPaymentStatus() },
                        enabled = !state.isBusy,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Check status") }
                }
            }
        }
    }
}
