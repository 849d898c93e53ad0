package corruption

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

/**
 * A generic corruption handler that delegates to a function.
 *
 * @property produceNewData function which possibly handles the given exception and produces a substitute result.
 */
public class ProducingCorruptionHandler<T>(public val produceNewData: (CorruptionException) -> T) : CorruptionHandler<T> {

    override suspend fun handleCorruption(exception: CorruptionException): T {
        // The function's return value becomes the result; if it throws, that exception propagates
        // instead.
        return produceNewData(exception)
    }
}
