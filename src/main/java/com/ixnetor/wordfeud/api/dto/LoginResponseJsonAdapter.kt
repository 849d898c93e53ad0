/*
 * Reads and writes LoginResponse JSON for Moshi using one delegate adapter for each value kind. In
 * fromJson each key's index from options chooses a delegate. Required properties throw on an
 * explicit null inside the loop and on absence at construction; optional ones accept either. Date,
 * the Facebook id qualifier and ScheduledUserDeletionDTO are all converted by whatever adapters
 * the Moshi instance supplies. toJson writes all thirteen keys in the order listed in options.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class LoginResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoginResponse>() {
    override fun toString(): String = "GeneratedJsonAdapter(LoginResponse)"

    /**
     * selectName returns the index in this list: 0 is id, 3 is fb_user_id, 7 is created and 12 is
     * is_guest. The when branches depend on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "email",
            "fb_user_id", "fb_first_name", "fb_middle_name", "fb_last_name", "created", "avatar_root",
            "avatar_updated", "cookies", "scheduled_deletion", "is_guest")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "username")

    /**
     * Because of the FacebookUserId qualifier, Moshi resolves an adapter registered for that
     * annotation rather than the plain String adapter. Creating this adapter fails if the Moshi
     * instance has none.
     */
    private val fbUserIdAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, setOf(FacebookUserId()), "fb_user_id")

    /**
     * This uses the same String type as stringAdapter; only the declared nullability differs,
     * because its branches store null instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "fb_first_name")

    /**
     * Shared by created and avatar_updated. The date text format is whatever the Date adapter
     * registered on the Moshi instance uses.
     */
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
            "created")

    /**
     * javaObjectType requests boxed Boolean, so cookies and is_guest can hold null.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "cookies")

    private val scheduledUserDeletionDTOAdapter: JsonAdapter<ScheduledUserDeletionDTO?> =
            moshi.adapter(ScheduledUserDeletionDTO::class.java, emptySet(), "scheduled_deletion")

    /**
     * Six properties are required: id, username, email, created, avatar_root and avatar_updated.
     * The other seven become null when the key is absent or the value is null.
     */
    override fun fromJson(reader: JsonReader): LoginResponse {
        var id: Long? = null
        var username: String? = null
        var email: String? = null
        var fb_user_id: String? = null
        var fb_first_name: String? = null
        var fb_middle_name: String? = null
        var fb_last_name: String? = null
        var created: Date? = null
        var avatar_root: String? = null
        var avatar_updated: Date? = null
        var cookies: Boolean? = null
        var scheduled_deletion: ScheduledUserDeletionDTO? = null
        var is_guest: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> username = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("username", "username", reader)
                2 -> email = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("email", "email", reader)
                // The optional branches never throw, so explicit null and a missing key produce
                // the same null and cannot be told apart afterwards.
                3 -> fb_user_id = fbUserIdAdapter.fromJson(reader)
                4 -> fb_first_name = nullableStringAdapter.fromJson(reader)
                5 -> fb_middle_name = nullableStringAdapter.fromJson(reader)
                6 -> fb_last_name = nullableStringAdapter.fromJson(reader)
                7 -> created = dateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("created", "created", reader)
                8 -> avatar_root = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("avatar_root", "avatar_root", reader)
                9 -> avatar_updated = dateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("avatar_updated", "avatar_updated", reader)
                10 -> cookies = booleanAdapter.fromJson(reader)
                // The nested object is handed to the ScheduledUserDeletionDTO adapter, which reads
                // it fully before the loop continues.
                11 -> scheduled_deletion = scheduledUserDeletionDTOAdapter.fromJson(reader)
                12 -> is_guest = booleanAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // For example, an object with id, username, email, created and avatar_root but no
        // avatar_updated passes the loop and then throws missingProperty for avatar_updated.
        reader.endObject()
        return LoginResponse(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                username = username ?: throw Util.missingProperty("username", "username", reader),
                email = email ?: throw Util.missingProperty("email", "email", reader),
                fb_user_id = fb_user_id,
                fb_first_name = fb_first_name,
                fb_middle_name = fb_middle_name,
                fb_last_name = fb_last_name,
                created = created ?: throw Util.missingProperty("created", "created", reader),
                avatar_root = avatar_root ?: throw Util.missingProperty("avatar_root", "avatar_root",
                        reader),
                avatar_updated = avatar_updated ?: throw Util.missingProperty("avatar_updated",
                        "avatar_updated", reader),
                cookies = cookies,
                scheduled_deletion = scheduled_deletion,
                is_guest = is_guest
        )
    }

    /**
     * Every key is named even when its value is null; with Moshi's JsonWriter, such a pair is
     * dropped unless serializeNulls is enabled.
     */
    override fun toJson(writer: JsonWriter, value_: LoginResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("fb_user_id")
        fbUserIdAdapter.toJson(writer, value_.fb_user_id)
        writer.name("fb_first_name")
        nullableStringAdapter.toJson(writer, value_.fb_first_name)
        writer.name("fb_middle_name")
        nullableStringAdapter.toJson(writer, value_.fb_middle_name)
        writer.name("fb_last_name")
        nullableStringAdapter.toJson(writer, value_.fb_last_name)
        writer.name("created")
        dateAdapter.toJson(writer, value_.created)
        writer.name("avatar_root")
        stringAdapter.toJson(writer, value_.avatar_root)
        writer.name("avatar_updated")
        dateAdapter.toJson(writer, value_.avatar_updated)
        writer.name("cookies")
        booleanAdapter.toJson(writer, value_.cookies)
        writer.name("scheduled_deletion")
        scheduledUserDeletionDTOAdapter.toJson(writer, value_.scheduled_deletion)
        writer.name("is_guest")
        booleanAdapter.toJson(writer, value_.is_guest)
        writer.endObject()
    }
}
