/*
 * Converts AssociateFacebookUserResponse to and from JSON with Moshi by streaming over the
 * object's keys and handing each value to an adapter resolved once from the Moshi instance when
 * the class is constructed. fromJson fills local nullable slots and checks the five required
 * fields only after the object closes. As a result, a required key given as JSON null and one that
 * is absent fail with different errors. toJson writes all seven keys in a fixed order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class AssociateFacebookUserResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AssociateFacebookUserResponse>() {
    /**
     * Key order here fixes the indices that selectName returns and that the when branches in
     * fromJson match on, so inserting a key shifts every branch after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "fb_user_id",
            "fb_first_name", "fb_middle_name", "fb_last_name", "username", "avatar_updated")

    private val idAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "id")

    /**
     * Resolved with the FacebookUserId qualifier, so Moshi looks up the adapter for that qualified
     * String instead of the plain String one.
     */
    private val fbUserIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            setOf(FacebookUserId()), "fb_user_id")

    /**
     * Shared by the first, middle and last name fields.
     */
    private val fbNameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "fb_first_name")

    private val usernameAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "username")

    private val avatarUpdatedAdapter: JsonAdapter<Date?> = moshi.adapter(
            Date::class.java, emptySet(),
            "avatar_updated")

    override fun fromJson(reader: JsonReader): AssociateFacebookUserResponse {
        var id: Long? = null
        var fbUserId: String? = null
        var fbFirstName: String? = null
        var fbMiddleName: String? = null
        var fbLastName: String? = null
        var username: String? = null
        var avatarUpdated: Date? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for any non-nullable key throws at once; a repeated key overwrites
                // the earlier value.
                0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> fbUserId = fbUserIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fb_user_id",
                        "fb_user_id", reader)
                2 -> fbFirstName = fbNameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fb_first_name",
                        "fb_first_name", reader)
                3 -> fbMiddleName = fbNameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fb_middle_name",
                        "fb_middle_name", reader)
                4 -> fbLastName = fbNameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fb_last_name",
                        "fb_last_name", reader)
                // username and avatar_updated accept JSON null and stay null when their key is
                // absent.
                5 -> username = usernameAdapter.fromJson(reader)
                6 -> avatarUpdated = avatarUpdatedAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Check for required nulls
        if (id == null) throw Util.missingProperty("id", "id", reader)
        if (fbUserId == null) throw Util.missingProperty("fb_user_id", "fb_user_id", reader)
        if (fbFirstName == null) throw Util.missingProperty("fb_first_name", "fb_first_name", reader)
        if (fbMiddleName == null) throw Util.missingProperty("fb_middle_name", "fb_middle_name", reader)
        if (fbLastName == null) throw Util.missingProperty("fb_last_name", "fb_last_name", reader)

        return AssociateFacebookUserResponse(id, fbUserId, fbFirstName, fbMiddleName, fbLastName, username, avatarUpdated)
    }

    override fun toJson(writer: JsonWriter, value: AssociateFacebookUserResponse?) {
        // The adapter itself rejects a null value; wrapping it with nullSafe() handles null before
        // this method is reached.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("fb_user_id")
        fbUserIdAdapter.toJson(writer, value.fb_user_id)
        writer.name("fb_first_name")
        fbNameAdapter.toJson(writer, value.fb_first_name)
        writer.name("fb_middle_name")
        fbNameAdapter.toJson(writer, value.fb_middle_name)
        writer.name("fb_last_name")
        fbNameAdapter.toJson(writer, value.fb_last_name)
        // username and avatar_updated may be null here and are handed to their adapters unchanged.
        writer.name("username")
        usernameAdapter.toJson(writer, value.username)
        writer.name("avatar_updated")
        avatarUpdatedAdapter.toJson(writer, value.avatar_updated)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AssociateFacebookUserResponse)"

}
