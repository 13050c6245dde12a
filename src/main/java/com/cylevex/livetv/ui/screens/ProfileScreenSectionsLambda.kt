/*
 * Draws the profile screen's list of action rows as a composable held in a class whose constructor
 * supplies navigation callbacks and shared MutableState flags. Calling the instance emits one
 * column of rows. The edit row toggles an inline name editor: its text field writes each keystroke
 * into displayName, and its save button passes that text to the view model and closes the editor.
 * Two rows only set dialog flags to true, so showing and dismissing those dialogs falls to whoever
 * owns the states. The last three rows forward the injected callbacks.
 */
package com.cylevex.livetv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.cylevex.livetv.ui.state.AppViewModel
import com.cylevex.livetv.ui.theme.purple

// Profile action list: edit name inline, open dialogs, and link out to support/legal pages.
internal class ProfileScreenSectionsLambda(
    private val onSupport: () -> Unit,
    private val onPrivacy: () -> Unit,
    private val onTerms: () -> Unit,
    private val showEditProfile: MutableState<Boolean>,
    private val displayName: MutableState<String>,
    private val viewModel: AppViewModel,
    private val showPasswordDialog: MutableState<Boolean>,
    private val showPurchaseDialog: MutableState<Boolean>,
) {
    /**
     * The operator lets an instance be called like a composable function, as in sections(). It
     * defines a local composable and calls it once at the end.
     */
    @Composable
    operator fun invoke() {
        @Composable
        fun ProfileScreenSections() {
            Column(
                modifier = Modifier.padding(vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // With no keys, remember keeps the first lambda across recompositions. The lambda
                // reads showEditProfile.value only when clicked, so each tap flips the current
                // value: false becomes true, and true becomes false.
                val onEdit: () -> Unit = remember {
                    {
                        showEditProfile.value = !showEditProfile.value
                    }
                }
                ActionRow(Icons.Filled.Edit, "Edit Profile", onEdit)
                // Reading the flag here subscribes this scope to it, so toggling recomposes the
                // column and adds or removes the editor block.
                if (showEditProfile.value) {
                    Column(
                        modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The field always shows the state's value, and onValueChange writes it
                        // back. Typing therefore updates displayName, and the recomposition shows
                        // the new text.
                        val name = displayName.value
                        OutlinedTextField(
                            value = name,
                            onValueChange = remember(displayName) {{
                                displayName.value = it
                            }},
                            modifier = Modifier.fillMaxWidth(),
                            label = profileFieldLabelLambda(),
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                        )
                        Spacer(Modifier.height(10.dp))
                        // The lambda reads displayName.value at click time, so it saves the latest
                        // typed text; typing "Ann" and tapping saves "Ann". Hiding the editor
                        // comes after the update call.
                        val onSave: () -> Unit = remember(viewModel, displayName) {
                            {
                                viewModel.updateProfileName(
                                    displayName.value
                                )
                                showEditProfile.value = false
                            }
                        }
                        Button(
                            onClick = onSave,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(46.dp),
                            shape = RoundedCornerShape(8.dp),
                            border = null,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = purple,
                                contentColor = Color.White,
                            ),
                            content = profileSaveButtonLambda(),
                        )
                    }
                }
                // This lambda only ever sets the flag to true, so the dialog's owner must reset it
                // to false to close the dialog.
                val onChangePassword: () -> Unit = remember {
                    {
                        showPasswordDialog.value = true
                    }
                }
                ActionRow(Icons.Filled.LockReset, "Change Password", onChangePassword)
                val onPurchaseHistory: () -> Unit = remember {
                    {
                        showPurchaseDialog.value = true
                    }
                }
                ActionRow(Icons.Filled.History, "Purchase History", onPurchaseHistory)
                ActionRow(Icons.Filled.Notifications, "Notification Settings")
                // These rows pass the constructor callbacks through unchanged, so the caller
                // decides where support, privacy and terms lead.
                ActionRow(Icons.Filled.HelpOutline, "Help & Support", onSupport)
                ActionRow(Icons.Filled.PrivacyTip, "Privacy Policy", onPrivacy)
                ActionRow(Icons.Filled.Gavel, "Terms & Conditions", onTerms)
            }
        }
        // Calling the local function here places the column inside invoke's composition.
        ProfileScreenSections()
    }
}
