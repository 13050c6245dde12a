/*
 * Persists the signed-in session, user profile, premium subscription state and display language in
 * a Preferences DataStore, and exposes them as flows that re-emit whenever the stored values
 * change. Each writer is a suspend edit that updates its own subset of keys in one transaction:
 * saveSession writes all session keys, savePremiumState only the subscription keys, and
 * saveProfile only the identity keys. clearSession removes every session key but leaves the
 * language alone. Blank or null optional strings remove their key instead of being stored, so
 * readers see null rather than an empty string.
 */
package com.cylevex.livetv.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.cylevex.livetv.domain.model.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PreferencesManager(private val context: Context) {
    private object Keys {
        val Token = stringPreferencesKey("token")
        val UserId = intPreferencesKey("user_id")
        val Name = stringPreferencesKey("name")
        val Email = stringPreferencesKey("email")
        val Avatar = stringPreferencesKey("avatar")
        val IsPremium = booleanPreferencesKey("is_premium")
        val Plan = stringPreferencesKey("plan")
        val ExpiresAt = stringPreferencesKey("expires_at")
        val Language = stringPreferencesKey("language")
    }

    val tokenFlow: Flow<String?> = context.clickSubDataStore.data.map { it[Keys.Token] }

    // A cached user exists only when an e-mail has been stored.
    val cachedUserFlow: Flow<UserProfile?> = context.clickSubDataStore.data.map { prefs ->
        val email = prefs[Keys.Email] ?: return@map null
        // Missing keys fall back to defaults; for example, with only an e-mail stored, the result
        // has id 0, name "Viewer", plan "Free", status "free" and isPremium false, because an
        // absent IsPremium is not equal to true.
        UserProfile(
            id = prefs[Keys.UserId] ?: 0,
            name = prefs[Keys.Name] ?: "Viewer",
            email = email,
            avatarUrl = prefs[Keys.Avatar],
            subscriptionStatus = if (prefs[Keys.IsPremium] == true) "premium" else "free",
            subscriptionPlan = prefs[Keys.Plan] ?: "Free",
            subscriptionExpiresAt = prefs[Keys.ExpiresAt],
            isPremium = prefs[Keys.IsPremium] ?: false,
        )
    }

    /**
     * Falls back to "en" when no language is stored; clearSession never removes this key, so the
     * chosen language survives sign-out.
     */
    val languageFlow: Flow<String> = context.clickSubDataStore.data.map { it[Keys.Language] ?: "en" }

    suspend fun saveSession(token: String?, user: UserProfile) {
        context.clickSubDataStore.edit { prefs ->
            if (token.isNullOrBlank()) prefs.remove(Keys.Token) else prefs[Keys.Token] = token
            prefs[Keys.UserId] = user.id
            prefs[Keys.Name] = user.name
            prefs[Keys.Email] = user.email
            if (user.avatarUrl.isNullOrBlank()) prefs.remove(Keys.Avatar) else prefs[Keys.Avatar] = user.avatarUrl
            prefs[Keys.IsPremium] = user.isPremium
            prefs[Keys.Plan] = user.subscriptionPlan
            if (user.subscriptionExpiresAt.isNullOrBlank()) prefs.remove(Keys.ExpiresAt) else prefs[Keys.ExpiresAt] = user.subscriptionExpiresAt
        }
    }

    /**
     * Leaves the token and identity keys untouched; if no e-mail is stored, cachedUserFlow still
     * emits null even after this call.
     */
    suspend fun savePremiumState(user: UserProfile) {
        context.clickSubDataStore.edit { prefs ->
            prefs[Keys.IsPremium] = user.isPremium
            prefs[Keys.Plan] = user.subscriptionPlan
            if (user.subscriptionExpiresAt.isNullOrBlank()) prefs.remove(Keys.ExpiresAt) else prefs[Keys.ExpiresAt] = user.subscriptionExpiresAt
        }
    }

    /**
     * Leaves the subscription keys untouched, so a profile refresh keeps the current premium
     * state.
     */
    suspend fun saveProfile(user: UserProfile) {
        context.clickSubDataStore.edit { prefs ->
            prefs[Keys.UserId] = user.id
            prefs[Keys.Name] = user.name
            prefs[Keys.Email] = user.email
            if (user.avatarUrl.isNullOrBlank()) prefs.remove(Keys.Avatar) else prefs[Keys.Avatar] = user.avatarUrl
        }
    }

    suspend fun setLanguage(language: String) {
        context.clickSubDataStore.edit { it[Keys.Language] = language }
    }

    suspend fun clearSession() {
        context.clickSubDataStore.edit { prefs ->
            prefs.remove(Keys.Token)
            prefs.remove(Keys.UserId)
            prefs.remove(Keys.Name)
            prefs.remove(Keys.Email)
            prefs.remove(Keys.Avatar)
            prefs.remove(Keys.IsPremium)
            prefs.remove(Keys.Plan)
            prefs.remove(Keys.ExpiresAt)
        }
    }
}
