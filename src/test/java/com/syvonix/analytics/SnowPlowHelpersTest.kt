package com.syvonix.analytics

import com.syvonix.analytics.entities.SyvonixContextEntity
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
        val helper = SnowPlowEventHelper()
        val click = SyvonixEventButtonClick().buttonType("vote").description(mapOf("id" to 7))
        assertEquals("iglu:com.syvonix/button_click/jsonschema/1-0-3", helper.getScheme(click))
        assertEquals(mapOf("button_type" to "vote", "description" to """{"id":7}"""), helper.getEventData(click))

        val page = SyvonixEventPageView().description(mapOf("page" to "qna"))
        assertEquals("iglu:com.syvonix/biz_page_view/jsonschema/1-0-0", helper.getScheme(page))
        assertEquals(mapOf("description" to """{"page":"qna"}"""), helper.getEventData(page))

        val info = SyvonixEventSystemInfo().actionName("start")
        assertEquals("iglu:com.syvonix/system_info/jsonschema/1-0-0", helper.getScheme(info))
        assertEquals(mapOf("sys_action_name" to "start"), helper.getEventData(info))
    }

    @Test
    fun entitiesGiveTheirSchemaAndTheDataTheirSettersWrote() {
        val helper = SnowPlowContextEntityHelper()
        val event = SyvonixContextEntity.EventEntity().id("e1").name("Summit")
        assertEquals("iglu:com.syvonix/event/jsonschema/1-0-0", helper.getScheme(event))
        assertEquals(mapOf("id" to "e1", "name" to "Summit"), helper.getEntityData(event))

        val session = SyvonixContextEntity.SessionEntity().name("Keynote")
        assertEquals("iglu:com.syvonix/session/jsonschema/1-0-0", helper.getScheme(session))
        assertEquals(mapOf("name" to "Keynote"), helper.getEntityData(session))

        val page = SyvonixContextEntity.PageViewEntity().id("p1")
        assertEquals("iglu:com.syvonix/page_type/jsonschema/1-0-0", helper.getScheme(page))
        assertEquals(mapOf("id" to "p1"), helper.getEntityData(page))
    }
}
