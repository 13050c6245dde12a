package com.cylevex.livetv.ui.state

import com.cylevex.livetv.domain.model.AppInfo
import com.cylevex.livetv.domain.model.Category
import com.cylevex.livetv.domain.model.Channel
import com.cylevex.livetv.domain.model.DeviceSession
import com.cylevex.livetv.domain.model.PaymentSession
import com.cylevex.livetv.domain.model.Plan
import com.cylevex.livetv.domain.model.PurchaseRecord
import com.cylevex.livetv.domain.model.TvPairing
import com.cylevex.livetv.domain.model.UserProfile

data class AppUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isAuthLoading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val appInfo: AppInfo = AppInfo(),
    val categories: List<Category> = emptyList(),
    val channels: List<Channel> = emptyList(),
    val featuredChannels: List<Channel> = emptyList(),
    val plans: List<Plan> = emptyList(),
    val selectedChannel: Channel? = null,
    val selectedCategoryId: Int? = null,
    val recentChannelIds: List<Int> = emptyList(),
    val favoriteIds: Set<Int> = emptySet(),
    val searchQuery: String = "",
    val isPlaying: Boolean = false,
    val isMuted: Boolean = false,
    val user: UserProfile? = null,
    val devices: List<DeviceSession> = emptyList(),
    val purchases: List<PurchaseRecord> = emptyList(),
    val showAuthDialog: Boolean = false,
    val authMode: AuthMode = AuthMode.Login,
    val pendingChannel: Channel? = null,
    val selectedPlan: Plan? = null,
    val checkoutFinalAmount: Double? = null,
    val checkoutCouponCode: String? = null,
    val paymentSession: PaymentSession? = null,
    val tvPairing: TvPairing? = null,
    val tvPairingMessage: String? = null,
    val language: String = "en",
) {
    val isPremium: Boolean get() = user?.isPremium == true
    val isBusy: Boolean get() = isLoading || isAuthLoading
}

enum class ChannelGate { Play, NeedLogin, NeedSubscription }

enum class AuthMode { Login, Signup, ForgotPassword }
