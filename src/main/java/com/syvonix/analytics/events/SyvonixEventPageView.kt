/*
 * Page-view event builder. Its description map is serialized to a JSON string under the only key
 * read for PageView.
 */
package com.syvonix.analytics.events

import com.syvonix.analytics.types.SyvonixEventType

import org.json.JSONObject

class SyvonixEventPageView : SyvonixEvent(SyvonixEventType.PageView) {

    fun description(map: Map<String, Any>): SyvonixEventPageView {
        props["description"] = JSONObject(map).toString()
        return this
    }
}
