package sharedflow.internal

import kotlin.coroutines.CoroutineContext

/**
 * Keeps an exception next to a context and delegates everything to that context.
 */
internal class ThrowingContext(
    val exception: Throwable,
    val context: CoroutineContext,
) : CoroutineContext {
    /**
     * Every operation goes to the wrapped context. The exception is not a context element, so get
     * and fold never see it.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        context.fold(initial, operation)

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>) = context[key]

    override fun minusKey(key: CoroutineContext.Key<*>) = context.minusKey(key)

    /**
     * The result is the wrapped context's sum, so the exception is no longer attached.
     */
    override operator fun plus(
        other: CoroutineContext
    ): CoroutineContext = context.plus(other)
}
