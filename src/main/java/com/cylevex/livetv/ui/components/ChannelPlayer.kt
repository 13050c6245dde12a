/*
 * Plays the selected channel through one ExoPlayer created by StickyChannelPlayer. It loads the
 * channel's stream, follows state.isPlaying and adds the keep-screen-on flag while playing. It
 * releases the player when leaving composition and hands it down through LocalChannelPlayer. The
 * inline card gets fullscreenChannel == null as its visibility. The fullscreen dialog, which
 * forces sensor landscape and hides the system bars, opens while a fullscreen channel is set and
 * an Activity is at hand. PlayerSurface reads the provided player, tracks buffering with a
 * listener and writes a local mute state into the player's volume. Play, pause, retry and close go
 * back up as callbacks.
 */
package com.cylevex.livetv.ui.components

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.WindowManager
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.*
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.cylevex.livetv.domain.model.Channel
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.theme.gold
import com.cylevex.livetv.ui.theme.panel
import com.cylevex.livetv.ui.theme.textPrimary
import com.cylevex.livetv.ui.theme.textSecondary

/** The one ExoPlayer of the app, for the player parts whose parameters don't carry it. */
private val LocalChannelPlayer = staticCompositionLocalOf<ExoPlayer> { error("No channel player") }

/** The sticky player above every route: the inline card, and the fullscreen player when opened. */
@Composable
fun StickyChannelPlayer(
    state: AppUiState,
    onMutedChange: (Boolean) -> Unit,
    onPlayingChange: (Boolean) -> Unit,
    onRetry: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nothing is composed and no player is created while no channel is selected. When the
    // selection becomes null, the remembered player leaves composition and the DisposableEffect
    // below releases it.
    val channel = state.selectedChannel ?: return
    val context = LocalContext.current
    // Null when the context isn't an Activity; then the screen flag is skipped and fullscreen
    // never opens.
    val activity = context as? Activity
    // remember keeps one player across recompositions, so a channel change reuses it rather than
    // building another.
    val player = remember { ExoPlayer.Builder(context).build() }
    // Held with remember only, so a recreated activity starts with fullscreen closed.
    var fullscreenChannel by remember { mutableStateOf<Channel?>(null) }
    DisposableEffect(player) { onDispose { player.release() } }
    // Keyed on the stream URL and type, so switching channels replaces the media item and prepares
    // again. A change to the title or other fields leaves the stream running.
    LaunchedEffect(player, channel.streamUrl, channel.streamType) {
        val item = MediaItem.Builder().setUri(channel.streamUrl)
        // Only "hls" sets the M3U8 MIME type; for other types ExoPlayer infers the format from the
        // URL.
        if (channel.streamType == "hls") item.setMimeType(MimeTypes.APPLICATION_M3U8)
        player.setMediaItem(item.build())
        player.prepare()
    }
    // Runs after each composition, so playWhenReady follows state.isPlaying.
    SideEffect { player.playWhenReady = state.isPlaying }
    // Restarts whenever the play state or the fullscreen channel changes, and adds the flag only
    // while playing. The DisposableEffectResult returned by StickyActivityDispose runs before each
    // restart and when the player leaves.
    DisposableEffect(activity, state.isPlaying, fullscreenChannel) {
        if (state.isPlaying) activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        StickyActivityDispose(activity)
    }
    val openFullscreen = { fullscreenChannel = channel }
    // After a playback error the player is idle until prepared again; otherwise prepare does nothing.
    val retry = { player.prepare(); onRetry() }
    CompositionLocalProvider(LocalChannelPlayer provides player) {
        // Nullable play and mute values from the card become false, e.g. a null play value counts
        // as pause and any mute value other than true counts as unmuted.
        StickyPlayerCardLambda(
            channel, state.isPlaying, state.isMuted, openFullscreen, onClose, { onPlayingChange(it == true) },
            { onMutedChange(it == true) }, retry, fullscreenChannel == null, modifier, 0, 0,
        ).invoke(currentComposer, 0)
        // key(channel.id) gives each channel its own dialog composition. A channel change while in
        // fullscreen therefore discards the old dialog's remembered state and effects and runs
        // them anew.
        if (fullscreenChannel != null && activity != null) key(channel.id) {
            FullscreenPlayerLambda(
                activity, player, channel, state.isPlaying, true, { fullscreenChannel = it },
                { onPlayingChange(it == true) }, { fullscreenChannel = null; onClose() }, retry, true, openFullscreen, 0, 0,
            ).invoke(currentComposer, 0)
        }
    }
}

/** Inline (sticky) player card: a small video, the title and play, mute, retry and fullscreen buttons. */
@OptIn(ExperimentalFoundationApi::class)
fun StickyPlayerCard(
    channel: Channel,
    isPlaying: Boolean,
    isGlobalMuted: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onPlayingChange: (Boolean?) -> Unit,
    onMutedChange: (Any?) -> Unit,
    onRetry: () -> Unit,
    isVisible: Boolean,
    modifier: Modifier,
    changedMask: Int,
    defaultMask: Int,
    composer: Composer?,
    changed: Int?,
) {
    val body: @Composable () -> Unit = {
        // Hidden while the fullscreen player shows the video.
        if (isVisible) {
            // Nothing is composed while hidden, so the card takes no space either.
            Surface(modifier.fillMaxWidth().padding(8.dp), shape = RoundedCornerShape(16.dp), color = panel) {
                Row(Modifier.padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The video is 88 dp wide at 16:9, about 49.5 dp tall.
                    Box(Modifier.width(88.dp).aspectRatio(16f / 9f)) {
                        // Arguments follow PlayerSurface's parameter order: not fullscreen,
                        // controls off with alpha 0, and no-op retry and showControls. A tap on
                        // the video is forwarded to onClick, and mute follows the global flag.
                        PlayerSurfaceLambda(
                            channel, isPlaying, false, {}, onPlayingChange, Modifier.fillMaxSize(), isGlobalMuted,
                            false, false, 0f, false, {}, onClick, 0, 0, 0,
                        ).invoke(currentComposer, 0)
                    }
                    Column(Modifier.weight(1f).padding(start = 8.dp)) {
                        // A tap on the title runs onClick and a long press runs onLongClick, which
                        // StickyChannelPlayer fills with onClose.
                        Text(
                            channel.title,
                            color = textPrimary,
                            maxLines = 1,
                            style = MaterialTheme.typography.titleSmall,
                            modifier = Modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick),
                        )
                        Row {
                            // Both buttons send the inverse of the current value, e.g. tapping
                            // while playing sends false.
                            PlayPauseIcon(isPlaying) { onPlayingChange(!isPlaying) }
                            MuteIcon(isGlobalMuted) { onMutedChange(!isGlobalMuted) }
                            PlayerIcon(Icons.Default.Refresh, "Retry", onRetry)
                            PlayerIcon(Icons.Default.Fullscreen, "Fullscreen", onClick)
                        }
                    }
                }
            }
        }
    }
    // The body is cast to a function of composer and Int and run at once. The caller must pass a
    // non-null composer, since !! throws otherwise.
    @Suppress("UNCHECKED_CAST")
    (body as (Composer, Int) -> Unit)(composer!!, 1)
}

/** Fullscreen player in a full-screen dialog, with controls that hide after a while of playback. */
fun FullscreenPlayer(
    activity: Activity,
    player: ExoPlayer,
    channel: Channel,
    isPlaying: Boolean,
    isFullscreen: Boolean,
    onSelect: (Channel?) -> Unit,
    onPlayingChange: (Boolean?) -> Unit,
    onClose: () -> Unit,
    onRetry: () -> Unit,
    showControls: Boolean,
    onClick: () -> Unit,
    changedMask: Int,
    defaultMask: Int,
    composer: Composer?,
    changed: Int?,
) {
    // A back press dismisses the dialog through onSelect(null). The properties let the dialog span
    // the screen and draw under the system bars.
    val body: @Composable () -> Unit = {
        Dialog(
            onDismissRequest = { onSelect(null) },
            properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
        ) {
            // The dialog's own window, reached through the view's parent; it is null when the
            // parent isn't a DialogWindowProvider, and then the no-limits flag is skipped.
            val dialogWindow = (LocalView.current.parent as? DialogWindowProvider)?.window
            // Starts from showControls but has no remember key, so later changes to showControls
            // don't reset it.
            val controlsVisible = remember { mutableStateOf(showControls) }
            // Bumped by the surface's showControls callback and also passed to both key listeners;
            // each change restarts the LaunchedEffect below.
            val touchVersion = remember { mutableStateOf(0) }
            val focusRequester = remember { FocusRequester() }
            // The surface gets this animated value, so its controls fade between 1 and 0 instead
            // of switching.
            val controlsAlpha by animateFloatAsState(if (controlsVisible.value) 1f else 0f, label = "controls")
            // Keyed on the player, so it runs once per dialog composition. It saves the old
            // orientation before forcing landscape and hands it to FullscreenPlayerDisposeEffect,
            // whose result runs on disposal. isPlaying and channel are passed as they were at that
            // moment.
            DisposableEffect(player) {
                val window = activity.window
                val oldOrientation = activity.requestedOrientation
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // Sensor landscape lets the device sensor pick either landscape side.
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                WindowCompat.setDecorFitsSystemWindows(window, false)
                WindowInsetsControllerCompat(window, window.decorView).apply {
                    hide(WindowInsetsCompat.Type.systemBars())
                    // Hidden bars reappear briefly on an edge swipe, then hide again.
                    systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
                FullscreenPlayerDisposeEffect(isPlaying, channel, player, activity, oldOrientation, window)
            }
            DisposableEffect(dialogWindow) {
                // FLAG_LAYOUT_NO_LIMITS lets the dialog window extend beyond the screen's normal
                // bounds.
                dialogWindow?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                ClearFullscreenFlagOnDispose(dialogWindow)
            }
            // Restarts on each touchVersion or isPlaying change, and a restart cancels the
            // previous run. The first run, with touchVersion 0, goes straight to
            // hideFullscreenControlsAfterDelay; later runs call revealFullscreenControls first.
            LaunchedEffect(touchVersion.value, isPlaying) {
                if (touchVersion.value > 0) revealFullscreenControls(controlsVisible)
                hideFullscreenControlsAfterDelay(isPlaying, controlsVisible)
            }
            // Focuses the inner box as the dialog opens, so key events reach its onKeyEvent
            // without a prior tap.
            LaunchedEffect(Unit) { focusRequester.requestFocus() }
            // The outer box's preview listener sees key events before the focused inner box's
            // onKeyEvent.
            Box(
                Modifier.fillMaxSize().background(Color.Black)
                    .onPreviewKeyEvent(FullscreenPreviewKeyListener(controlsVisible, touchVersion)),
            ) {
                Box(
                    Modifier.fillMaxSize().onKeyEvent(FullscreenKeyListener(controlsVisible, touchVersion))
                        .focusRequester(focusRequester).focusable(),
                ) {
                    CompositionLocalProvider(LocalChannelPlayer provides player) {
                        // Mute starts from the player's volume. With the start-only flag true,
                        // that value is read once, so the dialog opens muted only when the volume
                        // was 0. The surface's retry reaches onRetry through onSelect, and its
                        // showControls bumps touchVersion.
                        PlayerSurfaceLambda(
                            channel, isPlaying, isFullscreen, { onRetry() }, onPlayingChange, Modifier.fillMaxSize(),
                            player.volume == 0f, true, false, controlsAlpha, controlsVisible.value,
                            { touchVersion.value += 1 }, onClick, 0, 0, 0,
                        ).invoke(currentComposer, 0)
                    }
                    // Back calls onSelect(null) to leave fullscreen, and close goes to onClose.
                    // The bar follows controlsVisible directly rather than the faded alpha, so it
                    // vanishes without fading.
                    PlayerTopBarLambda(
                        channel, isPlaying, { onSelect(null) }, onClose, Modifier.align(Alignment.TopCenter),
                        controlsVisible.value, isFullscreen, 0, 0,
                    ).invoke(currentComposer, 0)
                }
            }
        }
    }
    @Suppress("UNCHECKED_CAST")
    (body as (Composer, Int) -> Unit)(composer!!, 1)
}

/**
 * Player surface: the video, a buffering indicator and, when enabled, play, mute and retry controls.
 * The mute here starts from the global one (only at the start when isGlobalStartMutedOnly).
 */
fun PlayerSurface(
    channel: Channel,
    isPlaying: Boolean,
    isFullscreen: Boolean,
    onSelect: (Channel?) -> Unit,
    onPlayingChange: (Boolean?) -> Unit,
    modifier: Modifier,
    isGlobalMuted: Boolean,
    isGlobalStartMutedOnly: Boolean,
    isFullscreenTemporarilyUnmuted: Boolean,
    controlsAlpha: Float,
    controlsEnabled: Boolean,
    showControls: () -> Unit,
    forwardClick: () -> Unit,
    changedMask: Int,
    changedMask1: Int,
    defaultMask: Int,
    composer: Composer?,
    changed: Int?,
) {
    // Reads the player from LocalChannelPlayer, so it must be composed under a provider; otherwise
    // the default throws "No channel player".
    val body: @Composable () -> Unit = {
        val player = LocalChannelPlayer.current
        val isBuffering = remember { mutableStateOf(false) }
        val isActuallyPlaying = remember { mutableStateOf(false) }
        val muted = remember(if (isGlobalStartMutedOnly) Unit else isGlobalMuted, isFullscreenTemporarilyUnmuted) {
            // Starts muted when globally muted and not temporarily unmuted. When
            // isGlobalStartMutedOnly is set, the remember key above drops isGlobalMuted, so later
            // global changes don't reset it. After each composition this state sets the player's
            // volume to 0 or 1.
            mutableStateOf(isGlobalMuted && !isFullscreenTemporarilyUnmuted)
        }
        DisposableEffect(player) {
            // The listener writes into the two state holders; the result of
            // StickyPlayerListenerDispose runs when the player changes or the surface leaves.
            val listener = StickyPlayerListener(player, isBuffering, isActuallyPlaying)
            player.addListener(listener)
            StickyPlayerListenerDispose(player, listener)
        }
        SideEffect { player.volume = if (muted.value) 0f else 1f }
        Box(modifier.background(Color.Black).clickable { showControls(); forwardClick() }) {
            // A tap anywhere on the video runs showControls, then forwardClick. useController =
            // false hides PlayerView's own controls. update attaches the shared player after each
            // recomposition, and onRelease detaches it from the discarded view.
            AndroidView(
                factory = { PlayerView(it).apply { useController = false } },
                update = { it.player = player },
                onRelease = { it.player = null },
                modifier = Modifier.fillMaxSize(),
            )
            // The spinner shows only while buffering, meant to play and not yet playing, e.g.
            // paused with an empty buffer shows none.
            if (isBuffering.value && isPlaying && !isActuallyPlaying.value) {
                // 48 dp in fullscreen, 20 dp in the small card.
                CircularProgressIndicator(Modifier.align(Alignment.Center).size(if (isFullscreen) 48.dp else 20.dp), color = gold)
            }
            if (controlsEnabled) {
                // The row fades with controlsAlpha; with controls off, as in the card, nothing is
                // drawn.
                Row(Modifier.align(Alignment.BottomCenter).padding(16.dp).alpha(controlsAlpha)) {
                    // Each button calls showControls first, so in fullscreen a press also restarts
                    // the hide cycle.
                    PlayPauseIcon(isPlaying) { showControls(); onPlayingChange(!isPlaying) }
                    // Flips only the local mute state; the global mute is untouched.
                    MuteIcon(muted.value) { showControls(); muted.value = !muted.value }
                    // Hands the same channel to onSelect; the fullscreen caller turns that into
                    // onRetry.
                    PlayerIcon(Icons.Default.Refresh, "Retry") { onSelect(channel) }
                }
            }
        }
    }
    @Suppress("UNCHECKED_CAST")
    (body as (Composer, Int) -> Unit)(composer!!, 1)
}

/** Player top bar: back (leave fullscreen), the channel title and state, close. */
fun PlayerTopBar(
    channel: Channel,
    isPlaying: Boolean,
    onBack: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier,
    showControls: Boolean,
    isFullscreen: Boolean,
    changedMask: Int,
    defaultMask: Int,
    composer: Composer?,
    changed: Int?,
) {
    val body: @Composable () -> Unit = {
        if (showControls) {
            // Not composed while showControls is false.
            Row(
                modifier.fillMaxWidth().background(Color.Black.copy(alpha = 0.5f)).padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The back arrow shows only in fullscreen and mirrors in right-to-left layouts.
                if (isFullscreen) PlayerIcon(Icons.AutoMirrored.Filled.ArrowBack, "Exit fullscreen", onBack)
                Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                    Text(channel.title, color = textPrimary, style = MaterialTheme.typography.titleMedium, maxLines = 1)
                    // Follows the requested play state, not buffering.
                    Text(if (isPlaying) "Live" else "Paused", color = if (isPlaying) gold else textSecondary)
                }
                PlayerIcon(Icons.Default.Close, "Close player", onClose)
            }
        }
    }
    @Suppress("UNCHECKED_CAST")
    (body as (Composer, Int) -> Unit)(composer!!, 1)
}

/**
 * All player buttons share this white-on-dark tint; the description is what accessibility services
 * read.
 */
@Composable
private fun PlayerIcon(icon: ImageVector, description: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) { Icon(icon, contentDescription = description, tint = textPrimary) }
}

/**
 * Icon and label name the action a tap performs, e.g. Pause while playing.
 */
@Composable
private fun PlayPauseIcon(isPlaying: Boolean, onClick: () -> Unit) =
    PlayerIcon(if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow, if (isPlaying) "Pause" else "Play", onClick)

/**
 * Shows the crossed-out speaker labelled Unmute while muted.
 */
@Composable
private fun MuteIcon(muted: Boolean, onClick: () -> Unit) = PlayerIcon(
    if (muted) Icons.AutoMirrored.Filled.VolumeOff else Icons.AutoMirrored.Filled.VolumeUp,
    if (muted) "Unmute" else "Mute",
    onClick,
)
