/*
 * Reads and writes LoginByFacebookResponse JSON with one adapter per value type, shared across the
 * fields of that type. Unlike the request adapters, fromJson never rejects a null or absent field.
 * Every local starts as null, each known name overwrites its local and unknown names are skipped.
 * The response is then built from whatever was read, and the required values are only enforced
 * later by the non-null checks in toLoginResponse. toJson writes all fourteen names in the options
 * order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class LoginByFacebookResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LoginByFacebookResponse>() {

  /**
   * A name's index here is the branch it takes in fromJson, e.g. "created" is 8 and "is_guest" is
   * 13; inserting a name shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "email",
      "fb_status", "fb_user_id", "fb_first_name", "fb_middle_name", "fb_last_name", "created",
      "avatar_root", "avatar_updated", "cookies", "scheduled_deletion", "is_guest")

  /**
   * The boxed Long class gets a null-accepting adapter, so "id": null reads as null.
   */
  private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "id")

  /**
   * Shared by username, email, fb_status, the three name parts and avatar_root; "username" is only
   * the name given to the lookup.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "username")

  /**
   * Requested with the FacebookUserId qualifier, so Moshi returns whatever adapter it holds for
   * that qualified String, not the plain stringAdapter.
   */
  private val fbUserIdAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, setOf(
      FacebookUserId()), "fb_user_id")

  /**
   * Used for created and avatar_updated; Moshi has no built-in Date adapter, so the Moshi passed
   * in must have one registered.
   */
  private val dateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "created")

  /**
   * Shared by cookies and is_guest.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "cookies")

  private val scheduledDeletionAdapter: JsonAdapter<ScheduledUserDeletionDTO?> =
      moshi.adapter(ScheduledUserDeletionDTO::class.java, emptySet(), "scheduled_deletion")

  override fun fromJson(reader: JsonReader): LoginByFacebookResponse {
    var userId: Long? = null
    var username: String? = null
    var email: String? = null
    var fbStatus: String? = null
    var fbUserId: String? = null
    var fbFirstName: String? = null
    var fbMiddleName: String? = null
    var fbLastName: String? = null
    var created: Date? = null
    var avatarRoot: String? = null
    var avatarUpdated: Date? = null
    var cookies: Boolean? = null
    var scheduledDeletion: ScheduledUserDeletionDTO? = null
    var isGuest: Boolean? = null
    reader.beginObject()

    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // selectName leaves an unmatched name unconsumed, so it is skipped before its value.
          reader.skipName()
          reader.skipValue()
        }
        0 -> userId = longAdapter.fromJson(reader)
        1 -> username = stringAdapter.fromJson(reader)
        2 -> email = stringAdapter.fromJson(reader)
        3 -> fbStatus = stringAdapter.fromJson(reader)
        4 -> fbUserId = fbUserIdAdapter.fromJson(reader)
        5 -> fbFirstName = stringAdapter.fromJson(reader)
        6 -> fbMiddleName = stringAdapter.fromJson(reader)
        7 -> fbLastName = stringAdapter.fromJson(reader)
        8 -> created = dateAdapter.fromJson(reader)
        9 -> avatarRoot = stringAdapter.fromJson(reader)
        10 -> avatarUpdated = dateAdapter.fromJson(reader)
        11 -> cookies = booleanAdapter.fromJson(reader)
        12 -> scheduledDeletion = scheduledDeletionAdapter.fromJson(reader)
        13 -> {
          isGuest = booleanAdapter.fromJson(reader)
        }
      }
    }

    // An empty object {} reaches this point with every local still null and yields a response
    // whose fields are all null.
    reader.endObject()

    return LoginByFacebookResponse(
        id = userId, username = username, email = email, fb_status = fbStatus, fb_user_id = fbUserId,
        fb_first_name = fbFirstName, fb_middle_name = fbMiddleName, fb_last_name = fbLastName, created = created,
        avatar_root = avatarRoot, avatar_updated = avatarUpdated, cookies = cookies, scheduled_deletion = scheduledDeletion,
        is_guest = isGuest)
  }

  override fun toJson(writer: JsonWriter, value: LoginByFacebookResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    } else {
      // Null fields still have their names written here; whether a name survives in the output
      // depends on the writer's serializeNulls setting.
      writer.beginObject()
      writer.name("id")
      longAdapter.toJson(writer, value.id)
      writer.name("username")
      stringAdapter.toJson(writer, value.username)
      writer.name("email")
      stringAdapter.toJson(writer, value.email)
      writer.name("fb_status")
      stringAdapter.toJson(writer, value.fb_status)
      writer.name("fb_user_id")
      fbUserIdAdapter.toJson(writer, value.fb_user_id)
      writer.name("fb_first_name")
      stringAdapter.toJson(writer, value.fb_first_name)
      writer.name("fb_middle_name")
      stringAdapter.toJson(writer, value.fb_middle_name)
      writer.name("fb_last_name")
      stringAdapter.toJson(writer, value.fb_last_name)
      writer.name("created")
      dateAdapter.toJson(writer, value.created)
      writer.name("avatar_root")
      stringAdapter.toJson(writer, value.avatar_root)
      writer.name("avatar_updated")
      dateAdapter.toJson(writer, value.avatar_updated)
      writer.name("cookies")
      booleanAdapter.toJson(writer, value.cookies)
      writer.name("scheduled_deletion")
      scheduledDeletionAdapter.toJson(writer, value.scheduled_deletion)
      writer.name("is_guest")
      booleanAdapter.toJson(writer, value.is_guest)
      writer.endObject()
    }
  }

  override fun toString() = "GeneratedJsonAdapter(LoginByFacebookResponse)"
}
