/*
 * Report tags whose JSON form is the lowercase name, such as "fraud" for FRAUD.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.Json

enum class UserReportTag {
    @Json(name = "harassment") HARASSMENT,
    @Json(name = "fraud") FRAUD,
    @Json(name = "username") USERNAME,
    @Json(name = "avatar") AVATAR,
    @Json(name = "other") OTHER
}
