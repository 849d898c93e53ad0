package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson

/**
 * An unknown name throws JsonDataException instead of yielding null. Round trips hold only if
 * fromString maps each value back to its status.
 */
class RandomRequestStatusAdapter {
    @FromJson fun fromJson(status: String): RandomRequestStatus =
        RandomRequestStatus.fromString(status) ?: throw JsonDataException("Unknown RandomRequestStatus: $status")

    @ToJson fun toJson(status: RandomRequestStatus): String =
        status.value
}
