/*
 * Holds a fixed offline catalog and packs it into a CatalogBundle. The category channel counts are
 * typed by hand and agree with the channel list: two News, two Sports and one Entertainment.
 * Changing the channels means updating those counts, along with the category id and name on each
 * channel.
 */
package com.cylevex.livetv.data.local

import com.cylevex.livetv.domain.model.AccessType
import com.cylevex.livetv.domain.model.AppInfo
import com.cylevex.livetv.domain.model.CatalogBundle
import com.cylevex.livetv.domain.model.Category
import com.cylevex.livetv.domain.model.Channel
import com.cylevex.livetv.domain.model.Plan

/**
 * The small catalog bundled with the app, used when the API can't be reached.
 */
object MockCatalog {
    /**
     * Each stream URL is this base plus the channel id and .m3u8, e.g. channel 3 plays 3.m3u8
     * under it.
     */
    private const val STREAMS = "http://127.0.0.1/streams/"

    val categories = listOf(
        Category(id = 1, name = "News", slug = "news", sortOrder = 1, channelCount = 2),
        Category(id = 2, name = "Sports", slug = "sports", sortOrder = 2, channelCount = 2),
        Category(id = 3, name = "Entertainment", slug = "entertainment", sortOrder = 3, channelCount = 1),
    )

    /**
     * Channels 3 and 4 are Paid; the rest take Channel's default access type.
     */
    val channels = listOf(
        Channel(id = 1, title = "News 24", streamUrl = "${STREAMS}1.m3u8", categoryId = 1, categoryName = "News"),
        Channel(id = 2, title = "World Report", streamUrl = "${STREAMS}2.m3u8", categoryId = 1, categoryName = "News"),
        Channel(id = 3, title = "Sports One", streamUrl = "${STREAMS}3.m3u8", accessType = AccessType.Paid, categoryId = 2, categoryName = "Sports"),
        Channel(id = 4, title = "Cricket Live", streamUrl = "${STREAMS}4.m3u8", accessType = AccessType.Paid, categoryId = 2, categoryName = "Sports"),
        Channel(id = 5, title = "Fun Family", streamUrl = "${STREAMS}5.m3u8", categoryId = 3, categoryName = "Entertainment"),
    )

    /**
     * Prices carry no currency and durations are in days, e.g. Quarterly costs 249.0 for 90 days.
     */
    val plans = listOf(
        Plan(id = 1, name = "Monthly", price = 99.0, durationDays = 30, description = "All premium channels for 30 days"),
        Plan(id = 2, name = "Quarterly", price = 249.0, durationDays = 90, description = "All premium channels for 90 days", badge = "Popular"),
        Plan(id = 3, name = "Yearly", price = 899.0, durationDays = 365, description = "All premium channels for a year", badge = "Best value"),
    )

    /**
     * Makes a new bundle on each call from the same lists. The totals come out as 5 channels and 3
     * categories, and the featured row is the first three channels, ids 1 to 3.
     */
    fun bundle(): CatalogBundle = CatalogBundle(
        appInfo = AppInfo(notice = "Showing the offline catalog", totalChannels = channels.size, totalCategories = categories.size),
        categories = categories,
        channels = channels,
        featuredChannels = channels.take(3),
        plans = plans,
    )
}
