/*
 * Converts UserDTO to and from a JSON object with six keys, resolving one adapter per distinct
 * field type from Moshi when the adapter is built. fromJson routes each key by its options index
 * into a nullable local. Afterwards user_id, username and avatar_updated must be non-null or
 * decoding throws, while the fb_ names stay null when they are absent. toJson writes all six names
 * in a fixed order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class UserDTOJsonAdapter(moshi: Moshi) : JsonAdapter<UserDTO>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("user_id", "username", "avatar_updated", "fb_first_name", "fb_middle_name", "fb_last_name")

    /**
     * Long::class.java is the primitive long type, so a JSON null for user_id fails instead of
     * reading as zero.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "user_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "username")

    /**
     * Moshi has no built-in adapter for java.util.Date, so the given Moshi must have one
     * registered, or building this adapter throws.
     */
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "avatar_updated")

    /**
     * This is the same String lookup as stringAdapter but typed as nullable, so a JSON null yields
     * null instead of an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "fb_first_name")

    override fun toString(): String =
        "GeneratedJsonAdapter(UserDTO)"

    override fun fromJson(reader: JsonReader): UserDTO {
        var userId: Long? = null
        var username: String? = null
        var avatarUpdated: Date? = null
        var fbFirstName: String? = null
        var fbMiddleName: String? = null
        var fbLastName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> userId = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("user_id", "user_id", reader)
                1 ->
                    username = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("username", "username", reader)
                2 -> avatarUpdated = dateAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("avatar_updated", "avatar_updated", reader)
                // For the fb_ names, a JSON null or a later duplicate simply overwrites the local
                // and raises no exception.
                3 -> fbFirstName = nullableStringAdapter.fromJson(reader)
                4 -> fbMiddleName = nullableStringAdapter.fromJson(reader)
                5 -> fbLastName = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object with only the three required keys yields a DTO whose fb_ fields
        // are null, while dropping username throws missingProperty.
        return UserDTO(user_id = userId ?: throw Util.missingProperty("user_id", "user_id", reader),
            username = username
                ?: throw Util.missingProperty("username", "username", reader),
            avatar_updated = avatarUpdated
                ?: throw Util.missingProperty("avatar_updated", "avatar_updated", reader),
            fb_first_name = fbFirstName,
            fb_middle_name = fbMiddleName,
            fb_last_name = fbLastName)
    }

    override fun toJson(writer: JsonWriter, value_: UserDTO?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user_id")
        longAdapter.toJson(writer, value_.user_id)
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("avatar_updated")
        dateAdapter.toJson(writer, value_.avatar_updated)
        // Null fb_ values are passed to the writer. Whether the name and null then appear in the
        // output depends on the writer's serializeNulls setting.
        writer.name("fb_first_name")
        nullableStringAdapter.toJson(writer, value_.fb_first_name)
        writer.name("fb_middle_name")
        nullableStringAdapter.toJson(writer, value_.fb_middle_name)
        writer.name("fb_last_name")
        nullableStringAdapter.toJson(writer, value_.fb_last_name)
        writer.endObject()
    }
}
