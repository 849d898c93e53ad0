/*
 * Called for each Channels.Type when NotificationHandler starts on Android 8 or later; the channel
 * takes the type's id, a name from resources and default importance, and is returned for
 * registering.
 */
package com.ixnetor.wordfeud.messaging

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import com.ixnetor.wordfeud.full.R
import com.ixnetor.wordfeud.lib.WordFeudApplication

/**
 * Makes the channel of a type from the notification settings: the ringtone (none on the fallback
 * channel), vibration and light.
 */
object ChannelFactory {
    fun create(context: Context, type: Channels.Type): NotificationChannel {
        val settings = (context.applicationContext as WordFeudApplication).settings
        val name = if (type == Channels.Type.PRIMARY) R.string.notifications else R.string.notifications_without_sound
        val channel = NotificationChannel(type.id, context.getString(name), NotificationManager.IMPORTANCE_DEFAULT)
        // Once a channel id is registered, Android keeps its sound, vibration and lights, so later
        // changes to these settings leave an existing channel as it is.
        if (type == Channels.Type.PRIMARY) {
            channel.setSound(settings.ringtoneUri, AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
        } else {
            channel.setSound(null, null)
        }
        channel.enableVibration(settings.isVibrationEnabled)
        channel.enableLights(settings.isLightEnabled)
        return channel
    }
}
