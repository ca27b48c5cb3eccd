/*
 * Converts a SyvonixEvent into a Snowplow self-describing payload: getScheme picks the Iglu URI by
 * event type, and getEventData copies that type's known keys out of props. Props under any other
 * key are dropped silently, so a new setter on an event class also needs a matching line here.
 */
package com.syvonix.analytics.snowplow.events

import com.syvonix.analytics.events.SyvonixEvent
import com.syvonix.analytics.types.SyvonixEventType

import javax.inject.Inject

class SnowPlowEventHelper @Inject constructor() {

    /**
     * This when is exhaustive over SyvonixEventType, so a new event type needs a schema URI here
     * before it compiles.
     */
    fun getScheme(event: SyvonixEvent): String {
        return when (event.type) {
            SyvonixEventType.ButtonClick -> "iglu:com.syvonix/button_click/jsonschema/1-0-3"
            SyvonixEventType.PageView -> "iglu:com.syvonix/biz_page_view/jsonschema/1-0-0"
            SyvonixEventType.SystemInfo -> "iglu:com.syvonix/system_info/jsonschema/1-0-0"
        }
    }

    fun getEventData(event: SyvonixEvent): MutableMap<String, Any> {
        // The result is a fresh map, so the event's own props are never altered through it.
        val data = HashMap<String, Any>()
        when (event.type) {
            SyvonixEventType.ButtonClick -> {
                // SyvonixEventButtonClick().buttonType("primary") produces {"button_type":
                // "primary"}, with the unset sub_category and description left out entirely.
                event.getProp("button_type")?.let {
                    data["button_type"] = it
                }
                event.getProp("sub_category")?.let {
                    data["sub_category"] = it
                }
                event.getProp("description")?.let {
                    data["description"] = it
                }
            }

            SyvonixEventType.PageView -> {
                event.getProp("description")?.let {
                    data["description"] = it
                }
            }

            SyvonixEventType.SystemInfo -> {
                event.getProp("sys_action_name")?.let {
                    data["sys_action_name"] = it
                }
                // This value is already JSON text from the event's description setter and is
                // passed through as a string, not parsed.
                event.getProp("sys_action_description")?.let {
                    data["sys_action_description"] = it
                }
            }
        }
        return data
    }
}
