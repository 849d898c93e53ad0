@file:Suppress("DEPRECATION")

package com.ixnetor.wordfeud.messaging

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.ixnetor.wordfeud.lib.WordFeudApplication
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's state as the push handler follows it. Each subscriber is handed what its selector
 * picks from the app when it subscribes, and again whenever that state changes: the app calls
 * update when the game list comes to the front or leaves it, and a change of the settings (kept
 * in the default preferences) does the same.
 */
class Store(private val app: WordFeudApplication) : SharedPreferences.OnSharedPreferenceChangeListener {
    private val subscribers = ConcurrentHashMap<Any, () -> Unit>()

    init {
        PreferenceManager.getDefaultSharedPreferences(app).registerOnSharedPreferenceChangeListener(this)
    }

    fun <S> subscribe(subscriber: (S) -> Unit, selector: (WordFeudApplication) -> S) {
        val hand = { subscriber(selector(app)) }
        subscribers[subscriber] = hand
        hand()
    }

    fun unsubscribe(subscriber: Any) {
        subscribers.remove(subscriber)
    }

    fun update() {
        subscribers.values.forEach { it() }
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        update()
    }
}
