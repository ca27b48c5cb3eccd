/*
 * Button-click event builder whose chained setters fill the three keys that SnowPlowEventHelper
 * copies for ButtonClick. The description map is stored as a JSON string, not as a nested map.
 */
package com.syvonix.analytics.events

import com.syvonix.analytics.types.SyvonixEventType

import org.json.JSONObject

class SyvonixEventButtonClick : SyvonixEvent(SyvonixEventType.ButtonClick) {
    fun buttonType(type: String): SyvonixEventButtonClick {
        props["button_type"] = type
        return this
    }

    fun subCategory(category: String): SyvonixEventButtonClick {
        props["sub_category"] = category
        return this
    }

    fun description(map: Map<String, Any>): SyvonixEventButtonClick {
        props["description"] = JSONObject(map).toString()
        return this
    }
}
