/*
 * Defines the app's fixed navigation destinations, each pairing a route string with a label and an
 * icon, plus two ordered lists that choose which destinations appear in the bottom bar and in the
 * drawer.
 */
package com.cylevex.livetv.ui.navigation

import androidx.annotation.DrawableRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.ui.graphics.vector.ImageVector
import com.cylevex.livetv.R

/**
 * iconRes defaults to null, and Categories is the only shown object that sets it.
 */
sealed class AppDestination(val route: String, val label: String, val icon: ImageVector, @DrawableRes val iconRes: Int? = null) {
    data object Home : AppDestination("home", "Home", Icons.Default.Home)
    data object Channels : AppDestination("channels", "Channel", Icons.Default.LiveTv)
    // Categories keeps the filled `Category` vector icon alongside
    // `iconRes`, which points at a drawable resource for the same entry.
    data object Categories : AppDestination("categories", "Category", Icons.Default.Category, iconRes = R.drawable.category_nav_icon)
    data object Subscription : AppDestination("subscription", "Subscription", Icons.Default.WorkspacePremium)
    data object Search : AppDestination("search", "Search", Icons.Default.Search)
    data object Favorites : AppDestination("favorites", "Favourites", Icons.Default.Favorite)
    data object Premium : AppDestination("premium", "Premium", Icons.Default.Star)
    data object Profile : AppDestination("profile", "Account", Icons.Default.Person)
    data object Settings : AppDestination("settings", "Settings", Icons.Default.Settings)

    companion object {
        /**
         * Lazy delegation builds the list on first access rather than during companion
         * initialization; it holds five entries, omitting Favorites, Premium, Profile and
         * Settings.
         */
        val bottomItems by lazy { listOf(Home, Channels, Categories, Subscription, Search) }
        /**
         * All nine objects appear here, but Subscription comes after Premium rather than fourth as
         * in bottomItems.
         */
        val drawerItems by lazy { listOf(Home, Channels, Categories, Search, Favorites, Premium, Subscription, Profile, Settings) }
    }
}
