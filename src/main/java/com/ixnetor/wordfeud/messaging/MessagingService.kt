/*
 * Receives Firebase Cloud Messaging pushes and tokens and passes them to a NotificationHandler
 * created in onCreate and dropped in onDestroy, which is subscribed to the app store between those
 * calls. In the foreground a push only triggers a refresh on the main thread. Otherwise the JSON
 * under the notification data key is parsed, the badge is updated if enabled, and a notification
 * is built and shown. Without a handler, messages are ignored.
 */
package com.ixnetor.wordfeud.messaging

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.squareup.moshi.JsonDataException
import logging.Logger

class MessagingService : FirebaseMessagingService() {

  var handler: NotificationHandler? = null

  override fun onCreate() {
    super.onCreate()
    // Subscribing with the subscriber object kept in the handler lets onDestroy remove exactly
    // that subscription.
    handler = NotificationHandler(this).also { it.app.store.subscribe(it.subscriber, StateSelector) }
  }

  override fun onDestroy() {
    super.onDestroy()
    handler?.let { it.app.store.unsubscribe(it.subscriber) }
    handler = null
  }

  override fun onMessageReceived(message: RemoteMessage) {
    if (Logger.level > 0) {
      Logger.debug(null, "Received FCM message: notification=${message.notification} data=${message.data} sent=${message.sentTime} type=${message.messageType} ttl=${message.ttl} priority=${message.priority}")
    }
    val handler = this.handler ?: return
    val data = message.data
    // Nothing is displayed in the foreground; the refresh is posted to the main thread because FCM
    // delivers this callback on a background thread.
    if (handler.isInForeground.get()) {
      handler.mainHandler.post { handler.refresh() }
      return
    }
    val json = data["notification"]
    if (json == null) {
      if (Logger.level > 0) {
        Logger.warn(null, "Notification data payload doesn't contain expected notification json key, skipping.")
      }
      return
    }
    val notification: WordfeudNotification? = try {
      // Only JsonDataException is caught; a null result and a caught error both end in the warning
      // below.
      handler.notificationAdapter.fromJson(json)
    } catch (e: JsonDataException) {
      Logger.error(e)
      null
    }
    if (notification == null) {
      if (Logger.level > 0) {
        Logger.warn(null, "Failed to parse notification: $json")
      }
      return
    }
    if (handler.badgeEnabled.get()) {
      val badge = notification.waiting_games
      // waiting_games is optional, and when it is absent the badge is left unchanged.
      if (badge != null) {
        handler.badgeUpdater.update(badge.toInt())
      }
    }
    val factory = NotificationFactory(handler.service, NotificationCallback(handler, notification))
    val built = factory.create(notification, handler.soundUri(), handler.soundEnabled.get(),
        handler.vibrationEnabled.get(), null)
    try {
      handler.show(built)
    } catch (e: SecurityException) {
      val reason = e.message ?: ""
      // The system may be unable to read a media sound; notify again on the fallback channel,
      // which has no sound, creating it first.
      if (Build.VERSION.SDK_INT < 26 || !reason.contains("does not have permission to content://media/")) {
        throw e
      }
      val manager = handler.service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      manager.createNotificationChannel(ChannelFactory.create(handler.app, Channels.Type.FALLBACK))
      handler.show(factory.create(notification, handler.soundUri(), handler.soundEnabled.get(),
          handler.vibrationEnabled.get(), Channels.Type.FALLBACK))
    }
  }

  override fun onNewToken(token: String) {
    if (Logger.level > 0) {
      Logger.tree.info("Got new FCM token")
    }
    // Registration is posted to the main thread; a token that arrives while no handler exists is
    // not registered.
    handler?.let { handler -> handler.mainHandler.post { handler.registerToken(token) } }
  }
}
