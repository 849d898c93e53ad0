package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.g_2

enum class UserReportTag {
    @g_2(name = "harassment") HARASSMENT,
    @g_2(name = "fraud") FRAUD,
    @g_2(name = "username") USERNAME,
    @g_2(name = "avatar") AVATAR,
    @g_2(name = "other") OTHER
}
