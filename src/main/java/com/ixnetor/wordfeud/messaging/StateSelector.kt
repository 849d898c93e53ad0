package com.ixnetor.wordfeud.messaging

import com.ixnetor.wordfeud.lib.WordFeudApplication

/**
 * What the push handler needs to know of the app: whether the game list is in the foreground,
 * and the notification settings (a sound unless the ringtone is "Silent", vibration).
 */
object StateSelector : (WordFeudApplication) -> StateSelector.Selected {

    data class Selected(val inForeground: Boolean, val soundEnabled: Boolean, val vibrationEnabled: Boolean)

    override fun invoke(app: WordFeudApplication): Selected {
        val settings = app.settings
        return Selected(WordFeudApplication.isActivityRunning(), settings.ringtoneUri != null,
            settings.isVibrationEnabled)
    }
}
