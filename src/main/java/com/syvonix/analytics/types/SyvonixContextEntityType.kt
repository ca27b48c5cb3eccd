/*
 * Each constant selects a schema URI and key set in SnowPlowContextEntityHelper.
 */
package com.syvonix.analytics.types

enum class SyvonixContextEntityType {
        Event, Session, PageType
}
