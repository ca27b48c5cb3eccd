/*
 * Builds the two parts of a Snowplow self-describing context from an entity: an Iglu schema URI
 * chosen by entityType, and a data map copied from the entity's props. Both methods switch on the
 * same enum, so the keys each branch copies must match what that schema expects.
 */
package com.syvonix.analytics.snowplow.entities

import com.syvonix.analytics.entities.SyvonixContextEntity
import com.syvonix.analytics.types.SyvonixContextEntityType

import javax.inject.Inject

class SnowPlowContextEntityHelper @Inject constructor() {

    /**
     * This when is an expression over the enum, so a new SyvonixContextEntityType will not compile
     * until it gets a schema here.
     */
    fun getScheme(entity: SyvonixContextEntity): String {
        return when (entity.entityType) {
            SyvonixContextEntityType.Event -> "iglu:com.syvonix/event/jsonschema/1-0-0"
            SyvonixContextEntityType.Session -> "iglu:com.syvonix/session/jsonschema/1-0-0"
            SyvonixContextEntityType.PageType -> "iglu:com.syvonix/page_type/jsonschema/1-0-0"
        }
    }

    fun getEntityData(entity: SyvonixContextEntity): MutableMap<String, Any> {
        // A new map is built on every call, so adding or removing keys in the result leaves
        // entity.props unchanged.
        val data = HashMap<String, Any>()

        when (entity.entityType) {
            SyvonixContextEntityType.Event -> {
                // Keys missing from props are skipped rather than stored as null, since values are
                // non-null Any. For example, an EventEntity with only id("e1") set yields {"id":
                // "e1"}.
                entity.getProp("id")?.let { data["id"] = it }
                entity.getProp("name")?.let { data["name"] = it }
                entity.getProp("time_zone")?.let { data["time_zone"] = it }
            }

            SyvonixContextEntityType.Session -> {
                entity.getProp("id")?.let { data["id"] = it }
                entity.getProp("name")?.let { data["name"] = it }
            }

            SyvonixContextEntityType.PageType -> {
                entity.getProp("id")?.let { data["id"] = it }
                entity.getProp("description")?.let { data["description"] = it }
            }
        }
        return data
    }
}
