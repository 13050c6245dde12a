/*
 * Holds all screen state for the live TV app in one immutable AppUiState inside a StateFlow, and
 * each mutating method replaces it with a copy through update. Construction runs boot, which
 * restores the session and loads the catalog, devices and purchases. Later calls cover refresh,
 * playback, the auth dialog and account flows, TV pairing, profile edits, coupons, checkout and
 * payment checks. Most network calls run in viewModelScope coroutines inside runCatching, with a
 * busy flag set before the call and cleared in both branches; failures become text in error and
 * successes text in message. Checkout needs selectPlan first, and checkPaymentStatus needs a
 * payment session stored by startCheckout.
 */
package com.cylevex.livetv.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylevex.livetv.data.repository.AuthRepository
import com.cylevex.livetv.data.repository.ContentRepository
import com.cylevex.livetv.data.repository.ProfileRepository
import com.cylevex.livetv.data.repository.SubscriptionRepository
import com.cylevex.livetv.domain.model.Channel
import com.cylevex.livetv.domain.model.DeviceSession
import com.cylevex.livetv.domain.model.Plan
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The repositories split the work by what is called on them: contentRepository serves the catalog
 * and playable channels, authRepository the session and TV pairing, subscriptionRepository coupons
 * and payments, and profileRepository devices, purchases and profile changes.
 */
class AppViewModel(
    private val contentRepository: ContentRepository,
    private val authRepository: AuthRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val profileRepository: ProfileRepository,
) : ViewModel() {
    /**
     * Only this class writes the state; update applies each change as an atomic read-copy-write,
     * so coroutines that finish at the same time do not overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(AppUiState())
    /**
     * Read-only wrapper for the UI, which can collect values but cannot set them.
     */
    val uiState: StateFlow<AppUiState> = _uiState.asStateFlow()

    /**
     * Until the launched coroutine runs, collectors see the default AppUiState.
     */
    init {
        boot()
    }

    /**
     * Runs the loads one after another in a single coroutine, and only the catalog result decides
     * success or error. It is public and can be called again to retry; each call launches a new
     * coroutine.
     */
    fun boot() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            // A session that cannot be restored counts as signed out rather than as an error,
            // leaving user null.
            val user = runCatching { authRepository.restoreSession() }.getOrNull()
            val catalogResult = runCatching { contentRepository.loadCatalog() }
            // Devices and purchases are requested even when no session was restored; any failure
            // falls back to an empty list.
            val devices = runCatching { profileRepository.devices() }.getOrDefault(emptyList())
            val purchases = runCatching { profileRepository.purchaseHistory() }.getOrDefault(emptyList())
            // The first non-premium channel is selected, else the first channel: channels [A
            // premium, B free] select B, [A premium] selects A, and an empty list leaves null.
            catalogResult.onSuccess { bundle ->
                val freeChannel = bundle.channels.firstOrNull { !it.isPremium } ?: bundle.channels.firstOrNull()
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        appInfo = bundle.appInfo,
                        categories = bundle.categories,
                        channels = bundle.channels,
                        featuredChannels = bundle.featuredChannels,
                        plans = bundle.plans,
                        selectedChannel = freeChannel,
                        user = user,
                        devices = devices,
                        purchases = purchases,
                        error = null,
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    // The catalog fields keep their previous values here, while user, devices and
                    // purchases are still stored, so a signed-in user stays signed in when only
                    // the catalog fails.
                    it.copy(
                        isLoading = false,
                        user = user,
                        devices = devices,
                        purchases = purchases,
                        error = error.message ?: "Unable to load content",
                    )
                }
            }
        }
    }

    /**
     * Reloads only the catalog and uses isRefreshing, so isLoading, the session, devices and
     * purchases are left as they are.
     */
    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(isRefreshing = true, error = null) }
            val result = runCatching { contentRepository.loadCatalog() }
            result.onSuccess { bundle ->
                _uiState.update {
                    // A channel already selected is kept even if the new catalog no longer lists
                    // it. Only when none is selected does it pick the first non-premium channel,
                    // and unlike boot it has no premium fallback, so an all-premium catalog leaves
                    // null.
                    it.copy(
                        isRefreshing = false,
                        appInfo = bundle.appInfo,
                        categories = bundle.categories,
                        channels = bundle.channels,
                        featuredChannels = bundle.featuredChannels,
                        plans = bundle.plans,
                        selectedChannel = it.selectedChannel ?: bundle.channels.firstOrNull { channel -> !channel.isPremium },
                        message = "Content refreshed",
                    )
                }
            }.onFailure { error ->
                _uiState.update { it.copy(isRefreshing = false, error = error.message ?: "Refresh failed") }
            }
        }
    }

    /**
     * Reads the current snapshot without suspending. Free channels always play, and premium ones
     * need a user and then the state's isPremium flag: a premium channel with a signed-in user
     * whose isPremium is false gives NeedSubscription.
     */
    fun gateFor(channel: Channel): ChannelGate {
        val snapshot = _uiState.value
        return when {
            !channel.isPremium -> ChannelGate.Play
            snapshot.user == null -> ChannelGate.NeedLogin
            !snapshot.isPremium -> ChannelGate.NeedSubscription
            else -> ChannelGate.Play
        }
    }

    /**
     * pendingChannel records the channel that opened the dialog; hideAuthDialog and a successful
     * login or signup clear it.
     */
    fun showAuthDialog(pendingChannel: Channel? = null, mode: AuthMode = AuthMode.Login) {
        _uiState.update {
            it.copy(
                showAuthDialog = true,
                authMode = mode,
                pendingChannel = pendingChannel,
                error = null,
            )
        }
    }

    fun hideAuthDialog() {
        _uiState.update {
            it.copy(
                showAuthDialog = false,
                pendingChannel = null,
                error = null,
            )
        }
    }

    /**
     * Sets playback and the busy flag before resolving, then stores the resolved channel, which
     * may differ from the argument, as selectedChannel.
     */
    fun playChannel(channel: Channel) {
        viewModelScope.launch {
            _uiState.update { it.copy(isAuthLoading = true, isPlaying = true) }
            val playable = contentRepository.resolvePlayableChannel(channel)
            _uiState.update {
                // Moves the played id to the front of the recents with no duplicates and at most
                // 12 entries: recents [5,3,7] after playing 3 become [3,5,7].
                it.copy(
                    selectedChannel = playable,
                    recentChannelIds = listOf(playable.id) + it.recentChannelIds.filterNot { id -> id == playable.id }.take(11),
                    isAuthLoading = false,
                    message = "Playing ${playable.title}",
                )
            }
        }
    }

    /**
     * A null id is stored as given and clears the selected category id.
     */
    fun selectCategory(categoryId: Int?) {
        _uiState.update { it.copy(selectedCategoryId = categoryId) }
    }

    fun setSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
    }

    /**
     * Adds the id if absent and removes it if present, computed inside one update, so two quick
     * taps work from successive states and cancel out.
     */
    fun toggleFavorite(channel: Channel) {
        _uiState.update {
            val favorites = if (it.favoriteIds.contains(channel.id)) {
                it.favoriteIds - channel.id
            } else {
                it.favoriteIds + channel.id
            }
            it.copy(favoriteIds = favorites)
        }
    }

    fun setMuted(muted: Boolean) {
        _uiState.update { it.copy(isMuted = muted) }
    }

    fun setPlaying(playing: Boolean) {
        _uiState.update { it.copy(isPlaying = playing) }
    }

    /**
     * On success the device and purchase lists for the new user are fetched before a single state
     * update, each falling back to empty, and the dialog closes. On failure the dialog stays open
     * and shows the error.
     */
    fun login(email: String, password: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isAuthLoading = true, error = null) }
            runCatching { authRepository.login(email, password) }
                .onSuccess { user ->
                    val devices = runCatching { profileRepository.devices() }.getOrDefault(emptyList())
                    val purchases = runCatching { profileRepository.purchaseHistory() }.getOrDefault(emptyList())
                    _uiState.update {
                        it.copy(
                            isAuthLoading = false,
                            user = user,
                            showAuthDialog = false,
                            pendingChannel = null,
                            devices = devices,
                            purchases = purchases,
                            message = "Welcome back, ${user.name}",
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isAuthLoading = false, error = error.message ?: "Login failed") }
                }
        }
    }

    fun signup(name: String, email: String, password: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isAuthLoading = true, error = null) }
            // After register succeeds the flow matches login, including closing the dialog and
            // loading devices and purchases.
            runCatching { authRepository.register(name, email, password) }
                .onSuccess { user ->
                    val devices = runCatching { profileRepository.devices() }.getOrDefault(emptyList())
                    val purchases = runCatching { profileRepository.purchaseHistory() }.getOrDefault(emptyList())
                    _uiState.update {
                        it.copy(
                            isAuthLoading = false,
                            user = user,
                            showAuthDialog = false,
                            pendingChannel = null,
                            devices = devices,
                            purchases = purchases,
                            message = "Account created",
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isAuthLoading = false, error = error.message ?: "Signup failed") }
                }
        }
    }

    /**
     * On success the dialog switches back to Login mode and stays open.
     */
    fun forgotPassword(email: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isAuthLoading = true, error = null) }
            runCatching { authRepository.forgotPassword(email) }
                .onSuccess { _ ->
                    _uiState.update {
                        it.copy(
                            isAuthLoading = false,
                            authMode = AuthMode.Login,
                            message = "Password reset flow started",
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isAuthLoading = false, error = error.message ?: "Reset failed") }
                }
        }
    }

    /**
     * State is cleared only after authRepository.logout returns. This path keeps devices and
     * purchases in state, while validateSession's forced sign-out empties them.
     */
    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            _uiState.update {
                it.copy(
                    user = null,
                    selectedPlan = null,
                    paymentSession = null,
                    tvPairing = null,
                    tvPairingMessage = null,
                    message = "Logged out",
                )
            }
        }
    }

    /**
     * The returned pairing is stored in tvPairing, which checkTvPairing reads for its token.
     */
    fun createTvPairing() {
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isAuthLoading = true,
                    tvPairingMessage = "Creating TV activation code...",
                    error = null,
                )
            }
            runCatching { authRepository.createTvPairing() }
                .onSuccess { pairing ->
                    _uiState.update {
                        it.copy(
                            isAuthLoading = false,
                            tvPairing = pairing,
                            tvPairingMessage = "Scan the QR code or enter the PIN from your mobile app.",
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isAuthLoading = false, error = error.message ?: "Unable to create TV activation code") }
                }
        }
    }

    /**
     * Does nothing without a stored pairing. Any failure clears the pairing, so later calls return
     * at once until createTvPairing runs again.
     */
    fun checkTvPairing() {
        val pairing = _uiState.value.tvPairing ?: return
        viewModelScope.launch {
            runCatching { authRepository.completeTvPairingIfReady(pairing.token) }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            tvPairing = null,
                            tvPairingMessage = null,
                            error = error.message ?: "TV activation expired",
                        )
                    }
                }
                .onSuccess { user ->
                    // A null user means the pairing has not been approved yet.
                    if (user != null) {
                        // Fetched before the update so the new user, devices and purchases appear
                        // together.
                        val devices = runCatching { profileRepository.devices() }.getOrDefault(emptyList())
                        val purchases = runCatching { profileRepository.purchaseHistory() }.getOrDefault(emptyList())
                        _uiState.update {
                            it.copy(
                                user = user,
                                devices = devices,
                                purchases = purchases,
                                tvPairing = null,
                                tvPairingMessage = null,
                                message = "TV activated for ${user.name}",
                            )
                        }
                    }
                }
        }
    }

    /**
     * Approves a pairing by token or pinCode, either of which may be null; both go to the
     * repository as given. Without a signed-in user it opens the login dialog with a prompt
     * instead.
     */
    fun approveTvPairing(token: String? = null, pinCode: String? = null) {
        if (_uiState.value.user == null) {
            showAuthDialog(mode = AuthMode.Login)
            // showAuthDialog clears only error, so this message survives it.
            _uiState.update { it.copy(message = "Please login before activating TV") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isAuthLoading = true, error = null) }
            runCatching { authRepository.approveTvPairing(token, pinCode) }
                .onSuccess { _ ->
                    _uiState.update { it.copy(isAuthLoading = false, message = "TV activated successfully") }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isAuthLoading = false, error = error.message ?: "TV activation failed") }
                }
        }
    }

    /**
     * The user is read inside the coroutine, and the email is passed unchanged so only the name
     * changes. The returned profile is saved through authRepository before it replaces user in
     * state.
     */
    fun updateProfileName(name: String) {
        viewModelScope.launch {
            val current = _uiState.value.user ?: return@launch
            _uiState.update { it.copy(isAuthLoading = true, error = null) }
            runCatching { profileRepository.updateProfile(current, name, current.email) }
                .onSuccess { profile ->
                    authRepository.saveProfile(profile)
                    _uiState.update {
                        it.copy(
                            isAuthLoading = false,
                            user = profile,
                            message = "Profile updated",
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isAuthLoading = false, error = error.message ?: "Profile update failed") }
                }
        }
    }

    /**
     * Works like updateProfileName, but the repository receives only the uri and returns the
     * updated profile.
     */
    fun updateProfilePhoto(uri: String) {
        viewModelScope.launch {
            if (_uiState.value.user == null) return@launch
            _uiState.update { it.copy(isAuthLoading = true, error = null) }
            runCatching { profileRepository.uploadAvatar(uri) }
                .onSuccess { profile ->
                    authRepository.saveProfile(profile)
                    _uiState.update {
                        it.copy(
                            isAuthLoading = false,
                            user = profile,
                            message = "Profile photo updated",
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isAuthLoading = false, error = error.message ?: "Photo upload failed") }
                }
        }
    }

    /**
     * There is no signed-in check here; the repository result alone decides success.
     */
    fun changePassword(currentPassword: String, newPassword: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isAuthLoading = true, error = null) }
            runCatching { profileRepository.changePassword(currentPassword, newPassword) }
                .onSuccess { _ ->
                    _uiState.update { it.copy(isAuthLoading = false, message = "Password changed successfully") }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isAuthLoading = false, error = error.message ?: "Password change failed") }
                }
        }
    }

    /**
     * A new plan drops any coupon result and payment session, because both were produced for the
     * plan chosen before.
     */
    fun selectPlan(plan: Plan) {
        _uiState.update {
            it.copy(
                selectedPlan = plan,
                checkoutFinalAmount = null,
                checkoutCouponCode = null,
                paymentSession = null,
            )
        }
    }

    fun clearCheckoutCoupon() {
        _uiState.update { it.copy(checkoutFinalAmount = null, checkoutCouponCode = null) }
    }

    /**
     * Needs a selected plan. The code is trimmed and upper-cased, so " save10 " becomes "SAVE10",
     * and a blank code clears the coupon without a repository call.
     */
    fun updateCheckoutCoupon(code: String) {
        val plan = _uiState.value.selectedPlan ?: return
        val normalized = code.trim().uppercase()
        if (normalized.isBlank()) {
            clearCheckoutCoupon()
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isAuthLoading = true, error = null) }
            // A null amount means the coupon was rejected. A null amount and a thrown error both
            // clear the coupon fields, so no stale discount remains.
            runCatching { subscriptionRepository.validateCoupon(normalized, plan.id) }
                .onSuccess { finalAmount ->
                    if (finalAmount == null) {
                        _uiState.update {
                            it.copy(
                                isAuthLoading = false,
                                checkoutFinalAmount = null,
                                checkoutCouponCode = null,
                                error = "Invalid coupon code",
                            )
                        }
                    } else {
                        _uiState.update {
                            it.copy(
                                isAuthLoading = false,
                                checkoutFinalAmount = finalAmount,
                                checkoutCouponCode = normalized,
                                message = "Coupon applied",
                            )
                        }
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isAuthLoading = false,
                            checkoutFinalAmount = null,
                            checkoutCouponCode = null,
                            error = error.message ?: "Invalid coupon code",
                        )
                    }
                }
        }
    }

    /**
     * The coupon comes from the argument, not from checkoutCouponCode, so the caller decides
     * whether an applied coupon is used.
     */
    fun startCheckout(couponCode: String? = null) {
        val plan = _uiState.value.selectedPlan ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isAuthLoading = true, error = null) }
            runCatching { subscriptionRepository.checkout(plan, couponCode) }
                .onSuccess { payment ->
                    _uiState.update {
                        it.copy(
                            isAuthLoading = false,
                            paymentSession = payment,
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isAuthLoading = false, error = error.message ?: "Checkout failed") }
                }
        }
    }

    /**
     * Runs three separate lookups; any that fails keeps its previous value. The message follows
     * the fetched status, and a failed status lookup leaves status null, which reports the payment
     * as pending.
     */
    fun checkPaymentStatus() {
        val payment = _uiState.value.paymentSession ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isAuthLoading = true, error = null) }
            val updatedPayment = runCatching { subscriptionRepository.paymentStatus(payment.id) }.getOrNull()
            val updatedUser = runCatching { authRepository.refreshUser() }.getOrNull()
            val updatedPurchases = runCatching { profileRepository.purchaseHistory() }.getOrNull()
            _uiState.update {
                val status = updatedPayment?.status
                it.copy(
                    isAuthLoading = false,
                    paymentSession = updatedPayment ?: it.paymentSession,
                    user = updatedUser ?: it.user,
                    purchases = updatedPurchases ?: it.purchases,
                    message = when (status) {
                        "paid" -> "Payment verified"
                        "failed", "cancelled" -> "Payment $status"
                        else -> "Payment is still pending"
                    },
                )
            }
        }
    }

    /**
     * Takes a payment id and status reported from outside, both optional. It shows an immediate
     * message from the reported status, then verifies with the repository.
     */
    fun handlePaymentReturn(paymentId: Int?, status: String?) {
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    message = when (status) {
                        "success", "paid" -> "Payment completed. Verifying subscription..."
                        "cancel", "failed", "cancelled" -> "Payment $status"
                        else -> "Verifying payment status..."
                    },
                )
            }
            val currentPayment = _uiState.value.paymentSession
            // When the reported id differs from the stored session, the session is rewritten with
            // that id and, if given, that status, so the lookup below queries the reported
            // payment. Without a stored session nothing is rewritten and the lookup is skipped.
            if (paymentId != null && currentPayment != null && currentPayment.id != paymentId) {
                _uiState.update {
                    it.copy(
                        paymentSession = currentPayment.copy(id = paymentId, status = status ?: currentPayment.status),
                    )
                }
            }
            // The session is read again here so the rewrite above is used.
            val updatedPayment = _uiState.value.paymentSession?.let {
                runCatching { subscriptionRepository.paymentStatus(it.id) }.getOrNull()
            }
            val updatedUser = runCatching { authRepository.refreshUser() }.getOrNull()
            val updatedPurchases = runCatching { profileRepository.purchaseHistory() }.getOrNull()
            // A lookup returning "paid" gives "Payment verified". If the lookup fails, the
            // reported status decides: "success" is not "paid", so it gives "Payment status
            // refreshed".
            _uiState.update {
                it.copy(
                    paymentSession = updatedPayment ?: it.paymentSession,
                    user = updatedUser ?: it.user,
                    purchases = updatedPurchases ?: it.purchases,
                    message = when (updatedPayment?.status ?: status) {
                        "paid" -> "Payment verified"
                        else -> "Payment status refreshed"
                    },
                )
            }
        }
    }

    /**
     * After a successful removal the list is reloaded; if that reload fails, the removed device is
     * filtered out of the current list instead.
     */
    fun removeDevice(device: DeviceSession) {
        viewModelScope.launch {
            val ok = profileRepository.removeDevice(device.id)
            if (ok) {
                val devices = runCatching { profileRepository.devices() }.getOrDefault(_uiState.value.devices.filterNot { it.id == device.id })
                _uiState.update { it.copy(devices = devices, message = "Device logged out") }
            } else {
                _uiState.update { it.copy(error = "Unable to logout this device") }
            }
        }
    }

    /**
     * Runs only when a user is in state. A refresh that fails for any reason is treated as a
     * revoked session and clears user, plan, devices, purchases and payment.
     */
    fun validateSession() {
        if (_uiState.value.user == null) return
        viewModelScope.launch {
            val refreshedUser = runCatching { authRepository.refreshUser() }.getOrNull()
            if (refreshedUser == null) {
                _uiState.update {
                    it.copy(
                        user = null,
                        selectedPlan = null,
                        devices = emptyList(),
                        purchases = emptyList(),
                        paymentSession = null,
                        message = "Logged out from this device",
                    )
                }
            } else {
                // Keeps the current device list when the reload fails.
                val devices = runCatching { profileRepository.devices() }.getOrDefault(_uiState.value.devices)
                _uiState.update {
                    it.copy(
                        user = refreshedUser,
                        devices = devices,
                    )
                }
            }
        }
    }

    /**
     * With announce false the language changes and the current message stays as it was.
     */
    fun setLanguage(language: String, announce: Boolean = true) {
        _uiState.update { it.copy(language = language, message = if (announce) "Language changed" else it.message) }
    }

    /**
     * Clears message and error together.
     */
    fun clearMessage() {
        _uiState.update { it.copy(message = null, error = null) }
    }
}
