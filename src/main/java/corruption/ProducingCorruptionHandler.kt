package corruption

import s0.a_2
import s0.b_2

/**
 * A generic corruption handler that delegates to a function.
 *
 * @property produceNewData function which possibly handles the given exception and produces a substitute result.
 */
public class ProducingCorruptionHandler<T>(public val produceNewData: (a_2) -> T) : b_2<T> {

    override suspend fun a(exception: a_2): T {
        // The function's return value becomes the result; if it throws, that exception propagates
        // instead.
        return produceNewData(exception)
    }
}
