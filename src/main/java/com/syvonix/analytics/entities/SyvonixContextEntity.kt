/*
 * Context entities pair a type tag with a mutable string-keyed property map. Each subclass's
 * chained setters write fixed keys into that map and return the same instance.
 * SnowPlowContextEntityHelper reads the values back through getProp, which returns null for any
 * key never set.
 */
package com.syvonix.analytics.entities

import com.syvonix.analytics.types.SyvonixContextEntityType

sealed class SyvonixContextEntity(val entityType: SyvonixContextEntityType) {
    /**
     * The map is public and shared by every setter, so calling a setter twice for one key keeps
     * only the later value.
     */
    val props = HashMap<String, Any>()

    fun getProp(key: String): Any? {
        return props[key]
    }

    class EventEntity(val name: SyvonixContextEntityType = SyvonixContextEntityType.Event) :
        SyvonixContextEntity(name) {

        fun id(id: String): EventEntity {
            props["id"] = id
            return this
        }

        fun name(name: String): EventEntity {
            props["name"] = name
            return this
        }

    }

    class SessionEntity(val name: SyvonixContextEntityType = SyvonixContextEntityType.Session) :
        SyvonixContextEntity(name) {

        fun id(id: String): SessionEntity {
            props["id"] = id
            return this
        }

        fun name(name: String): SessionEntity {
            props["name"] = name
            return this
        }
    }

    class PageViewEntity(val name: SyvonixContextEntityType = SyvonixContextEntityType.PageType) :
        SyvonixContextEntity(name) {

        fun id(id: String): PageViewEntity {
            props["id"] = id
            return this
        }
    }
}
