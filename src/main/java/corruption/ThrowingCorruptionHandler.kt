package corruption

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

/**
 * A corruption handler which simply rethrows the given exception. Can be
 * used when no customized handling is desired.
 */
public class ThrowingCorruptionHandler<T> : CorruptionHandler<T> {

    override suspend fun handleCorruption(exception: CorruptionException): T {
        // Never returns normally; callers receive the original exception unchanged.
        throw exception
    }
}
