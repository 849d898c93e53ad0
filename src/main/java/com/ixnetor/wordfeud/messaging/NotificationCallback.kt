package com.ixnetor.wordfeud.messaging

import android.app.PendingIntent
import android.content.Intent
import com.ixnetor.wordfeud.lib.WordFeudActivity

/**
 * What a push notification does when tapped: like the program's own notifications, it opens the
 * launcher activity, the game list, which shows what the notification told of.
 */
class NotificationCallback(val handler: NotificationHandler, val notification: WordfeudNotification) {

    fun contentIntent(): PendingIntent {
        val intent = Intent(Intent.ACTION_MAIN, null, handler.app, WordFeudActivity::class.java)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
            or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return PendingIntent.getActivity(handler.app, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    }
}
