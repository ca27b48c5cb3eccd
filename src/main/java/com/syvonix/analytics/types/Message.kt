/*
 * Message property constants: key names under Keys and the text message type under Values.
 */
package com.syvonix.analytics.types

sealed class Message {
    object Keys : Message() {
        const val MESSAGE_ID = "message_id"
        const val MESSAGE_TYPE = "message_type"
    }

    object Values : Message() {
        const val TEXT = "TEXT"
    }
}
