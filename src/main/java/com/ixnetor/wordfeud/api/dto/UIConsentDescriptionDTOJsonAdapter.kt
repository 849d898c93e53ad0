/*
 * Decodes and encodes UIConsentDescriptionDTO as a JSON object with two required string keys, tyoe
 * and content, both handled by one shared String adapter. fromJson fills a local for each key in
 * whatever order the keys arrive and skips unknown keys. It builds the DTO only after the object
 * ends, so a missing key is reported then.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UIConsentDescriptionDTOJsonAdapter(moshi: Moshi) : JsonAdapter<UIConsentDescriptionDTO>() {

    /**
     * Option positions drive the when branches: index 0 is tyoe and index 1 is content. Reordering
     * these names without changing the branches would swap the two fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tyoe", "content")

    /**
     * The field name given here is used only in lookup diagnostics; the same adapter also reads
     * and writes content.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "tyoe")

    override fun toString(): String = "GeneratedJsonAdapter(UIConsentDescriptionDTO)"

    override fun fromJson(reader: JsonReader): UIConsentDescriptionDTO {
        var type: String? = null
        var content: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> type =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tyoe", "tyoe", reader)
                1 -> content =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("content", "content", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"content":"c"} ends with type still null and throws missingProperty for
        // tyoe before content is checked.
        return UIConsentDescriptionDTO(
            tyoe = type ?: throw Util.missingProperty("tyoe", "tyoe", reader),
            content = content ?: throw Util.missingProperty("content", "content", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UIConsentDescriptionDTO?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tyoe")
        stringAdapter.toJson(writer, value_.tyoe)
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.endObject()
    }
}
