package sharedflow.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Base for flows that hand out a slot to every subscriber.
 */
internal abstract class AbstractSharedFlow<S : SharedFlowSlot<*>> {
    // Abstract implementation slots
    protected var slots: Array<S?>? = null // allocated when needed

    protected abstract fun createSlotArray(size: Int): Array<S?>

    protected abstract fun createSlot(): S

    // Current implementation slots state
    protected var numSlots = 0 // number of allocated (in use) slots
    private var searchIndex = 0 // search position for the next slot

    /**
     * Takes a free slot for a new subscriber, growing [slots] when all of them are in use.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun allocateSlot(): S {
        val slot = synchronized(this) {
            val oldSlots = slots
            val curSlots = if (oldSlots == null) {
                // The array starts with 2 entries and doubles when every slot is in use: 2, 4, 8.
                createSlotArray(2).also { slots = it }
            } else if (numSlots >= oldSlots.size) {
                // copyOf keeps the existing slots. The new tail is null and gets filled lazily
                // below.
                oldSlots.copyOf(2 * oldSlots.size).also { slots = it }
            } else {
                oldSlots
            }
            // Here size > numSlots, so at least one entry is not in use. The search wraps at the
            // end.
            var index = searchIndex // start with hinted index in searching for free slot
            var candidate: S
            do {
                candidate = curSlots[index] ?: createSlot().also { curSlots[index] = it }
                if (++index >= curSlots.size) index = 0
            } while (!(candidate as SharedFlowSlot<Any>).tryAllocate(this))
            // The next search starts just past the slot taken now.
            searchIndex = index
            numSlots++
            candidate
        }
        return slot
    }

    /**
     * Frees an allocated slot and resumes the continuations it was holding.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun freeSlot(
        slot: S,
    ) {
        val waiters: Array<Continuation<Unit>?> = synchronized(this) {
            // Restart the search from the beginning once no slot is in use
            --numSlots
            if (numSlots == 0) searchIndex = 0
            (slot as SharedFlowSlot<Any>).takeWaiters(this)
        }
        // Waiters are resumed outside the lock, so the code they run never holds this monitor.
        for (waiter in waiters) waiter?.resume(Unit)
    }
}
