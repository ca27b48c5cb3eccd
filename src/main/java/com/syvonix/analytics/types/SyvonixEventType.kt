/*
 * Lists the three kinds of analytics event a SyvonixEvent can carry.
 */
package com.syvonix.analytics.types

/**
 * Each constant needs a schema and a key list in SnowPlowEventHelper.
 */
enum class SyvonixEventType {
    ButtonClick, PageView, SystemInfo
}
