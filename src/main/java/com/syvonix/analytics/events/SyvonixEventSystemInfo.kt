/*
 * System-info event builder that writes the two sys_action keys copied for SystemInfo. The
 * description is stored as a JSON string, and a later call replaces an earlier one.
 */
package com.syvonix.analytics.events

import com.syvonix.analytics.types.SyvonixEventType

import org.json.JSONObject

class SyvonixEventSystemInfo : SyvonixEvent(SyvonixEventType.SystemInfo) {
    fun actionName(actionName: String): SyvonixEventSystemInfo {
        props["sys_action_name"] = actionName
        return this
    }

    fun description(map: Map<String, Any>): SyvonixEventSystemInfo {
        props["sys_action_description"] = JSONObject(map).toString()
        return this
    }
}
