package corruption

import s0.a_2
import s0.b_2

/**
 * A corruption handler which simply rethrows the given exception. Can be
 * used when no customized handling is desired.
 */
public class ThrowingCorruptionHandler<T> : b_2<T> {

    override suspend fun a(exception: a_2): T {
        // Never returns normally; callers receive the original exception unchanged.
        throw exception
    }
}
