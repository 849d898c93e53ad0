/*
 * Decodes and encodes the consent description object by field name, sharing one nullable string
 * adapter across all four string fields. Reading matches each key against a prebuilt options table
 * by index, while writing emits all four keys in a fixed order, nulls included.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MoPubConsentDescriptionDTOJsonAdapter(moshi: Moshi) : JsonAdapter<MoPubConsentDescriptionDTO>() {
    /**
     * Positions here are the case labels in fromJson, 0 for vendor_list_version through 3 for
     * vendor_list_iab_format, so entries must not be reordered on their own.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("vendor_list_version", "privacy_policy_version",
        "privacy_policy_link", "vendor_list_iab_format")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "vendor_list_version")
    override fun toString(): String {
        // Capacity 48 is exactly the length of the resulting text, so the builder never grows.
        return buildString(48) {
            append("GeneratedJsonAdapter(")
            append("MoPubConsentDescriptionDTO")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): MoPubConsentDescriptionDTO {
        reader.beginObject()
        var vendor_list_version: String? = null
        var privacy_policy_version: String? = null
        var privacy_policy_link: String? = null
        var vendor_list_iab_format: String? = null
        // Keys may arrive in any order; a key seen twice keeps its last value, and a missing key
        // leaves its field null.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    vendor_list_version = nullableStringAdapter.fromJson(reader)
                1 ->
                    privacy_policy_version =
                        nullableStringAdapter.fromJson(reader)
                2 ->
                    privacy_policy_link = nullableStringAdapter.fromJson(reader)
                3 ->
                    vendor_list_iab_format =
                        nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Dropping the value as well keeps the reader on the next name; skipping only
                    // the name would misread the value as a key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MoPubConsentDescriptionDTO(
            vendor_list_version = vendor_list_version,
            privacy_policy_version = privacy_policy_version,
            privacy_policy_link = privacy_policy_link,
            vendor_list_iab_format = vendor_list_iab_format
        )
    }

    override fun toJson(writer: JsonWriter, value: MoPubConsentDescriptionDTO?) {
        // Nullable output needs the nullSafe() wrapper, because this adapter rejects null rather
        // than writing a JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("vendor_list_version")
        nullableStringAdapter.toJson(writer, value.vendor_list_version)
        writer.name("privacy_policy_version")
        nullableStringAdapter.toJson(writer, value.privacy_policy_version)
        writer.name("privacy_policy_link")
        nullableStringAdapter.toJson(writer, value.privacy_policy_link)
        writer.name("vendor_list_iab_format")
        nullableStringAdapter.toJson(writer, value.vendor_list_iab_format)
        writer.endObject()
    }
}
