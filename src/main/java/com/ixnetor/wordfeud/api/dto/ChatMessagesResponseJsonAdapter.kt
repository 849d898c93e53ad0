/*
 * Converts ChatMessagesResponse to and from JSON as an object with one required messages array;
 * each element is handled by the ChatMessageDTO adapter that Moshi resolves.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ChatMessagesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ChatMessagesResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("messages")

    /**
     * The parameterized List<ChatMessageDTO> type lets Moshi build a list adapter that delegates
     * each element.
     */
    private val messagesAdapter: JsonAdapter<List<ChatMessageDTO>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            ChatMessageDTO::class.java
        ), emptySet(), "messages")

    override fun fromJson(reader: JsonReader): ChatMessagesResponse {
        var messages: List<ChatMessageDTO>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty array gives an empty list; a JSON null throws here, and one bad element
                // fails the whole response.
                0 -> messages = messagesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messages",
                        "messages", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Check for required nulls
        if (messages == null) throw Util.missingProperty("messages", "messages", reader)

        return ChatMessagesResponse(messages)
    }

    override fun toJson(writer: JsonWriter, value: ChatMessagesResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("messages")
        // The list is written as a JSON array in its stored order.
        messagesAdapter.toJson(writer, value.messages)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ChatMessagesResponse)"

}
