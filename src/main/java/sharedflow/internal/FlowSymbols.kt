package sharedflow.internal

import app.coroutines.h0_2

internal object FlowSymbols {
    /**
     * Each marker is a separate instance; the string only names it.
     */
    val NULL = h0_2("NULL")
    val UNINITIALIZED = h0_2("UNINITIALIZED")
    val DONE = h0_2("DONE")
}
