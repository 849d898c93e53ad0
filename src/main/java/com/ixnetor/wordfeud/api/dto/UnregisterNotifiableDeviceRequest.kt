/*
 * Carries one required device_id string, which the generated Moshi adapter encodes.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UnregisterNotifiableDeviceRequest(val device_id: String)
