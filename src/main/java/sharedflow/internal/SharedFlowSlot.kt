package sharedflow.internal

import kotlin.coroutines.Continuation

/**
 * A slot held by a subscriber of an [AbstractSharedFlow].
 */
internal abstract class SharedFlowSlot<F> {
    /**
     * Tries to take this slot for [flow]; returns false if it cannot be taken.
     */
    abstract fun tryAllocate(flow: F): Boolean

    /**
     * Releases this slot and returns the continuations to resume.
     */
    abstract fun takeWaiters(
        flow: F
    ): Array<Continuation<Unit>?>
}
