/*
 * Adapts the calling thread's ThreadLocalRandom to Kotlin's Random, looking it up on each use
 * instead of caching one instance.
 */
package random

import kotlin.random.AbstractPlatformRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Random implementation backed by the current thread's ThreadLocalRandom.
 */
public class ThreadLocalRandomSource: AbstractPlatformRandom() {

    override val impl: Random
        get() = ThreadLocalRandom.current()

    override fun nextInt(from: Int, until: Int): Int {
        // from is inclusive and until exclusive; equal or reversed bounds throw
        // IllegalArgumentException.
        return ThreadLocalRandom.current().nextInt(from, until)
    }
}
