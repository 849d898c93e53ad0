/*
 * Converts @FacebookUserId strings to and from JSON, accepting a number or a string.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class FacebookUserIdAdapter {
    @FromJson @FacebookUserId fun fromJson(reader: JsonReader): String {
        return when (reader.peek()) {
            // A numeric ID such as 1234 becomes the string "1234".
            JsonReader.Token.NUMBER -> "%d".format(reader.nextLong())
            JsonReader.Token.STRING -> reader.nextString()
            else -> throw JsonDataException("Expected Facebook user ID to be either long or String")
        }
    }

    @ToJson fun toJson(writer: JsonWriter, @FacebookUserId userId: String) {
        // Writes a number, so toLong throws NumberFormatException unless the string is a decimal
        // long.
        writer.value(userId.toLong())
    }
}
