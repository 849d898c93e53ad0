/*
 * When it receives a broadcast, it restarts notification polling from the shortest interval, but
 * only if background notifications are enabled and an initial login has succeeded.
 */
package com.ixnetor.wordfeud.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WordFeudSettings settings = DefaultWordFeudSettings.createDefault(context);
        boolean enabled = settings.isBackgroundNotificationsEnabled();
        boolean loggedIn = settings.getInitialLoginSucceeded();
        // Only start repeating alarms if the device doesn't support C2DM
        if (enabled && loggedIn && !WordFeudApplication.supportsC2DM()) { 
            NotificationService.startScheduling(context);
        }
    }

}
