package sharedflow.internal

import ab.c_2
import java.util.concurrent.CancellationException

/**
 * Thrown to stop collecting a flow once no more elements are needed; it carries no stack trace.
 */
internal class AbortFlowException(
    @Transient
    @JvmField
    val collector: c_2<*>,
) : CancellationException("Flow was aborted, no more elements needed") {
    /**
     * Skips capturing the stack trace, because this exception only stops a flow and may be thrown
     * often.
     */
    override fun fillInStackTrace(): Throwable {
        stackTrace = emptyArray()
        return this
    }
}
