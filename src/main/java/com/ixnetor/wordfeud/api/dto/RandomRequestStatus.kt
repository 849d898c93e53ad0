/*
 * Maps text status codes to constants; an unknown code, such as "pending", yields null from
 * fromString.
 */
package com.ixnetor.wordfeud.api.dto

enum class RandomRequestStatus(val value: String) {
    REQUEST_SCHEDULED("request_scheduled"),
    GAME_CREATED("game_created");

    companion object {
        private val map = values().associateBy(RandomRequestStatus::value)
        fun fromString(value: String) = map[value]
    }
}
