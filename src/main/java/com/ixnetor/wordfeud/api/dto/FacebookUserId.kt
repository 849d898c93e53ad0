package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonQualifier

/**
 * Marks a Facebook user id (the DTOs' fb_user_id fields), read and written by
 * [FacebookUserIdAdapter].
 */
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class FacebookUserId
