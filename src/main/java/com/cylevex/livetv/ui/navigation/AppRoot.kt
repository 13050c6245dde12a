/*
 * Builds the app shell: a drawer, top bar, bottom bar and snackbar host around a NavHost, whose
 * routes each render a screen from the ViewModel's collected UI state. Three helpers handle
 * navigation. navigate pushes a single-top destination, and navigateTopLevel switches sections
 * under Home while saving and restoring their state. handleChannelClick sends a channel tap to
 * playback, the sign-in dialog or the subscription screen, according to the ViewModel's gate.
 * AppRoot wraps these helpers in small callable objects and hands them to each route. An error or
 * message in the state becomes a snackbar, and clearMessage then resets it.
 */
package com.cylevex.livetv.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.cylevex.livetv.BuildConfig
import com.cylevex.livetv.domain.model.Channel
import com.cylevex.livetv.ui.components.StickyChannelPlayer
import com.cylevex.livetv.ui.screens.AuthDialog
import com.cylevex.livetv.ui.screens.ContactScreen
import com.cylevex.livetv.ui.screens.PrivacyScreen
import com.cylevex.livetv.ui.screens.TermsScreen
import com.cylevex.livetv.ui.state.AppViewModel
import com.cylevex.livetv.ui.state.ChannelGate
import com.cylevex.livetv.ui.theme.background
import com.cylevex.livetv.ui.theme.panel
import com.cylevex.livetv.ui.theme.textPrimary
import com.cylevex.livetv.ui.update.AppUpdatePrompt
import com.cylevex.livetv.ui.update.isNewerThan
import kotlinx.coroutines.launch

/**
 * With launchSingleTop, tapping a route that is already on top of the back stack does not push a
 * second copy of it.
 */
fun navigate(navController: NavHostController, route: String) {
    navController.navigate(route) { launchSingleTop = true }
}

/**
 * Pops everything above Home while saving its state, so only Home and the target stay on the
 * stack. For example, Home → Search → Favorites leaves [Home, Favorites], and Search's saved state
 * comes back through restoreState on its next visit.
 */
fun navigateTopLevel(viewModel: AppViewModel, navController: NavHostController, route: String) {
    navController.navigate(route) {
        popUpTo(AppDestination.Home.route) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/**
 * Acts on gateFor's verdict. Play starts playback; NeedLogin opens the auth dialog with the
 * channel kept as pending; NeedSubscription moves to the subscription screen.
 */
fun handleChannelClick(viewModel: AppViewModel, currentRoute: String, navController: NavHostController, channel: Channel) {
    when (viewModel.gateFor(channel)) {
        ChannelGate.Play -> viewModel.playChannel(channel)
        ChannelGate.NeedLogin -> viewModel.showAuthDialog(pendingChannel = channel)
        // The check uses the currentRoute passed in, so a caller that captured the route earlier
        // compares against that earlier value.
        ChannelGate.NeedSubscription -> if (currentRoute != AppDestination.Subscription.route) {
            navigateTopLevel(viewModel, navController, AppDestination.Subscription.route)
        }
    }
}

/**
 * Collects uiState with lifecycle awareness, so collection pauses while the lifecycle is below
 * STARTED. It also reads the current route to mark the selected drawer and bar items.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppRoot(viewModel: AppViewModel) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Until the NavHost has a back stack entry, the route falls back to Home, which is also the
    // start destination.
    val currentRoute = backStackEntry?.destination?.route ?: AppDestination.Home.route
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // rememberSaveable keeps a dismissed update prompt dismissed across configuration changes and
    // across process recreation from saved state.
    var updateDismissed by rememberSaveable { mutableStateOf(false) }
    // These handlers are rebuilt on every recomposition. onChannelClick captures the currentRoute
    // of this pass.
    val onChannelClick = AppRootChannelClickHandler(viewModel, currentRoute, navController)
    val onNavigate = AppRootNavigator(navController)
    val onNavigateTopLevel = AppRootTopLevelNavigator(viewModel, navController)
    val onDrawerNavigate = AppRootDrawerNavigator(viewModel, navController)

    // Each message or error is shown once, then cleared; the auth dialog shows its own errors.
    val notice = state.error?.takeUnless { state.showAuthDialog } ?: state.message
    // The effect is keyed on the text, so a new notice restarts it. showSnackbar suspends until
    // the snackbar is dismissed or times out, and only then is the message cleared. When notice
    // turns null after clearing, the effect restarts and does nothing.
    LaunchedEffect(notice) {
        if (notice != null) {
            snackbarHostState.showSnackbar(notice)
            viewModel.clearMessage()
        }
    }

    // The drawer wraps the whole Scaffold, so it slides over the top bar, the bottom bar and the
    // content.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(drawerContainerColor = panel) {
                // Tapping an item launches the drawer's close animation and navigates at once,
                // without waiting for the animation to finish.
                AppDestination.drawerItems.forEach { destination ->
                    NavigationDrawerItem(
                        label = { Text(destination.label) },
                        icon = { DestinationIcon(destination) },
                        selected = currentRoute == destination.route,
                        onClick = {
                            scope.launch { drawerState.close() }
                            onDrawerNavigate(destination.route)
                        },
                    )
                }
            }
        },
    ) {
        Scaffold(
            containerColor = background,
            topBar = {
                TopAppBar(
                    title = { Text(state.appInfo.name) },
                    navigationIcon = {
                        IconButton(onClick = { scope.launch { drawerState.open() } }) {
                            Icon(Icons.Default.Menu, contentDescription = "Menu")
                        }
                    },
                    actions = {
                        IconButton(onClick = { viewModel.refresh() }, enabled = !state.isRefreshing) {
                            // The button is disabled while a refresh is running, so repeated taps
                            // cannot start further refresh calls until it finishes.
                            Icon(Icons.Default.Refresh, contentDescription = "Refresh")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = panel,
                        titleContentColor = textPrimary,
                        navigationIconContentColor = textPrimary,
                        actionIconContentColor = textPrimary,
                    ),
                )
            },
            bottomBar = {
                NavigationBar(containerColor = panel) {
                    // Each tap builds a new AppRootBottomBarNavigator, which goes through
                    // navigateTopLevel just as the drawer does.
                    AppDestination.bottomItems.forEach { destination ->
                        NavigationBarItem(
                            selected = currentRoute == destination.route,
                            onClick = { AppRootBottomBarNavigator(viewModel, navController)(destination.route) },
                            icon = { DestinationIcon(destination) },
                            label = { Text(destination.label) },
                        )
                    }
                }
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
        ) { padding ->
            Column(Modifier.padding(padding).fillMaxSize()) {
                // A single bar covers both the initial load and a manual refresh.
                if (state.isLoading || state.isRefreshing) {
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
                // The sticky player sits above the NavHost only while a channel is selected, so
                // route changes do not remove it. Retry calls playChannel again with the same
                // channel. Close calls setPlaying(false) and does not clear the selection.
                state.selectedChannel?.let { channel ->
                    StickyChannelPlayer(
                        state = state,
                        onMutedChange = AppRootMutedSetter(viewModel),
                        onPlayingChange = AppRootPlayingSetter(viewModel),
                        onRetry = { viewModel.playChannel(channel) },
                        onClose = { AppRootClosePlayingSetter(viewModel)(false) },
                    )
                }
                // weight(1f) gives the NavHost all the height left after the progress bar and the
                // player.
                Box(Modifier.weight(1f)) {
                    NavHost(navController, startDestination = AppDestination.Home.route) {
                        // Each route builds a content object and invokes it at once with the
                        // AnimatedContentScope and the back stack entry. These objects are rebuilt
                        // whenever the route recomposes.
                        composable(AppDestination.Home.route) { HomeRouteContent(state, viewModel, onChannelClick)(this, it) }
                        composable(AppDestination.Channels.route) { ChannelCollectionRouteContent(state, viewModel, onChannelClick)(this, it) }
                        composable(AppDestination.Categories.route) { CategoryListContent(state, viewModel, navController)(this, it) }
                        composable(AppDestination.Subscription.route) { SubscriptionContent(state, viewModel, onNavigate)(this, it) }
                        composable(AppDestination.Search.route) { SearchContent(state, viewModel, onChannelClick)(this, it) }
                        composable(AppDestination.Favorites.route) { FavouriteChannelsContent(state, viewModel, onChannelClick)(this, it) }
                        composable(AppDestination.Premium.route) {
                            // Premium builds its own click handler from this pass's currentRoute
                            // instead of reusing onChannelClick, but it still goes through
                            // handleChannelClick.
                            PremiumChannelsContent(state, viewModel, AppRootPremiumChannelClickHandler(viewModel, currentRoute, navController))(this, it)
                        }
                        composable(AppDestination.Profile.route) {
                            // Profile receives two navigators: a top-level one that switches
                            // sections under Home and a plain single-top one.
                            ProfileRouteContent(state, viewModel, onNavigateTopLevel, AppRootProfileNavigator(navController))(this, it)
                        }
                        composable(AppDestination.Settings.route) { SettingsRouteContent(state, viewModel, onNavigate)(this, it) }
                        // Payment navigates through navigateTopLevel, so the route it opens
                        // replaces the current section under Home.
                        composable(ExtraRoutes.Payment) { PaymentContent(state, viewModel, AppRootPaymentNavigator(viewModel, navController))(this, it) }
                        composable(ExtraRoutes.Support) { SupportRouteContent(onNavigate)(this, it) }
                        composable(ExtraRoutes.CategoryDetails) { CategoryDetailsContent(state, viewModel, onChannelClick)(this, it) }
                        // These static pages take no state or callbacks.
                        composable(ExtraRoutes.Privacy) { PrivacyScreen() }
                        composable(ExtraRoutes.Terms) { TermsScreen() }
                        composable(ExtraRoutes.Contact) { ContactScreen() }
                    }
                }
            }
        }
    }

    // The dialog is placed outside the drawer and shown only while showAuthDialog is true.
    if (state.showAuthDialog) {
        AuthDialog(state, viewModel, HideAuthDialogReference(viewModel))
    }
    val update = state.appInfo.tvUpdate
    // The prompt shows only when tvUpdate is newer than the installed version code and name and
    // the user has not dismissed it. Dismissing sets the saved flag, which keeps the prompt
    // hidden.
    if (!updateDismissed && update.isNewerThan(BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME)) {
        AppUpdatePrompt(update) { updateDismissed = true }
    }
}

/**
 * Prefers the destination's drawable resource when it has one and otherwise uses its vector icon.
 * The label doubles as the content description.
 */
@Composable
private fun DestinationIcon(destination: AppDestination) {
    val iconRes = destination.iconRes
    if (iconRes != null) {
        Icon(painterResource(iconRes), contentDescription = destination.label)
    } else {
        Icon(destination.icon, contentDescription = destination.label)
    }
}
