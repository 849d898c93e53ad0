package sharedflow.internal

import ab.c_2

/**
 * Rethrows [owner] when it was thrown for a collector other than [collector].
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun checkOwnership(owner: AbortFlowException, collector: c_2<*>) {
    // Compares by identity. An abort thrown for another collector is rethrown to reach its owner.
    if (owner.collector !== collector) throw owner
}
