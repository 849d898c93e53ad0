package coroutines

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Callers compare a call's return with the suspended marker by identity to detect suspension.
 */
open class CoroutineBase : CoroutineFunctions() {
    companion object {
        /**
         * Returns the marker value that a suspending function returns when it has suspended.
         */
        public fun getCoroutineSuspended(): Any = COROUTINE_SUSPENDED
    }
}
