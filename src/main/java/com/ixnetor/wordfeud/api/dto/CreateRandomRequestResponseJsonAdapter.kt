/*
 * Reads and writes CreateRandomRequestResponse as a JSON object with two required keys,
 * "request_status" and "request". Each value is delegated to an adapter Moshi resolves at
 * construction, one for RandomRequestStatus and one for RandomRequestDTO, so nested parsing and
 * its failures come from those adapters. fromJson collects both, skipping unknown keys, then
 * constructs the response after the object closes. toJson writes the status before the request.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateRandomRequestResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<CreateRandomRequestResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("request_status", "request")

  private val requestStatusAdapter: JsonAdapter<RandomRequestStatus> =
      moshi.adapter(RandomRequestStatus::class.java, emptySet(), "request_status")

  private val requestAdapter: JsonAdapter<RandomRequestDTO> =
      moshi.adapter(RandomRequestDTO::class.java, emptySet(), "request")

  override fun fromJson(reader: JsonReader): CreateRandomRequestResponse {
    var request_status: RandomRequestStatus? = null
    var request: RandomRequestDTO? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for request_status throws immediately, before any remaining keys are read.
        0 -> request_status = requestStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("request_status", "request_status", reader)

        // The nested request object is consumed entirely by requestAdapter before the loop asks
        // for the next key.
        1 -> request = requestAdapter.fromJson(reader) ?: throw Util.unexpectedNull("request",
            "request", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both fields must be present; if neither is, the error names request_status because it is
    // checked first.
    return CreateRandomRequestResponse(
        request_status = request_status ?: throw Util.missingProperty("request_status", "request_status", reader),
        request = request ?: throw Util.missingProperty("request", "request", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateRandomRequestResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("request_status")
    requestStatusAdapter.toJson(writer, value_.request_status)
    writer.name("request")
    requestAdapter.toJson(writer, value_.request)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(CreateRandomRequestResponse)"
}
