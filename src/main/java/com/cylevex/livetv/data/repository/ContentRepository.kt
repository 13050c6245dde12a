/*
 * Fetches the catalog, search results and playable channel details from the API, mapping each
 * response to domain models. If any API call fails, each method returns a local result instead:
 * the mock catalog, matching mock channels, or the channel it was given.
 */
package com.cylevex.livetv.data.repository

import com.cylevex.livetv.data.api.ClickSubApiService
import com.cylevex.livetv.data.local.MockCatalog
import com.cylevex.livetv.data.mapper.toDomain
import com.cylevex.livetv.domain.model.CatalogBundle
import com.cylevex.livetv.domain.model.Channel

class ContentRepository(private val api: ClickSubApiService) {
    // Loads bootstrap data and all channel pages; falls back to the bundled mock catalog on any failure.
    suspend fun loadCatalog(): CatalogBundle = runCatching {
        val bootstrap = api.bootstrap()
        val firstPage = api.channels(page = 1, perPage = 100)
        val channels = buildList {
            addAll(firstPage.channels)
            var page = 2
            // Pages through 100 channels at a time until the count reaches the reported total; an
            // empty page ends the loop early.
            while (size < firstPage.total) {
                val next = api.channels(page = page, perPage = 100)
                if (next.channels.isEmpty()) break
                addAll(next.channels)
                page++
            }
        }
        // Throwing here sends the result to the mock catalog through getOrElse.
        if (!bootstrap.success) throw IllegalStateException(bootstrap.message ?: "Unable to load app bootstrap")
        CatalogBundle(
            appInfo = bootstrap.app.toDomain(),
            categories = bootstrap.categories.map { it.toDomain() },
            channels = channels.map { it.toDomain() },
            featuredChannels = bootstrap.featuredChannels.map { it.toDomain() },
            plans = bootstrap.plans.map { it.toDomain() },
        )
    }.getOrElse { MockCatalog.bundle() }

    suspend fun search(query: String): List<Channel> {
        // A blank query returns nothing without calling the API.
        if (query.isBlank()) return emptyList()
        // If the API fails, mock channels are matched case-insensitively by title or category
        // name.
        return runCatching { api.search(query).channels.map { it.toDomain() } }
            .getOrElse { MockCatalog.channels.filter { it.title.contains(query, true) || (it.categoryName ?: "").contains(query, true) } }
    }

    suspend fun resolvePlayableChannel(channel: Channel): Channel = runCatching {
        // When the API returns no channel, the passed-in channel is used as it is.
        api.watch(channel.id).channel?.toDomain() ?: channel
    }.getOrElse { channel }
}
