package com.ixnetor.wordfeud.messaging

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.ixnetor.wordfeud.lib.NotificationService
import com.ixnetor.wordfeud.lib.WordFeudApplication
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * What the push handler needs of the app: the state it follows through the app's store, the app's
 * service, the notification settings, the adapter of a message's notification JSON, and posting.
 */
class NotificationHandler(val service: Service) {
    val app = service.application as WordFeudApplication
    val mainHandler = Handler(Looper.getMainLooper())

    val isInForeground = AtomicBoolean()
    val soundEnabled = AtomicBoolean()
    val vibrationEnabled = AtomicBoolean()

    /** The program shows no badge count: this stays false, and the updater has nothing to do. */
    val badgeEnabled = AtomicBoolean(false)
    val badgeUpdater = BadgeUpdater { }

    /** Keeps the fields above current; the service subscribes it to the app's store. */
    val subscriber: (StateSelector.Selected) -> Unit = { state ->
        isInForeground.set(state.inForeground)
        soundEnabled.set(state.soundEnabled)
        vibrationEnabled.set(state.vibrationEnabled)
    }

    /** Picks the subtype's adapter by the "type" the server gives each notification. */
    val notificationAdapter: JsonAdapter<WordfeudNotification> = Moshi.Builder()
        .add(PolymorphicJsonAdapterFactory.of(WordfeudNotification::class.java, "type")
            .withSubtype(WordfeudNotification.Move::class.java, "move")
            .withSubtype(WordfeudNotification.Chat::class.java, "chat")
            .withSubtype(WordfeudNotification.Invitation::class.java, "invite_received")
            .withSubtype(WordfeudNotification.NewGame::class.java, "new_game")
            .withSubtype(WordfeudNotification.Reminder::class.java, "reminder")
            .withSubtype(WordfeudNotification.TimedOut::class.java, "timed_out")
            .withSubtype(WordfeudNotification.Generic::class.java, "generic")
            .withSubtype(WordfeudNotification.FacebookFriendJoined::class.java, "facebook_friend_joined"))
        .add(Date::class.java, SecondsDateAdapter.nullSafe())
        .build()
        .adapter(WordfeudNotification::class.java)

    private val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannels(Channels.Type.values().map { ChannelFactory.create(app, it) })
        }
    }

    fun soundUri(): Uri? = app.settings.ringtoneUri

    /** In the foreground the game list shows what is new once the service has the update. */
    fun refresh() {
        app.wordFeudService.requestImmediateUpdate()
    }

    /** The token is the device's registration id with the game server. */
    fun registerToken(token: String) {
        app.wordFeudService.registerDevice(token, null)
    }

    /** Posted under the id of the program's notifications, so a new one replaces the last. */
    fun show(notification: Notification?) {
        if (notification != null) {
            manager.notify(NotificationService.NOTIFICATION_ID, notification)
        }
    }

    fun interface BadgeUpdater {
        fun update(count: Int)
    }

    /** Times as the server writes them: seconds since the epoch, with a fraction. */
    private object SecondsDateAdapter : JsonAdapter<Date>() {
        override fun fromJson(reader: JsonReader): Date = Date(Math.round(reader.nextDouble() * 1000.0))

        override fun toJson(writer: JsonWriter, value: Date?) {
            writer.value(value!!.time / 1000.0)
        }
    }
}
