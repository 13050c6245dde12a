/*
 * Renders the channel-browsing screens from AppUiState: the home sections, generic channel lists,
 * the category list and details, and search. Every screen only reads state and reports taps
 * upward, through onChannelClick for a channel and viewModel calls for category selection, search
 * text and favourites. ChannelList builds the vertical screens and channelRow builds the
 * horizontal rows on Home. Both draw channels with ChannelCard, which marks the playing channel
 * and toggles favourites. Lazy items are keyed by id, so ids must be unique within each list.
 */
package com.cylevex.livetv.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cylevex.livetv.domain.model.Category
import com.cylevex.livetv.domain.model.Channel
import com.cylevex.livetv.ui.state.AppUiState
import com.cylevex.livetv.ui.state.AppViewModel
import com.cylevex.livetv.ui.theme.gold
import com.cylevex.livetv.ui.theme.panel
import com.cylevex.livetv.ui.theme.purple
import com.cylevex.livetv.ui.theme.textPrimary
import com.cylevex.livetv.ui.theme.textSecondary

@Composable
fun HomeScreen(state: AppUiState, viewModel: AppViewModel, onChannelClick: (Channel) -> Unit) {
    // Keeps the order of recentChannelIds and drops ids that have no loaded channel. For example,
    // ids [7, 3, 9] with channels 3 and 7 loaded give [7, 3]. Each id scans the whole channel
    // list.
    val recent = state.recentChannelIds.mapNotNull { id -> state.channels.firstOrNull { it.id == id } }
    // Because of the null check, uncategorised channels never match, even when no category is
    // selected. In that case the row is empty and hidden until a chip is picked.
    val categoryChannels = state.channels.filter { it.categoryId != null && it.categoryId == state.selectedCategoryId }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // isNotBlank hides a notice made only of whitespace.
        if (state.appInfo.notice.isNotBlank()) {
            item {
                Surface(shape = RoundedCornerShape(16.dp), color = panel, border = BorderStroke(1.dp, gold)) {
                    Text(state.appInfo.notice, color = gold, modifier = Modifier.fillMaxWidth().padding(12.dp))
                }
            }
        }
        // The order is: featured, categories, the selected category's channels without a title,
        // then recent. channelRow emits nothing for an empty list.
        channelRow("Featured", state.featuredChannels, state, viewModel, onChannelClick)
        if (state.categories.isNotEmpty()) {
            item { SectionTitle("Categories") }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping the selected chip sends null, which clears the selection; tapping
                    // any other chip sends its id.
                    items(state.categories, key = { it.id }) { category ->
                        FilterChip(
                            selected = category.id == state.selectedCategoryId,
                            onClick = { viewModel.selectCategory(category.id.takeUnless { it == state.selectedCategoryId }) },
                            label = { Text(category.name) },
                            colors = FilterChipDefaults.filterChipColors(
                                labelColor = textPrimary,
                                selectedContainerColor = purple,
                                selectedLabelColor = Color.White,
                            ),
                        )
                    }
                }
            }
        }
        // This row has no title and shows only when a category is selected and has channels.
        channelRow(null, categoryChannels, state, viewModel, onChannelClick)
        channelRow("Recent channels", recent, state, viewModel, onChannelClick)
    }
}

@Composable
fun ChannelCollectionScreen(
    title: String,
    channels: List<Channel>,
    state: AppUiState,
    viewModel: AppViewModel,
    onChannelClick: (Channel) -> Unit,
) {
    // The empty text is fixed here; the caller decides the title and which channels to show.
    ChannelList(title, channels, "No channels yet", state, viewModel, onChannelClick)
}

@Composable
fun CategoryListScreen(state: AppUiState, onCategoryClick: (Category) -> Unit) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { SectionTitle("Categories") }
        // When the list is empty, the heading stays and the empty text appears beneath it.
        if (state.categories.isEmpty()) item { Text("No categories yet", color = textSecondary) }
        items(state.categories, key = { it.id }) { category ->
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = panel,
                modifier = Modifier.fillMaxWidth().clickable { onCategoryClick(category) },
            ) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(category.name, color = textPrimary, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    // channelCount is read from the category itself, not counted from
                    // state.channels, so it need not match the list CategoryDetailsScreen shows.
                    Text("${category.channelCount} channels", color = textSecondary)
                }
            }
        }
    }
}

@Composable
fun CategoryDetailsScreen(categoryId: Int?, state: AppUiState, viewModel: AppViewModel, onChannelClick: (Channel) -> Unit) {
    // A null or unknown id finds no category and shows the not-found text instead of a list.
    val category = state.categories.firstOrNull { it.id == categoryId }
    if (category == null) {
        Text("Category not found", color = textSecondary, modifier = Modifier.padding(16.dp))
        return
    }
    // Filters by categoryId, not by name, and keeps the channels in their state order.
    ChannelList(category.name, state.channels.filter { it.categoryId == categoryId }, "No channels yet", state, viewModel, onChannelClick)
}

@Composable
fun SearchScreen(state: AppUiState, viewModel: AppViewModel, onChannelClick: (Channel) -> Unit) {
    // The query is trimmed for matching only; the field still shows the raw text. A blank query
    // gives no results and a hint, rather than matching every channel.
    val query = state.searchQuery.trim()
    val results = if (query.isBlank()) emptyList() else state.channels.filter {
        // Case-insensitive substring match on the title or category name, where a null
        // categoryName counts as no match. For example, "news" finds a channel titled "World
        // News".
        it.title.contains(query, ignoreCase = true) || it.categoryName?.contains(query, ignoreCase = true) == true
    }
    Column(Modifier.fillMaxSize()) {
        OutlinedTextField(
            value = state.searchQuery,
            onValueChange = viewModel::setSearchQuery,
            label = { Text("Search channels") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 16.dp),
        )
        // The empty text distinguishes an empty query from a query with no matches.
        ChannelList(
            null,
            results,
            if (query.isBlank()) "Type a channel or category name" else "No channels found",
            state,
            viewModel,
            onChannelClick,
        )
    }
}

@Composable
private fun SectionTitle(text: String) {
    // Shared heading style for both vertical lists and home rows.
    Text(text, color = textPrimary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
}

@Composable
private fun ChannelList(
    title: String?,
    channels: List<Channel>,
    emptyText: String,
    state: AppUiState,
    viewModel: AppViewModel,
    onChannelClick: (Channel) -> Unit,
) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (title != null) item { SectionTitle(title) }
        if (channels.isEmpty()) item { Text(emptyText, color = textSecondary) }
        // Keying cards by channel id lets each card keep its state when the list reorders or
        // changes.
        items(channels, key = { it.id }) { channel ->
            ChannelCard(channel, state, viewModel, onChannelClick, Modifier.fillMaxWidth())
        }
    }
}

/** A titled horizontal row of channel cards; nothing when there are no channels. */
private fun LazyListScope.channelRow(
    title: String?,
    channels: List<Channel>,
    state: AppUiState,
    viewModel: AppViewModel,
    onChannelClick: (Channel) -> Unit,
) {
    // Returning before any item is emitted means an empty list leaves no orphan title behind.
    if (channels.isEmpty()) return
    if (title != null) item { SectionTitle(title) }
    item {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // A fixed 240dp width lets several cards share the row, which scrolls sideways.
            items(channels, key = { it.id }) { channel ->
                ChannelCard(channel, state, viewModel, onChannelClick, Modifier.width(240.dp))
            }
        }
    }
}

@Composable
private fun ChannelCard(
    channel: Channel,
    state: AppUiState,
    viewModel: AppViewModel,
    onChannelClick: (Channel) -> Unit,
    modifier: Modifier,
) {
    // The heart icon, its tint and its content description all follow this one membership check.
    val favorite = channel.id in state.favoriteIds
    // The border turns purple for the channel currently in the player, matched by id; every other
    // card gets a faint white border.
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = panel,
        border = BorderStroke(1.dp, if (state.selectedChannel?.id == channel.id) purple else Color.White.copy(alpha = 0.08f)),
        modifier = modifier.clickable { onChannelClick(channel) },
    ) {
        Row(Modifier.padding(start = 14.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(channel.title, color = textPrimary, fontWeight = FontWeight.Bold, maxLines = 1)
                // A missing category shows as an empty line instead of omitting the row.
                Text(channel.categoryName.orEmpty(), color = textSecondary, maxLines = 1)
                if (channel.isPremium) Text("Premium", color = gold, style = MaterialTheme.typography.labelMedium)
            }
            // The button sits inside the clickable card, and its own click toggles the favourite
            // without opening the channel.
            IconButton(onClick = { viewModel.toggleFavorite(channel) }) {
                Icon(
                    if (favorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = if (favorite) "Remove ${channel.title} from favourites" else "Add ${channel.title} to favourites",
                    tint = if (favorite) gold else textSecondary,
                )
            }
        }
    }
}
