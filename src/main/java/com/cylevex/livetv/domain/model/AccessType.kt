/*
 * Free or paid access, parsed from API text.
 */
package com.cylevex.livetv.domain.model

enum class AccessType {
    Free,
    Paid;

    companion object {
        /**
         * Null or any text other than "paid" (in any case) yields Free.
         */
        fun fromApi(value: String?): AccessType =
            if (value.equals("paid", ignoreCase = true)) Paid else Free
    }
}
