/*
 * Exercises browsing by category, search, favourites, playback and the fullscreen player through
 * the Compose UI. Each step is checked against the view model's state and, for playback, the
 * Media3 player found inside the activity's view tree. Navigation goes through `open`. The
 * `player` getter lets Compose settle before walking the window's views, so it reflects the latest
 * recomposition. Window flags and the requested orientation are read straight from the activity to
 * confirm effects outside Compose.
 */
package com.cylevex.livetv.ui

import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.core.view.children
import androidx.media3.ui.PlayerView
import com.cylevex.livetv.AppTestBase
import com.cylevex.livetv.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BrowseAndPlayTest : AppTestBase() {
    // The first match is the bottom bar's; the closed drawer holds the same labels.
    private fun open(label: String) = compose.onAllNodesWithText(label).onFirst().performClick()

    /**
     * A depth-first walk that returns the first PlayerView in the hierarchy, or null when there is
     * none.
     */
    private fun View.findPlayerView(): PlayerView? =
        this as? PlayerView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.findPlayerView() }

    /**
     * Waiting for idle first lets pending effects reach the player. Both `!!` throw if the view or
     * its player is missing.
     */
    private val player get() = compose.waitForIdle().let { compose.activity.window.decorView.findPlayerView()!!.player!! }

    @Test
    fun categoryOpensWithItsChannels() {
        waitFor { !it.isLoading }
        val category = state.categories.first()
        // If every channel belongs to the first category, `outside` is empty and the absence check
        // below tests nothing.
        val (inside, outside) = state.channels.partition { it.categoryId == category.id }
        open("Category")
        open(category.name)
        inside.forEach { waitForText(it.title) }
        outside.forEach { compose.onNodeWithText(it.title).assertDoesNotExist() }
    }

    @Test
    fun searchFindsAChannelByPartOfItsTitle() {
        waitFor { !it.isLoading }
        val target = state.channels.last()
        open("Search")
        // Characters two to five of the title, lower-cased, so the search must match inside the
        // title and ignore case. "Daily News" becomes "aily". Titles shorter than five characters
        // make substring throw.
        compose.onNodeWithText("Search channels").performTextInput(target.title.substring(1, 5).lowercase())
        // Rows are found by their favourite buttons. The first channel's title must not contain
        // the fragment, or the next check fails.
        compose.onNodeWithContentDescription("Add ${target.title} to favourites").assertExists()
        compose.onNodeWithContentDescription("Add ${state.channels.first().title} to favourites").assertDoesNotExist()
    }

    @Test
    fun favouriteToggledShowsUnderFavourites() {
        waitFor { !it.isLoading }
        // Destructuring two channels needs at least two in the catalog.
        val (liked, other) = state.channels.take(2)
        open("Channel")
        compose.onNodeWithContentDescription("Add ${liked.title} to favourites").performClick()
        // The favourite set holds exactly this one id, so favourites start empty in each test.
        assertEquals(setOf(liked.id), state.favoriteIds)
        compose.onNodeWithContentDescription("Menu").performClick()
        open("Favourites")
        waitForText("Favourite Channels")
        compose.onNodeWithContentDescription("Remove ${liked.title} from favourites").assertExists()
        compose.onNodeWithContentDescription("Add ${other.title} to favourites").assertDoesNotExist()
    }

    @Test
    fun freeChannelTappedPlaysMutesAndShowsAmongRecent() {
        waitFor { !it.isLoading }
        // The channel must be free and not already selected, so that tapping it changes the
        // selection and starts playback without sign-in.
        val channel = state.channels.first { !it.isPremium && it.id != state.selectedChannel?.id }
        // Before any tap, the player exists but is not set to play.
        assertTrue(!state.isPlaying && !player.playWhenReady)
        open("Channel")
        open(channel.title)
        waitFor { it.selectedChannel?.id == channel.id }
        // The API URL property must end with a slash for this concatenation to give a valid stream
        // URL.
        val streamUrl = System.getProperty(MainActivity.API_URL_PROPERTY) + "streams/${channel.id}.m3u8"
        assertEquals(streamUrl, state.selectedChannel?.streamUrl)
        // The recent list holds only this channel, so it starts empty.
        assertEquals(listOf(channel.id), state.recentChannelIds)
        // Lets the selection reach the player before its media item is read.
        compose.waitForIdle()
        assertEquals(streamUrl, player.currentMediaItem?.localConfiguration?.uri.toString())
        assertTrue(state.isPlaying && player.playWhenReady)
        // Playing sets the window's keep-screen-on flag.
        assertTrue(compose.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        compose.onNodeWithContentDescription("Mute").performClick()
        compose.waitForIdle()
        assertTrue(state.isMuted)
        // Mute is applied to the player as volume 0, not only to state.
        assertEquals(0f, player.volume)
        compose.onNodeWithContentDescription("Pause").performClick()
        compose.waitForIdle()
        assertTrue(!state.isPlaying && !player.playWhenReady)

        open("Home")
        // Scrolls the first scrollable container until the channel's row is composed, since the
        // recent section may lie below the visible area.
        compose.onAllNodes(hasScrollToNodeAction()).onFirst()
            .performScrollToNode(hasContentDescription("Add ${channel.title} to favourites"))
        compose.onNodeWithText("Recent channels").assertExists()
    }

    @Test
    fun fullscreenPlayerOpensHidesItsControlsWhilePlayingAndCloses() {
        waitFor { !it.isLoading }
        val window = compose.activity.window
        compose.onNodeWithContentDescription("Fullscreen").performClick()
        compose.onNodeWithContentDescription("Exit fullscreen").assertExists()
        // Entering fullscreen locks the sensor landscape orientation and keeps the screen on, even
        // before playback starts.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, compose.activity.requestedOrientation)
        assertTrue(window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        compose.onNodeWithContentDescription("Fullscreen").assertDoesNotExist()

        compose.onNodeWithContentDescription("Play").performClick()
        waitFor { it.isPlaying }
        // Five seconds on the test clock lets the controls hide themselves while playing, so the
        // exit button leaves the tree.
        compose.mainClock.advanceTimeBy(5_000)
        compose.onNodeWithContentDescription("Exit fullscreen").assertDoesNotExist()
        compose.onAllNodes(isRoot()).onLast().performTouchInput { click(center) } // a tap shows the controls again
        compose.onNodeWithContentDescription("Exit fullscreen").performClick()

        compose.onNodeWithContentDescription("Exit fullscreen").assertDoesNotExist()
        compose.onNodeWithContentDescription("Fullscreen").assertExists()
        // Leaving fullscreen releases the landscape lock.
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, compose.activity.requestedOrientation)
        // Playback keeps going after fullscreen closes.
        assertTrue(state.isPlaying && player.playWhenReady)
    }
}
