/*
 * Reads and writes SetReadChatCountRequest as a JSON object with the single integer key
 * read_chat_count, using an int adapter looked up from Moshi when the adapter is built. fromJson
 * loops over the object's names, keeps the last matching value and skips the rest. After the
 * object closes, it throws if the key never appeared.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SetReadChatCountRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SetReadChatCountRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("read_chat_count")

    /**
     * Int::class.java is the primitive int type, so a JSON null here ends in an exception, either
     * from the read itself or from unexpectedNull below, and never becomes zero.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "read_chat_count")

    override fun toString(): String = "GeneratedJsonAdapter(SetReadChatCountRequest)"

    override fun fromJson(reader: JsonReader): SetReadChatCountRequest {
        var readChatCount: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> readChatCount =
                    intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read_chat_count", "read_chat_count", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key throws instead of defaulting to 0, because the constructor parameter has
        // no default.
        return SetReadChatCountRequest(
            read_chat_count = readChatCount ?: throw Util.missingProperty("read_chat_count", "read_chat_count", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SetReadChatCountRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("read_chat_count")
        intAdapter.toJson(writer, value_.read_chat_count)
        writer.endObject()
    }
}
