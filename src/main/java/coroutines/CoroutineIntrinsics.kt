package coroutines

import kotlin.coroutines.Continuation

/**
 * Resuming the returned continuation with Unit runs the block on the receiver, and its result goes
 * to completion.
 */
fun <R, T> (suspend R.() -> T).createCoroutine(receiver: R, completion: Continuation<T>): Continuation<Unit> =
    CoroutineFunctions.createCoroutine(this, receiver, completion)

/**
 * Returns the intercepted form of this continuation where it has one,
 * else this continuation itself.
 */
fun <T> Continuation<T>.intercepted(): Continuation<T> =
    CoroutineFunctions.intercepted(this)

public fun getCoroutineSuspended(): Any = CoroutineBase.getCoroutineSuspended()
