package com.ixnetor.wordfeud.messaging

/**
 * The notification channels push notifications are posted on (Android 8 and later).
 */
object Channels {
    enum class Type(val id: String) {
        /** With the sound and vibration the settings choose. */
        PRIMARY("primary"),

        /** Without a sound, for when the system can't read the chosen one. */
        FALLBACK("fallback")
    }
}
