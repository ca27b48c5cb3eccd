/*
 * Checks that the SnowPlow helpers map each analytics event and context entity to its iglu schema
 * URI and to the data its builder setters wrote. Each check compares schema and data as one pair,
 * so a failure shows both.
 */
package com.syvonix.analytics

import com.syvonix.analytics.entities.SyvonixContextEntity
import com.syvonix.analytics.events.SyvonixEvent
import com.syvonix.analytics.events.SyvonixEventButtonClick
import com.syvonix.analytics.events.SyvonixEventPageView
import com.syvonix.analytics.events.SyvonixEventSystemInfo
import com.syvonix.analytics.snowplow.entities.SnowPlowContextEntityHelper
import com.syvonix.analytics.snowplow.events.SnowPlowEventHelper
import org.junit.Assert.assertEquals
import org.junit.Test

class SnowPlowHelpersTest {

    @Test
    fun eventsGiveTheirSchemaAndTheDataTheirSettersWrote() {
        // Event schemas have different version suffixes, so each check passes the full schema
        // path.
        fun check(event: SyvonixEvent, schema: String, data: Map<String, Any>) {
            assertEquals("iglu:com.syvonix/$schema" to data,
                SnowPlowEventHelper().run { getScheme(event) to getEventData(event) })
        }
        // A map description is stored as a JSON string, not as a nested map.
        check(SyvonixEventButtonClick().buttonType("vote").description(mapOf("id" to 7)), "button_click/jsonschema/1-0-3",
            mapOf("button_type" to "vote", "description" to """{"id":7}"""))
        check(SyvonixEventPageView().description(mapOf("page" to "qna")), "biz_page_view/jsonschema/1-0-0",
            mapOf("description" to """{"page":"qna"}"""))
        // actionName is stored under the key sys_action_name, not under the setter's name.
        check(SyvonixEventSystemInfo().actionName("start"), "system_info/jsonschema/1-0-0", mapOf("sys_action_name" to "start"))
    }

    @Test
    fun entitiesGiveTheirSchemaAndTheDataTheirSettersWrote() {
        // All entity schemas share the jsonschema/1-0-0 suffix, so each check passes only the
        // schema name.
        fun check(entity: SyvonixContextEntity, schema: String, data: Map<String, Any>) {
            assertEquals("iglu:com.syvonix/$schema/jsonschema/1-0-0" to data,
                SnowPlowContextEntityHelper().run { getScheme(entity) to getEntityData(entity) })
        }
        check(SyvonixContextEntity.EventEntity().id("e1").name("Summit"), "event", mapOf("id" to "e1", "name" to "Summit"))
        check(SyvonixContextEntity.SessionEntity().name("Keynote"), "session", mapOf("name" to "Keynote"))
        // PageViewEntity maps to the page_type schema rather than to a schema with its own name.
        check(SyvonixContextEntity.PageViewEntity().id("p1"), "page_type", mapOf("id" to "p1"))
    }
}
