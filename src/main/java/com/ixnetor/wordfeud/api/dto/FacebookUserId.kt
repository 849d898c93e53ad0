package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonQualifier

/**
 * Marks a Facebook user id, read and written by [FacebookUserIdAdapter] (written from its uses:
 * the DTOs' fb_user_id fields and their adapters' lookups).
 */
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class FacebookUserId
