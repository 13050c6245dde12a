/*
 * Adds a checkout coupon card to a lazy list: a text field for the code, an Update button that
 * sends it to the view model, and a status line. The typed text lives in the caller's couponState,
 * while the applied code is read from state.checkoutCouponCode. Editing the text away from that
 * code clears it in the view model. The button's enabled state and the status message depend on
 * normalizedCoupon and couponIsApplied, which the caller computes and passes in.
 */
package com.cylevex.livetv.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel
import com.cylevex.livetv.ui.theme.textSecondary

/**
 * Extension on LazyListScope, so it must be called inside a LazyColumn or LazyRow content block,
 * where it adds exactly one item.
 */
internal fun LazyListScope.CouponItem(
        state: AppUiState,
        viewModel: AppViewModel,
        couponState: MutableState<String>,
        normalizedCoupon: String,
        couponIsApplied: Boolean
) {
    // A single item with no key, so it is placed only by its position among the caller's other
    // items.
    item {
        Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = Color(0xFF0B1220),
                border = BorderStroke(1.dp, Orange)
        ) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                        text = "Coupon",
                        color = Color.White,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Input is uppercased before it is stored, but surrounding spaces are kept.
                    // The comparison below trims first, so typing " save10 " stores " SAVE10 "
                    // and, if "SAVE10" is applied, keeps it.
                    OutlinedTextField(
                            value = couponState.value,
                            onValueChange = {
                                val normalized = it.uppercase()
                                couponState.value = normalized
                                // Drop the applied coupon once the entered text no longer matches it.
                                if (it.trim().uppercase() != state.checkoutCouponCode) {
                                    // Runs on every keystroke whose trimmed, uppercased text
                                    // differs from the applied code, including while the user is
                                    // still typing a new one.
                                    viewModel.clearCheckoutCoupon()
                                }
                            },
                            modifier = Modifier.weight(0.72f),
                            label = { Text("Coupon code") },
                            singleLine = true,
                            shape = RoundedCornerShape(14.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                    focusedTextColor = Color.White,
                                    unfocusedTextColor = Color.White,
                                    focusedBorderColor = Orange,
                                    unfocusedBorderColor = Color.White.copy(alpha = 0.18f),
                                    focusedLabelColor = Color.White,
                                    unfocusedLabelColor = textSecondary
                            )
                    )
                    // Sends the raw stored text, spaces included, so any trimming before applying
                    // happens in updateCheckoutCoupon.
                    Button(
                            onClick = {
                                viewModel.updateCheckoutCoupon(couponState.value)
                            },
                            enabled = !state.isBusy && normalizedCoupon.isNotBlank(),
                            shape = RoundedCornerShape(14.dp),
                            modifier = Modifier
                                    .height(56.dp)
                                    .width(112.dp),
                            colors = ButtonDefaults.buttonColors(
                                    containerColor = Orange,
                                    contentColor = Color(0xFF111111)
                            )
                    ) {
                        Text("Update")
                    }
                }
                // The wording and colour switch together on couponIsApplied. They follow the
                // caller's flag, not what is currently typed in the field.
                Text(
                        text = if (couponIsApplied) {
                            "Coupon applied. Discounted price is ready for payment."
                        } else {
                            "Enter a coupon and tap Update to apply discount."
                        },
                        color = if (couponIsApplied) Color(0xFF20C997) else Color(0xFFCBD5E1),
                        style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
