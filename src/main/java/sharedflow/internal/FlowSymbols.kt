/*
 * Three named marker symbols, each a distinct object from any real value.
 */
package sharedflow.internal

import kotlinx.coroutines.internal.Symbol

internal object FlowSymbols {
    val NULL = Symbol("NULL")
    val UNINITIALIZED = Symbol("UNINITIALIZED")
    val DONE = Symbol("DONE")
}
