package sharedflow.internal

import kotlinx.coroutines.flow.FlowCollector

/**
 * Rethrows [owner] when it was thrown for a collector other than [collector].
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun checkOwnership(owner: AbortFlowException, collector: FlowCollector<*>) {
    // Compares by identity. An abort thrown for another collector is rethrown to reach its owner.
    if (owner.collector !== collector) throw owner
}
