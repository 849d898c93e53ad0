/*
 * Maps JSON integers to Booleans for @IntBoolean-qualified values: any nonzero number, such as 2,
 * reads as true, and writing emits 1 or 0.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class IntBooleanAdapter {
  @FromJson
  @IntBoolean
  fun fromJson(reader: JsonReader): Boolean {
    return reader.nextInt() != 0
  }

  @ToJson
  fun toJson(writer: JsonWriter, @IntBoolean value: Boolean) {
    writer.value(if (value) 1L else 0L)
  }
}
