package sharedflow.internal

import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException

/**
 * Thrown to stop collecting a flow once no more elements are needed; it carries no stack trace.
 */
internal class AbortFlowException(
    @Transient
    @JvmField
    val collector: FlowCollector<*>,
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
