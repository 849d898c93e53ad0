/*
 * A single shared zero-length array of nullable unit continuations.
 */
package sharedflow.internal

import kotlin.coroutines.Continuation

internal object EmptySlots {
    val EMPTY: Array<Continuation<Unit>?> = arrayOfNulls(0)
}
