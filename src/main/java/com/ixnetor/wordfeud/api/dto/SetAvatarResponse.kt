/*
 * Response body with one required Date, avatar_updated.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class SetAvatarResponse(
        val avatar_updated: Date
)
