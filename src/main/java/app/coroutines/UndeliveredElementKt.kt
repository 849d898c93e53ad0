/*
 * Runs a channel's undelivered-element callback and reports its failures. makeUndeliveredHandler
 * returns a function that ignores its cause and calls reportUndelivered. That passes any exception
 * from invokeUndeliveredHandler to handleCoroutineException for the given context.
 */
package app.coroutines

import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.internal.UndeliveredElementException
import kotlin.coroutines.CoroutineContext

internal fun <E> makeUndeliveredHandler(
    onUndeliveredElement: Function1<E, Unit>,
    element: E,
    context: CoroutineContext
): Function1<Throwable, Unit> {
    return object : Function1<Throwable, Unit> {
        override fun invoke(cause: Throwable) {
            reportUndelivered(onUndeliveredElement, element, context)
        }
    }
}

internal fun <E> reportUndelivered(
    onUndeliveredElement: Function1<E, Unit>,
    element: E,
    context: CoroutineContext
) {
    invokeUndeliveredHandler(onUndeliveredElement, element, null)?.let { cause ->
        handleCoroutineException(context, cause)
    }
}

internal fun <E> invokeUndeliveredHandler(
    onUndeliveredElement: Function1<E, Unit>,
    element: E,
    exception: UndeliveredElementException? = null
): UndeliveredElementException? {
    try {
        onUndeliveredElement.invoke(element)
    } catch (throwable: Throwable) {
        // Given an exception whose cause is not this throwable, the throwable is added as
        // suppressed and that exception returned; otherwise a new UndeliveredElementException
        // wraps it.
        if (exception != null && exception.cause !== throwable) {
            exception.addSuppressed(throwable)
        } else {
            return UndeliveredElementException("Exception in undelivered element handler for $element", throwable)
        }
    }
    // Returns the given exception, or null when the callback succeeded without one.
    return exception
}
