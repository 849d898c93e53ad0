package app.core

import c9.a_2

/**
 * The app's core plugin: it has no channel of its own, so attaching it to the engine and detaching
 * it do nothing.
 */
class CorePlugin : a_2 {
    override fun onAttachedToEngine(binding: a_2.b_2) {}

    override fun onDetachedFromEngine(binding: a_2.b_2) {}
}
