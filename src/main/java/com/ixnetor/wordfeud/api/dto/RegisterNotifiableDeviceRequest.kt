/*
 * Device registration request whose three fields may all be null or absent.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterNotifiableDeviceRequest(
    val device_id: String?,
    val device_type: Int?,
    val registration_id: String?
)
