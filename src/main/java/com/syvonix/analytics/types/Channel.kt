/*
 * String constants for channel data: Keys holds property names and Values holds channel type
 * strings, each in a singleton under a sealed parent.
 */
package com.syvonix.analytics.types

sealed class Channel {
    object Keys : Channel() {
        const val CHANNEL_ID = "channel_id"
        const val CHANNEL_TITLE = "channel_title"
        const val CHANNEL_TYPE = "channel_type"
    }

    object Values : Channel() {
        const val SESSION_QNA = "SESSION_Q&A"
        const val QNA = "Q&A"
    }
}
