/*
 * Builds a startable continuation for a suspend function with a receiver, and unwraps a
 * continuation to its intercepted form. createCoroutine first passes the completion through
 * probeCoroutineCreated. If the function is already a BaseContinuationImpl, it asks that object to
 * create a fresh instance bound to the receiver. Otherwise it wraps the function in one of two
 * private step machines, chosen by the completion's context. Each wrapper runs the function on its
 * first resume and returns the function's outcome on its second, so the result must be resumed
 * once with Unit to start.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

open class CoroutineFunctions {
    companion object {
        fun <R, T> createCoroutine(
            function: suspend R.() -> T,
            receiver: R,
            completion: Continuation<T>
        ): Continuation<Unit> {
            val decoratedCompletion = probeCoroutineCreated(completion)
            return if (function is BaseContinuationImpl) {
                function.create(receiver, decoratedCompletion)
            } else {
                val context = decoratedCompletion.context
                // RestrictedContinuationImpl accepts only an empty context, so the unconfined
                // wrapper is used there, and ContinuationImpl carries any other context.
                if (context === EmptyCoroutineContext) {
                    UnconfinedCoroutine(decoratedCompletion, function, receiver) as Continuation<Unit>
                } else {
                    ContextCoroutine(decoratedCompletion, context, function, receiver) as Continuation<Unit>
                }
            }
        }

        /**
         * Only ContinuationImpl can be intercepted; any other continuation, including the
         * unconfined wrapper, comes back unchanged.
         */
        fun <T> intercepted(continuation: Continuation<T>): Continuation<T> =
            ((continuation as? ContinuationImpl)?.intercepted() as Continuation<T>?) ?: continuation

        private class UnconfinedCoroutine<R, T>(
            completion: Continuation<T>,
            private val function: suspend R.() -> T,
            private val receiver: R
        ) : RestrictedContinuationImpl(completion as Continuation<Any?>) {
            /**
             * Step counter: 0 means not started, 1 means the function was invoked, and 2 means
             * finished; a third resume throws.
             */
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? {
                when (label) {
                    0 -> {
                        label = 1
                        result.getOrThrow() // Rethrow exception if trouble
                        // Passing this as the continuation means that, if the function returns the
                        // suspended marker, it later resumes this object with its outcome, which
                        // lands in step 1.
                        return (function as Function2<R, Continuation<T>, Any?>).invoke(receiver, this) // Invoke function
                    }
                    1 -> {
                        label = 2
                        return result.getOrThrow() // Result of the function after it had suspended
                    }
                    else -> error("This coroutine had already completed")
                }
            }
        }

        private class ContextCoroutine<R, T>(
            completion: Continuation<T>,
            context: CoroutineContext,
            private val function: suspend R.() -> T,
            private val receiver: R
        ) : ContinuationImpl(completion as Continuation<Any?>, context) {
            /**
             * Same three-step counter as the unconfined wrapper.
             */
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? {
                when (label) {
                    0 -> {
                        label = 1
                        result.getOrThrow() // Rethrow exception if trouble
                        return (function as Function2<R, Continuation<T>, Any?>).invoke(receiver, this) // Invoke function
                    }
                    1 -> {
                        label = 2
                        return result.getOrThrow() // Result of the function after it had suspended
                    }
                    else -> error("This coroutine had already completed")
                }
            }
        }
    }
}
