/*
 * Converts ChatMessageDTO to and from JSON using the sender, sent and message keys, all of them
 * required. Values land in local slots as the keys appear, in any order. A JSON null throws during
 * the scan, and a key still unset after endObject throws a missing-property error.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class ChatMessageDTOJsonAdapter(moshi: Moshi) : JsonAdapter<ChatMessageDTO>() {
    /**
     * JSON key order here is sender, sent, message, while the constructor takes sender, message,
     * sent; the indices in fromJson follow this list, not the constructor.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sender", "sent", "message")

    private val senderAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "sender")

    /**
     * Dates are parsed by whichever Date adapter the Moshi instance provides; this class sets no
     * format.
     */
    private val sentAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "sent")

    private val messageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): ChatMessageDTO {
        var sender: Long? = null
        var sent: Date? = null
        var message: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // sender is read as a Long id; a fractional or out-of-range number fails in the
                // Long adapter instead of being truncated.
                0 -> sender = senderAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sender",
                        "sender", reader)
                1 -> sent = sentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sent", "sent", reader)
                2 -> message = messageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Check for required nulls
        if (sender == null) throw Util.missingProperty("sender", "sender", reader)
        if (sent == null) throw Util.missingProperty("sent", "sent", reader)
        if (message == null) throw Util.missingProperty("message", "message", reader)

        // Arguments are passed by position, so message goes second and sent third to match the
        // constructor.
        return ChatMessageDTO(sender, message, sent)
    }

    override fun toJson(writer: JsonWriter, value: ChatMessageDTO?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in the options order of sender, sent, message, not in constructor
        // order.
        writer.name("sender")
        senderAdapter.toJson(writer, value.sender)
        writer.name("sent")
        sentAdapter.toJson(writer, value.sent)
        writer.name("message")
        messageAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ChatMessageDTO)"

}
