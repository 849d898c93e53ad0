/*
 * create first turns a parsed push notification into ticker, title and message strings from
 * resources, and returns null when text gives none. It then builds a self-cancelling notification
 * whose tap opens the game list through the callback's intent. On Android 8 and later the builder
 * is tied to a channel, whose own settings then decide sound and vibration rather than the flags
 * passed in.
 */
package com.ixnetor.wordfeud.messaging

import android.app.Notification
import android.app.Service
import android.net.Uri
import android.os.Build
import com.ixnetor.wordfeud.full.R

/**
 * Builds the status-bar notification of a push notification, worded as the program's own
 * notifications are. A move of an unknown kind, or one missing what its text needs, gives none.
 */
class NotificationFactory(private val service: Service, private val callback: NotificationCallback) {

    /**
     * Nullable for Generic, which copies its strings from the notification unchanged; the other
     * cases fill them from resources.
     */
    private class Text(val ticker: String?, val title: String?, val message: String?)

    @Suppress("DEPRECATION")
    fun create(notification: WordfeudNotification, soundUri: Uri?, soundEnabled: Boolean,
               vibrationEnabled: Boolean, channel: Channels.Type?): Notification? {
        val text = text(notification) ?: return null
        /**
         * Builders take a channel id only from API 26; a null channel falls back to PRIMARY.
         */
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            Notification.Builder(service, (channel ?: Channels.Type.PRIMARY).id)
        } else {
            Notification.Builder(service)
        }
        builder.setSmallIcon(R.drawable.notify_wordfeud)
            .setWhen(System.currentTimeMillis())
            .setTicker(text.ticker)
            .setContentTitle(text.title)
            .setContentText(text.message)
            .setAutoCancel(true)
            .setContentIntent(callback.contentIntent())
        /**
         * With soundEnabled set, a null soundUri still reaches the builder and gives a
         * notification without sound.
         */
        if (soundEnabled) {
            builder.setSound(soundUri)
        }
        if (vibrationEnabled) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE)
        }
        return builder.build()
    }

    private fun text(n: WordfeudNotification): Text? = when (n) {
        is WordfeudNotification.Move -> {
            // For "move" with main word QUIZ and 64 points, the message is move_description filled
            // with the username, QUIZ and 64. A missing main_word or points, a missing tile_count
            // on "swap", or any other move_type returns null from text and so from create.
            val message = when (n.move_type) {
                "move" -> string(R.string.move_description, n.username, n.main_word ?: return null, n.points ?: return null)
                "swap" -> string(R.string.swap_description, n.username, n.tile_count ?: return null)
                "pass" -> string(R.string.pass_description, n.username)
                "resign" -> string(R.string.resigned_description, n.username)
                else -> return null
            }
            // The same move text serves as both ticker and message.
            Text(message, string(R.string.move_notify_title), message)
        }
        is WordfeudNotification.Chat -> Text(string(R.string.chat_notify_ticker, n.username, n.message),
            string(R.string.chat_notify_title, n.username), string(R.string.chat_notify_message, n.message))
        is WordfeudNotification.Invitation -> Text(string(R.string.invite_notify_ticker, n.username),
            string(R.string.invite_notify_title, n.username), string(R.string.invite_notify_message))
        is WordfeudNotification.NewGame -> Text(string(R.string.new_game_notify_ticker, n.username),
            string(R.string.new_game_notify_title, n.username),
            string(if (n.your_turn) R.string.new_game_notify_msg_your_turn else R.string.new_game_notify_msg_opponents_turn, n.username))
        is WordfeudNotification.Reminder -> {
            // time_left is in seconds; from an hour on it is told in rounded hours
            val minutes = n.time_left / 60
            // 5400 s gives 90 minutes, told as round(1.5) = 2 hours; 3000 s gives 50 minutes, told
            // as minutes.
            val message = if (minutes < 60) string(R.string.reminder_message_minutes, minutes)
                else string(R.string.reminder_message_hours, Math.round(minutes / 60f))
            Text(string(R.string.reminder_ticker, n.username), string(R.string.reminder_title, n.username), message)
        }
        is WordfeudNotification.TimedOut -> Text(string(R.string.timed_out_notify_title, n.username),
            string(R.string.timed_out_notify_title, n.username), string(R.string.timed_out_notify_message, n.username))
        is WordfeudNotification.Generic -> Text(n.summary, n.title, n.message)
        is WordfeudNotification.FacebookFriendJoined -> Text(string(R.string.friend_joined_notify_title, n.full_name),
            string(R.string.friend_joined_notify_title, n.full_name), string(R.string.friend_joined_notify_message, n.full_name, n.username))
    }

    private fun string(id: Int, vararg args: Any): String = service.getString(id, *args)
}
