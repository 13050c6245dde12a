/*
 * Holds route strings for the extra screens.
 */
package com.cylevex.livetv.ui.navigation

/** Additional screen routes. */
object ExtraRoutes {
    const val Privacy = "privacy"
    const val Terms = "terms"
    const val Contact = "contact"
    const val Payment = "payment"
    const val Support = "support"
    /**
     * A pattern with a {categoryId} placeholder.
     */
    const val CategoryDetails = "category/{categoryId}"
    /**
     * Fills that placeholder, so 42 gives "category/42".
     */
    fun categoryDetails(categoryId: Int) = "category/$categoryId"
}
