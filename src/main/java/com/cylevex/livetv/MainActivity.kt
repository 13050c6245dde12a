/*
 * Builds the app's objects once through a view-model factory and shows the Compose UI. It keeps
 * the saved language and the view model's language in step. Payment return links and resume events
 * are passed on to the view model, and the activity holds no state besides that view model.
 */
package com.cylevex.livetv

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.cylevex.livetv.data.firebase.FirebaseGateway
import com.cylevex.livetv.data.local.PreferencesManager
import com.cylevex.livetv.data.local.SessionTokenStore
import com.cylevex.livetv.data.repository.AuthRepository
import com.cylevex.livetv.data.repository.ContentRepository
import com.cylevex.livetv.data.repository.ProfileRepository
import com.cylevex.livetv.data.repository.SubscriptionRepository
import com.cylevex.livetv.ui.navigation.AppRoot
import com.cylevex.livetv.ui.state.AppViewModel
import com.cylevex.livetv.ui.theme.ClickSubTheme
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    private lateinit var viewModel: AppViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preferences = PreferencesManager(applicationContext)
        val factory = viewModelFactory {
            initializer {
                // Created inside the initializer, so it lives with the view model and is shared by
                // the HTTP client and AuthRepository. The initializer runs only when this
                // activity's ViewModelStore has no AppViewModel yet, so a recreated activity
                // reuses both.
                val tokenStore = SessionTokenStore()
                // The base URL comes from the system property named by API_URL_PROPERTY, or
                // DEFAULT_API_URL when that property is unset.
                val api = createApiService(System.getProperty(API_URL_PROPERTY) ?: DEFAULT_API_URL, tokenStore)
                AppViewModel(
                    ContentRepository(api),
                    AuthRepository(api, preferences, tokenStore, FirebaseGateway()),
                    SubscriptionRepository(api),
                    ProfileRepository(applicationContext, api),
                )
            }
        }
        viewModel = ViewModelProvider(this, factory)[AppViewModel::class.java]
        lifecycleScope.launch {
            // The saved value is read before collection starts; collecting first would write the
            // view model's initial language over the saved one.
            val saved = preferences.languageFlow.first()
            if (saved != viewModel.uiState.value.language) viewModel.setLanguage(saved, announce = false)
            // Runs until lifecycleScope is cancelled when the activity is destroyed;
            // distinctUntilChanged writes each new language once instead of on every state
            // emission.
            viewModel.uiState.map { it.language }.distinctUntilChanged().collect { preferences.setLanguage(it) }
        }
        setContent { ClickSubTheme { AppRoot(viewModel) } }
        // Only on a fresh start, because after recreation the same launch intent would be handled
        // a second time. Links sent to a running activity arrive through onNewIntent.
        if (savedInstanceState == null) handlePaymentReturn(intent)
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handlePaymentReturn(intent)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including the first start right after onCreate
        // has set viewModel.
        viewModel.validateSession()
    }

    private fun handlePaymentReturn(intent: Intent?) {
        val data = intent?.data ?: return
        // Only links with scheme clicksub and host payment-result pass, and intents without data
        // are ignored. A missing or non-numeric payment_id reaches the view model as null, e.g.
        // payment_id=abc.
        if (data.scheme != "clicksub" || data.host != "payment-result") return
        viewModel.handlePaymentReturn(data.getQueryParameter("payment_id")?.toIntOrNull(), data.getQueryParameter("status"))
    }

    companion object {
        /** The API base URL setting; it points at this machine unless set otherwise. */
        const val API_URL_PROPERTY = "clicksub.api.url"
        const val DEFAULT_API_URL = "http://127.0.0.1:8080/"
    }
}
