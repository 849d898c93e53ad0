/*
 * A continuation with an empty context whose resumeWith ignores every result, so resuming it has
 * no effect.
 */
package sharedflow.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal object NoOpContinuation : Continuation<Any> {
    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    override fun resumeWith(result: Result<Any>) {
    }
}
