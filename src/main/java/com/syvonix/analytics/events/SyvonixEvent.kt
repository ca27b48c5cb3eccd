/*
 * Base type for analytics events: each event carries a fixed event type plus a property map that
 * its subclass setters fill.
 */
package com.syvonix.analytics.events

import com.syvonix.analytics.types.SyvonixEventType

/**
 * The type picks the schema and the copied keys in SnowPlowEventHelper; subclasses add setters.
 */
sealed class SyvonixEvent(val type: SyvonixEventType) {
    val props = HashMap<String, Any>()

    /**
     * Returns null when the key was never set.
     */
    fun getProp(key: String): Any? {
        return props[key]
    }
}
